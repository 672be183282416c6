/*
 * Shows the safety-guarantee topics fetched from the server as a list whose rows open HtmlActivity
 * with the chosen url and title. onCreate sets url, prepares the title bar and a loading dialog,
 * then initData starts a single background thread running getSafeList. The runnable parses a data
 * array of title/url objects into safes and posts the outcome to MyHandler. MyHandler runs on the
 * UI thread, cancels loadDlg and then binds safes through setList or shows a network or failure
 * dialog.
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
import com.veldazo.domain.SafeBZ;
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

public class SafeBZActivity extends ListActivity {

	private TitleView mTitle;

	private AlertDialog loadDlg;

	/**
	 * Filled by the fetch thread and read on the UI thread by SafeBZAdapter and onListItemClick
	 * once MSG_SUCCESS is handled.
	 */
	private ArrayList<SafeBZ> safes = new ArrayList<SafeBZ>();
	private SafeBZAdapter safeAdapter = null;

	private int method;

	private Thread mThread;

	MyHandler myHandler = new MyHandler(this);

	/**
	 * Keeps only a weak link to the activity so pending messages do not pin it in memory; messages
	 * for a collected activity do nothing.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<SafeBZActivity> mTarget;

		public MyHandler(SafeBZActivity context) {
			mTarget = new WeakReference<SafeBZActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SafeBZActivity target = mTarget.get();
			if (target != null) {
				// Cancelling before the switch closes the loading dialog on success, failure and
				// no-connection alike.
				target.loadDlg.cancel();
				switch (msg.what) {
				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					break;
				case G.MSG_SUCCESS:
					target.setList();
					break;
				case G.MSG_FAILURE:
					MyDialog.showAlertDialog(target, "获取安全保障列表失败，请重试");
					break;
				}
			}
		}

	}

	private String url;

	/**
	 * Runs on mThread; view updates are left to the handler because this code is off the UI
	 * thread.
	 */
	Runnable getSafeList = new Runnable() {
		@Override
		public void run() {
			String responseString  = MyHttpClient.get(MyHttpClient.getHttpClient(SafeBZActivity.this), url, "");

			// A connection failure comes back as this sentinel string, not as an exception.
			if (responseString.equals("error_connect")) {
				Log.d("NoticeActivity", "New Work Conneted Failed");
				myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
			} else {
				try {
					JSONObject root = new JSONObject(responseString);
					// The data field is parsed from its string form; a missing field or a bad
					// array goes to the JSONException branch.
					JSONArray jsonArray = new JSONArray(root.getString("data"));

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject valRoot = (JSONObject) jsonArray.get(i);
						Log.d("NoticeActivity", valRoot.getString("title") + ":"
								+ valRoot.getString("url"));

						// Each parsed topic is appended in response order, which becomes the
						// list's row order.
						safes.add(new SafeBZ(valRoot.getString("title"),
								valRoot.getString("url")));
					}

					myHandler.obtainMessage(G.MSG_SUCCESS, safes)
							.sendToTarget();

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error part-way through leaves the already-added topics in safes.
					myHandler.obtainMessage(G.MSG_FAILURE, safes)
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

		// parseUrl must run before initData starts the thread, and findViews before it so loadDlg
		// exists for the handler.
		parseUrl();
		findViews();
		initData();
	}

	@Override
	public WZDApplication getApplicationContext() {
		return (WZDApplication) super.getApplicationContext();
	}

	private void parseUrl() {
		url = "https://www.lending-app.example/api/register.html?ID=GetSafe";
	}

	private void findViews() {
		initTitle();
		String session_width = getApplicationContext().getSession().get("screenWidth");
		// Throws NumberFormatException unless the session holds screenWidth as a decimal integer
		// string.
		int screenWidth = Integer.parseInt(session_width);

		if (screenWidth <= 500) {
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		// Shown before the fetch starts and dismissed only by MyHandler.
		loadDlg = MyDialog.showLoadingDialog(this);
	}

	@SuppressWarnings("deprecation")
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.safebz_title);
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
		// A width of 360 gives 9 and a limit of 11; from 520 upward the quotient exceeds 12 and
		// the limit is 16.
		int left_screen = (int) Math.floor(screenWidth / 40);
		int titleLen = left_screen > 12 ? 16 : left_screen + 2;

		safeAdapter = new SafeBZAdapter(SafeBZActivity.this,
				R.layout.help_list_item, safes, titleLen);

		this.setListAdapter(safeAdapter);
		this.registerForContextMenu(getListView());
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position is an index into safes, in the order the response listed the topics.
		SafeBZ safe = safes.get(position);
		String noticeUrl = safe.getUrl();
		String title = safe.getTitle();

		Intent intent = new Intent(SafeBZActivity.this, HtmlActivity.class);
		intent.putExtra("url", noticeUrl);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void initData() {
		// The guard keeps repeated calls on one instance from starting a second fetch.
		if (mThread == null) {
			mThread = new Thread(getSafeList);
			mThread.start();
		}
	}

}
