/*
 * Loads a web page by POSTing form data and closes itself when the page navigates to one of
 * several fixed result addresses. The target address, the body and an optional title come from the
 * "url", "param" and "title" intent extras. If no title is passed, a WebChromeClient copies each
 * page title the WebView reports into the title bar. The back key and the title bar's back button
 * both lead out through this activity: the key first walks back through the WebView history, and
 * the button finishes at once.
 */
package com.veldazo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HtmlPostActivity extends Activity {

	@ViewInject(R.id.content)
	private WebView content;
	@ViewInject(R.id.title)
	private TitleView mTitle;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_html);
		// Fills the @ViewInject fields from the inflated layout; content and mTitle stay null
		// until this runs after setContentView.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		String params = intent.getStringExtra("param");

		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setBuiltInZoomControls(true);
		content.getSettings().setSupportZoom(true);
		initTitle();
		// A passed title stays fixed; only when it is absent does the page's own title drive the
		// bar.
		if (title != null) {
			mTitle.setTitle(title);
		} else {
			content.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitle.setTitle(title);
				}
			});
		}

		content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each address is matched by exact string equality, so any difference in scheme,
				// path or query string means no match and the page keeps loading; three matches
				// show a toast before finishing, the last only finishes.
				if (url.equals("https://www.lender.example/myhome/index.html?app=app")) {
					Toast.makeText(getApplicationContext(), "操作成功",
							Toast.LENGTH_LONG).show();
					finish();
				}else if(url.equals("https://www.lender.example/tologin.html")){
					Toast.makeText(getApplicationContext(), "操作成功",
							Toast.LENGTH_LONG).show();
					finish();
				}else if(url.equals("https://www.lender.example/borrow/tender_return.html?app=app")){
					Toast.makeText(getApplicationContext(), "投标成功",
							Toast.LENGTH_LONG).show();
					finish();
				}else if(url.equals("https://www.lender.example/?app=appp")){
					finish();
				}
				// Runs for every page start, matched or not.
				System.out.print("-------" + url);
			}

		});

		// The body is the caller's already-joined key=value string (InvestActivity builds one with
		// & separators), encoded with the platform default charset.
		content.postUrl(url, params.getBytes());

	}

	private void initTitle() {
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.html, menu);
		return true;
	}
	
	/**
	 * Steps back one WebView page while history exists; only on the first page does it close the
	 * activity.
	 */
	private void goBack() {
		if (content.canGoBack()) {
			content.goBack();  //返回webView的上一页面
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按返回键时，查看webView是否有上一页面，有则返回上一页面
			goBack();
			// Returning true consumes the key so the default handling does not also finish the
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
