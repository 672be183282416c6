/*
 * Fetches the bid records for one borrow item from a fixed endpoint on a worker thread and shows
 * them in a list. The worker parses the JSON "dataList" into invest_records and posts a result
 * code to MyHandler. On the main thread the handler closes the loading dialog, then either hands
 * the records to the adapter or shows a message dialog. onCreate must call findViews before
 * initData, because the worker's messages use loadDlg and the adapter that findViews creates.
 */
package com.veldazo.view;

import android.app.AlertDialog;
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
import com.veldazo.domain.InvestRecord;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.global.G;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecordActivity extends BaseActivity{
	private int method;
	private Thread mThread;
	private ListView invest_record_list;
	/**
	 * Appended to by the worker thread and never cleared; the adapter receives it only after the
	 * success message, so reads happen after the writes finish.
	 */
	private ArrayList<InvestRecord> invest_records = new ArrayList<InvestRecord>();
	private InvestRecordAdapter investRecordAdapter = null;
	/**
	 * Default sizes, lowered to 16 and 14 on narrow screens in findViews.
	 */
	private float headSize = 18;
	private float textSize = 16;
	private TitleView mTitle;

	private MyHandler myHandler = new MyHandler(InvestRecordActivity.this);

	private String url;

	private String bid;

	/**
	 * Shown in findViews and cancelled by the first message the handler processes.
	 */
	private AlertDialog loadDlg;

	private static class MyHandler extends Handler {
		private final WeakReference<InvestRecordActivity> mTarget;

		public MyHandler(InvestRecordActivity investRecordActivity) {
			mTarget = new WeakReference<InvestRecordActivity>(
					investRecordActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InvestRecordActivity target = mTarget.get();
			if (target != null) {
				// Cancelled before the switch, so every outcome, including unknown codes, closes
				// the loading dialog.
				target.loadDlg.cancel();
				switch (msg.what) {
				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					break;
				case G.MSG_SUCCESS:
					target.setContents();
					break;
				case G.MSG_FAILURE:
					MyDialog.showAlertDialog(target, "获取数据失败");
					break;
				case G.MSG_NO_DATA:
					MyDialog.showAlertDialog(target, "没有投标记录");
					break;
				default:
				}
			}
		}
	};

	Runnable getInvestRecordDetail = new Runnable() {

		@Override
		public void run() {

			// The item id is appended as a query parameter, e.g. "?borrowid=42".
			String url = InvestRecordActivity.this.url + "?borrowid=" + bid;

			String result = MyHttpClient.get(MyHttpClient.getHttpClient(InvestRecordActivity.this), url, "");
			Log.d("InvestRecordActivity", "result:" + result);

			// This exact string is the connection-failure result the code checks for; anything
			// else is parsed as JSON.
			if (result.equals("error_connect")) {
				Log.d("InvestRecordActivity", "New Work Conneted Failed");
				myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
			} else {
				try {
					JSONObject root = new JSONObject(result);
					String data_list=root.optString("dataList");
					// optString returns "" for a missing key, so both a missing key and a literal
					// "[]" are reported as no data.
					if(root.has("dataList") && !data_list.equalsIgnoreCase("[]")){
						JSONArray dataArray = new JSONArray(data_list);
						for (int j = 0; j < dataArray.length(); j++) {
							JSONObject dataRoot = dataArray.getJSONObject(j);
							// tUserName fills the first two constructor arguments; a missing field
							// throws JSONException partway through the loop, and rows added before
							// that stay in the list but are never displayed.
							invest_records.add(new InvestRecord(dataRoot.getString("tUserName"),dataRoot.getString("tUserName"),dataRoot.getString("tCreateTime") ,
									dataRoot.getString("tAccount")));		
						}
						myHandler.obtainMessage(G.MSG_SUCCESS).sendToTarget();
					}else {
						Log.e("InvestRecordActivity", "no data");
						myHandler.obtainMessage(G.MSG_NO_DATA).sendToTarget();
					}
				} catch (JSONException e) {
					Log.e("InvestRecordActivity", "Failed To Parse Json Of Result:"
							+ result);
					// Unparseable text or a missing field both end here as a generic failure.
					myHandler.obtainMessage(G.MSG_FAILURE).sendToTarget();

				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invest_record);
		parseUrl();
		findViews();
		initData();
	}
	
	private void parseUrl() {
		url = "http://www.lender.example/api/tenderLog.html";
	}

	private void findViews() {
		initTitle();
		invest_record_list = (ListView) findViewById(R.id.invest_record_list);
		investRecordAdapter = new InvestRecordAdapter(InvestRecordActivity.this);
		invest_record_list.setAdapter(investRecordAdapter);

		// The session stores the width as text; at 500 or less the title is set to 20sp and the
		// list sizes shrink.
		if (Integer.parseInt(getApplicationContext().getSession().get(
				"screenWidth")) <= 500) {
			((TextView) findViewById(R.id.title_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 20);
			headSize = 16;
			textSize = 14;
		}
		loadDlg = MyDialog.showLoadingDialog(this);
		
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.invest_record_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void initData() {
		// The "baseId" extra is required and becomes the borrowid query value.
		bid = getIntent().getExtras().getString("baseId");
		mThread = new Thread(getInvestRecordDetail);
		// The worker runs once per onCreate, and there is no retry after a failure.
		mThread.start();
	}

	private void setContents() {
		// Runs on the main thread through the handler, so the adapter is updated only from the UI
		// thread.
		investRecordAdapter .setItems(invest_records);
		investRecordAdapter .notifyDataSetChanged();
	}

}
