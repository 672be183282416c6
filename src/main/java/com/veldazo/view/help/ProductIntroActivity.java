/*
 * Shows product introductions fetched from the server as a list whose rows open HtmlActivity with
 * the row's url and title. onCreate sets url, configures the title bar and shows a loading dialog,
 * then initData starts one background thread running getProductList. That runnable parses the
 * response's data array of title/url objects into pros and posts the outcome to MyHandler. On the
 * UI thread, MyHandler cancels loadDlg and either binds pros through setList or shows a network or
 * failure dialog.
 */
package com.veldazo.view.help;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Product;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.HtmlActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.global.G;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductIntroActivity extends ListActivity {

	private TitleView mTitle;

	private AlertDialog loadDlg;

	/**
	 * Written by the fetch thread and read on the UI thread only once MSG_SUCCESS has been
	 * handled, after the parsing loop has finished.
	 */
	private ArrayList<Product> pros = new ArrayList<Product>();
	private ProductIntroAdapter proAdapter = null;

	private int method;

	private Thread mThread;

	MyHandler myHandler = new MyHandler(this);

	/**
	 * A weak reference lets the activity be collected while a fetch is still running; a result
	 * that arrives after collection is ignored.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<ProductIntroActivity> mTarget;

		public MyHandler(ProductIntroActivity context) {
			mTarget = new WeakReference<ProductIntroActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProductIntroActivity target = mTarget.get();
			if (target != null) {
				// loadDlg is created in findViews before the thread starts, so it is set by the
				// time any result arrives.
				target.loadDlg.cancel();
				switch (msg.what) {
				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					break;
				case G.MSG_SUCCESS:
					target.setList();
					break;
				case G.MSG_FAILURE:
					MyDialog.showAlertDialog(target, "获取产品介绍失败，请重试");
					break;
				}
			}
		}

	}

	private String url;

	/**
	 * Executed on mThread; it touches no views and only reports back through myHandler.
	 */
	Runnable getProductList = new Runnable() {
		@Override
		public void run() {
			String responseString  = MyHttpClient.get(MyHttpClient.getHttpClient(ProductIntroActivity.this), url, "");

			// This sentinel string is how MyHttpClient signals that no connection could be made.
			if (responseString.equals("error_connect")) {
				Log.d("NoticeActivity", "New Work Conneted Failed");
				myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
			} else {
				try {
					JSONObject root = new JSONObject(responseString);
					// data is read as a string and parsed a second time; a missing key or
					// malformed array raises JSONException.
					JSONArray jsonArray = new JSONArray(root.getString("data"));

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject valRoot = (JSONObject) jsonArray.get(i);
						Log.d("NoticeActivity", valRoot.getString("title") + ":"
								+ valRoot.getString("url"));

						// Items parsed before an exception remain in pros even though the failure
						// path runs.
						pros.add(new Product(valRoot.getString("title"),
								valRoot.getString("url")));
					}

					// pros goes along as the message object, but the handler reads the field
					// directly through setList.
					myHandler.obtainMessage(G.MSG_SUCCESS, pros)
							.sendToTarget();

				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(G.MSG_FAILURE, pros)
					.sendToTarget();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);

		// findViews creates loadDlg before initData starts the thread, which the handler relies on
		// when it cancels the dialog.
		parseUrl();
		findViews();
		initData();
	}

	@Override
	public WZDApplication getApplicationContext() {
		return (WZDApplication) super.getApplicationContext();
	}

	private void parseUrl() {
		url = "https://www.lending-app.example/api/register.html?ID=ProductInfo";
	}

	private void findViews() {
		initTitle();
		String session_width = getApplicationContext().getSession().get("screenWidth");
		// screenWidth must be stored in the session as an integer string, or parseInt throws here.
		int screenWidth = Integer.parseInt(session_width);

		if (screenWidth <= 500) {
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		// The loading dialog stays up until MyHandler cancels it, whichever message arrives.
		loadDlg = MyDialog.showLoadingDialog(this);
	}

	@SuppressWarnings("deprecation")
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.product_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	private void setList() {
		String session_width = getApplicationContext().getSession().get("screenWidth");
		int screenWidth = Integer.parseInt(session_width);
		// Example: width 480 gives 12 and so a limit of 14; width 1080 gives 27, above 12, so the
		// limit caps at 16.
		int left_screen = (int) Math.floor(screenWidth / 40);
		int titleLen = left_screen > 12 ? 16 : left_screen + 2;

		proAdapter = new ProductIntroAdapter(ProductIntroActivity.this,
				R.layout.help_list_item, pros, titleLen);

		this.setListAdapter(proAdapter);
		this.registerForContextMenu(getListView());
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Relies on pros matching the adapter's rows one to one.
		Product pro = pros.get(position);
		String noticeUrl = pro.getUrl();
		String title = pro.getTitle();

		Intent intent = new Intent(ProductIntroActivity.this, HtmlActivity.class);
		intent.putExtra("url", noticeUrl);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void initData() {
		// The thread starts at most once per activity instance; a recreated activity has a null
		// mThread and fetches again.
		if (mThread == null) {
			mThread = new Thread(getProductList);
			mThread.start();
		}
	}

}
