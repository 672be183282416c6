/*
 * Lets the user bind a bank card. On each start it fetches the list of bank names in the
 * background and fills the spinner, and choosing an item sets the bank name. Submitting reads the
 * card number and starts a thread that sends login name, token, card number and encoded bank name
 * as a GET request, then turns the JSON reply code into a message number. MyHandler takes these
 * numbers on the main thread and shows the matching dialog. On success, the dialog's confirm
 * button returns result 202 with extra "bank"="ok" and closes the screen.
 */
package com.veldazo.view.safecenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.Tool;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankBoundActivity extends BaseActivity {
	
	/**
	 * Trimmed card number, stored on the main thread just before the request thread starts and
	 * read by that thread.
	 */
	private String user_bankno;
	@ViewInject(R.id.title)
	private TitleView mTitle;
	private Thread mThread;
	@ViewInject(R.id.input_bankno)
	private EditText edit_bank_no;
	@ViewInject(R.id.btn_login)
	private Button btn_submit;
	@ViewInject(R.id.bank_no)
	private RelativeLayout bankno;
	@ViewInject(R.id.recharge_method_list)
	private Spinner method_spinner;
	private ArrayAdapter<String> method_adapter;
	/**
	 * Bank names in server order. Spinner positions index straight into this array, which works
	 * because the same array is given to the adapter.
	 */
	private String[] banklist;
	/**
	 * Set only by the spinner listener, so it stays null until the spinner reports a selection.
	 */
	private String user_bankname;
	private String user_cardid;

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on the
	 * main looper.
	 */
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bankbound);

		// Must follow setContentView so the annotated fields can be found in the inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the bank list is fetched again and the listeners are set again
		// whenever the screen returns to the foreground.
		getbanklist();
		findViews();
		setListener();
	}

	private void findViews() {
		initTitle();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.bankbound_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void setListener() {
		btn_submit.setOnClickListener(submit);
		edit_bank_no.setOnFocusChangeListener(bankNoFocused);
	}

	private OnFocusChangeListener bankNoFocused = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				bankno.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_focus_line));
			} else {
				bankno.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_nofocus_line));
			}
		}
	};

	/**
	 * Confirm action of the success dialog: it closes the shared dialog and hands result 202 with
	 * "bank"="ok" back to the caller.
	 */
	private OnClickListener ok = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MyDialog.dlg.cancel();
			Intent intent = new Intent();
			intent.putExtra("bank", "ok");
			setResult(202, intent);
			finish();
		}
	};

	private OnClickListener submit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tmp_bank_no;
			tmp_bank_no = edit_bank_no.getText().toString().trim();
			// An empty entry after trimming shows an alert, and no request is sent.
			if (TextUtils.isEmpty(tmp_bank_no)) {
				MyDialog.showAlertDialog(BankBoundActivity.this, "请您输入银行卡号");
			} else {
				user_bankno = tmp_bank_no;
				mThread = new Thread(bankboundthread);
				mThread.start();
			}
		}
	};

	Runnable bankboundthread = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread, so it touches no views and reports every outcome through
			// myHandler.
			String userLoginName = getApplicationContext().getSession().get("userLoginName"); // 获得用户名
			String tokenid = getApplicationContext().getSession().get("tokenid");
			// Only the bank name is URL-encoded. The card number and session values are appended
			// as they are.
			String bankunicode = Tool.urlencode(user_bankname);
			StringBuffer sb = new StringBuffer();
			sb.append("https://www.lender.example/myhome/bind.html").append("?userLoginName=").append(userLoginName).append("&tokenid=")
					.append(tokenid).append("&BankNo=").append(user_bankno).append("&BankName=").append(bankunicode);

			final String url = sb.toString();

			String result = MyHttpClient.get(MyHttpClient.getHttpClient(BankBoundActivity.this), url,
					getApplicationContext().getSessionId());
			Log.d("RealNameActivity", "result:" + result);
			// "error_connect" is MyHttpClient's network-failure result. It maps to message 2, the
			// connection dialog.
			if (result.equals("error_connect")) {
				Log.d("RealNameActivity", "newwork connected failed");
				myHandler.obtainMessage(2).sendToTarget();
			} else {
				try {
					JSONObject root = new JSONObject(result);
					int ret_code = root.getInt("code");
					// Code 0 is success. Codes 1, 3, 4 and 5 all give the generic failure -1. Any
					// other code passes the server's "msg" as obj to case 1, so code 7 with a msg
					// shows that text.
					if (ret_code == 0) {
						myHandler.obtainMessage(0).sendToTarget();
					} else if (ret_code == 1 || ret_code == 3 || ret_code == 4 || ret_code == 5) {
						myHandler.obtainMessage(-1).sendToTarget();
					} else {
						// other codes: show the server's message
						myHandler.obtainMessage(1, root.get("msg")).sendToTarget();
					}
				} catch (JSONException e) {
					// A reply that isn't JSON or has no "code" is treated like a failure code
					// (-1).
					Log.e("RealNameActivity", "Failed To Parse Json Of Result:" + result);
					myHandler.obtainMessage(-1).sendToTarget();
				}
			}

		}
	};

	/**
	 * Static, with a weak reference, so queued messages don't keep a closed activity alive. Once
	 * the activity is collected, messages are dropped. Message numbers without a case are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BankBoundActivity> mTarget;

		public MyHandler(BankBoundActivity bankBoundActivity) {
			mTarget = new WeakReference<BankBoundActivity>(bankBoundActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BankBoundActivity target = mTarget.get();
			if (target != null) {
				switch (msg.what) {
				case 0:
					// Passes target.ok, so confirming returns result 202 to the caller.
					MyDialog.showAlertActionDialogd(target, target.ok, "确定", "恭喜你，成功绑定银行卡");
					break;
				case 1:
					MyDialog.showAlertDialog(target, (String) msg.obj);
					break;
				case -1:
					MyDialog.showAlertDialog(target, "绑定失败，请稍后重试");
					break;
				case 2:
					MyDialog.showConNetDialog(target);
					break;
				case -7:
					MyDialog.showAlertDialog(target, "获取银行列表失败！");
					break;
				}

			}
		}
	}

	private void getbanklist() {

		// doInBackground does the network call. onPostExecute runs on the main thread, so it can
		// set up the spinner directly, but errors still go through myHandler.
		AsyncTask<Void, Void, String> getbanklist = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String surl = "http://www.lender.example/api/register.html?ID=BankList";
				String result = MyHttpClient.get(MyHttpClient.getHttpClient(BankBoundActivity.this), surl, "");
				Log.d("LoginActivity", "result:" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result.equals("error_connect")) {
					Log.d("BankBoundActivity", "newwork connected failed");
					myHandler.obtainMessage(2).sendToTarget();
				} else {
					try {
						JSONObject root = new JSONObject(result);
						int ret_code = root.getInt("code");
						// A nonzero code leaves the spinner untouched and shows no message.
						if (ret_code == 0) {
							JSONArray bankArray = root.getJSONArray("dataList");
							banklist = new String[bankArray.length()];
							for (int i = 0; i < bankArray.length(); i++) {
								JSONObject bankinfo = bankArray.getJSONObject(i);
								banklist[i] = bankinfo.getString("bName").toString();
							}

							method_adapter = new ArrayAdapter<String>(BankBoundActivity.this,
									android.R.layout.simple_spinner_item, banklist);
							method_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							method_spinner.setAdapter(method_adapter);
							method_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
							// The spinner is made visible only once a list has loaded.
							method_spinner.setVisibility(View.VISIBLE);
						}
					} catch (org.json.JSONException e) {
						Log.e("BankBoundActivity", "Failed To Parse Json Of Result:" + result);
						// Parse failures post -7, which shows the bank-list alert.
						myHandler.obtainMessage(-7).sendToTarget();
					}
				}
			}
		};
		// Runs on the application's service executor instead of the default one. The single null
		// argument is not used.
		getbanklist.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(),
				new Void[] { null });
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position is valid for banklist because the adapter was built from that same array.
			Log.d("RechargeActivity", "Method: " + banklist[position]);
			user_bankname = banklist[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
