/*
 * Shows a web page with JavaScript and zoom enabled, loading the url extra and using the title
 * extra or, when that is absent, each page's own title. A WebViewClient watches page starts; on a
 * few fixed addresses it shows a success toast and closes the screen. The back key steps through
 * the page history before it closes the screen.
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

public class HtmlActivity extends Activity {
	@ViewInject(R.id.content)
	private WebView content;
	@ViewInject(R.id.title)
	private TitleView mTitle;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_html);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		
		content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setBuiltInZoomControls(true); 
		content.getSettings().setSupportZoom(true);
		
		initTitle();
		
		// With no title extra, a WebChromeClient makes the bar follow each page's title as it
		// loads; a title that was passed in stays fixed.
		if(title != null){
			mTitle.setTitle(title);
		}else{
			content.setWebChromeClient(new WebChromeClient() {
		
		        @Override
		        public void onReceivedTitle(WebView view, String title) {
		            super.onReceivedTitle(view, title);
		        	mTitle.setTitle(title);
		        }
		    });
		}
		
		content.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Keeps the default result, so links keep loading inside this WebView.
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            // This is an exact string match, so a different scheme or query string won't
	            // trigger it. It runs when the page starts, so the screen closes before that page
	            // is shown.
	            if(url.equals("http://www.loanapp.example/myhome/index.html?app=app")){
	            	Toast.makeText(getApplicationContext(), "操作成功",Toast.LENGTH_LONG).show();
	            	finish();
	            }else if(url.equals("http://www.loanapp.example/tologin.html")){
	            	Toast.makeText(getApplicationContext(), "提现成功",Toast.LENGTH_LONG).show();;
	            	finish();
	            }else if (url.equals("http://www.loanapp.example/borrow/tender_return.html?app=app")) {
	            	Toast.makeText(getApplicationContext(), "投标成功",Toast.LENGTH_LONG).show();;
	            	finish();
				}else if (url.equals("http://www.loanapp.example/myhome/index.html?app=app")) {
					Toast.makeText(getApplicationContext(), "认证成功",Toast.LENGTH_LONG).show();;
					finish();
				}
	            System.out.print("-------"+url);
	        }
	    });
		
		content.loadUrl(url);
	}
	private void initTitle() {
		mTitle.setLeftButton(R.id.back_btn,new TitleView.OnLeftButtonClickListener() {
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
	
	private void goBack(){
		if(content.canGoBack()){
			content.goBack();
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监听返回键，返回上一个页面操作
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		};
		return super.onKeyDown(keyCode, event);
	}
}
