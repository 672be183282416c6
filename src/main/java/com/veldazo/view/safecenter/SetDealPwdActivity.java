/*
 * Lets a signed-in user set a transaction password through network requests run on background
 * threads. On creation it takes the phone number from the launching intent and the login name and
 * token from the session, shows the phone, and at once asks the server to send a verification
 * code. On submit it checks the form locally and then posts the typed code for checking. Only when
 * that check answers code 0 does the handler start a second thread, which posts the new password
 * with the ID number, code, login name and token. Worker threads report back only through the two
 * handlers, and read form values the UI thread copied into fields before starting them.
 */
package com.veldazo.view.safecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.global.G;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetDealPwdActivity extends BaseActivity {
	/**
	 * Form values and session values shared between the UI thread and the worker runnables; the
	 * submit listener fills the form ones before starting checkCode, and goChangeDelpwd reads the
	 * same values later.
	 */
	private String Idnumber, phonenumber, userLoginName, tokenid,
			ycodenumber, dealpassword, dealpassword_again,msg_tishi;
	/**
	 * Holds only the most recently started worker; startchange overwrites it and it is never
	 * joined.
	 */
	private Thread mThread;
	@ViewInject(R.id.dealpwd)
	private EditText dealpwd;
	@ViewInject(R.id.dealpwdagain)
	private EditText dealpwd_again;
	@ViewInject(R.id.phonenumber)
	private TextView pnumber;

	@ViewInject(R.id.title)
	private TitleView mTitle;

	@ViewInject(R.id.submit_password)
	private Button submitbn;
	@ViewInject(R.id.idcard)
	private EditText idcard;
	@ViewInject(R.id.ycode)
	private EditText ycode;

	/**
	 * Progress overlay shown while a submission is running; the result paths of a submission hide
	 * it again.
	 */
	@ViewInject(R.id.password_show)
	private RelativeLayout rl;

	MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the activity through a weak reference and handles replies from getCode and checkCode,
	 * plus the connection failure of goChangeDelpwd.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<SetDealPwdActivity> mTarget;

		public MyHandler(SetDealPwdActivity setDealPwdActivity) {
			super();
			mTarget = new WeakReference<SetDealPwdActivity>(setDealPwdActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Null once the activity has been garbage collected, in which case the message is
			// ignored.
			SetDealPwdActivity target = this.mTarget.get();
			if (target != null) {
				switch (msg.what) {
				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					// Hiding the overlay here also covers a connection failure that happens during
					// a submission.
					target.rl.setVisibility(View.INVISIBLE);
					break;
				case G.MSG_SEND_CODE_SUCCESS:
					Toast toast=Toast.makeText(target, "验证码已发送", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -100);  
					 toast.show();
					break;
				case G.MSG_SEND_CODE_FAILED:
					if (msg.obj == null)
						MyDialog.showAlertDialog(target, "验证码发送失败，请稍后再试");
					else
						MyDialog.showAlertDialog(target, (String)msg.obj);
					break;
				// 20 means checkCode's server accepted the code; it chains straight into the
				// password request without hiding the overlay, so the overlay stays up across both
				// requests.
				case 20:
					target.startchange();
					
					break;
				// 21 is checkCode's failure: the server text if one came with it, else a generic
				// error, and the overlay is hidden so the user can submit again.
				case 21:
					if (msg.obj == null)
						MyDialog.showAlertDialog(target, "系统出错，请稍后再试");
					else
						MyDialog.showAlertDialog(target, (String)msg.obj);
					target.rl.setVisibility(View.INVISIBLE);
					break;
				case 10:
					MyDialog.showAlertDialog(target, (String)msg.obj);
					break;
				}
			}
		}

	}

/**
 * Receives only goChangeDelpwd's outcome: -1 after an exception, 0 on success (a dialog whose
 * button runs ok), 1 on a server rejection carrying its message.
 */
private Handler hl=new Handler(){
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:
			rl.setVisibility(View.INVISIBLE);
			MyDialog.showAlertDialog(SetDealPwdActivity.this, "设置失败，请稍后重试");
			break;
        case 0:
        	rl.setVisibility(View.INVISIBLE);
        	MyDialog.showAlertActionDialogd(SetDealPwdActivity.this, ok, "确定", "恭喜你，成功设定交易密码");
			break;
        case 1:
        	rl.setVisibility(View.INVISIBLE);
        	MyDialog.showAlertDialog(SetDealPwdActivity.this, (String)msg.obj);
			break;
		}
	};
};

	/**
	 * Attached only to the success dialog; it cancels the dialog held in MyDialog.dlg and closes
	 * this screen.
	 */
	private View.OnClickListener ok = new View.OnClickListener() {
		public void onClick(View v) {
			MyDialog.dlg.cancel();
			SetDealPwdActivity.this.finish();
		}
	};
	private View.OnClickListener submit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Values are copied here on the UI thread, and the worker threads read only these
			// strings; the ID number is read but not checked, so it is sent as typed, even if
			// empty.
			Idnumber = idcard.getText().toString().trim();
			ycodenumber = ycode.getText().toString().trim();
			dealpassword = dealpwd.getText().toString().trim();
			dealpassword_again = dealpwd_again.getText().toString().trim();
			// Checks stop at the first failure in this order: missing code, missing password,
			// missing repeat, then mismatch; TextUtils.equals compares content, so two identical
			// entries pass.
			if (TextUtils.isEmpty(ycodenumber)) {
				MyDialog.showAlertDialog(SetDealPwdActivity.this, "请您输入验证码");
			} else if (TextUtils.isEmpty(dealpassword)) {
				MyDialog.showAlertDialog(SetDealPwdActivity.this, "请您输入密码！");
			} else if (TextUtils.isEmpty(dealpassword_again)) {
				MyDialog.showAlertDialog(SetDealPwdActivity.this, "请您再次输入密码！");
			} else if (!TextUtils.equals(dealpassword, dealpassword_again)) {
				MyDialog.showAlertDialog(SetDealPwdActivity.this, "两次输入密码不一致!");
			}

			else {
				// The overlay goes up before the thread starts and stays until a handler message
				// hides it.
				rl.setVisibility(View.VISIBLE);
				mThread = new Thread(checkCode);
				mThread.start();
			}
		}

	};

	/**
	 * Asks the server by GET to send a code to phonenumber; the literal result error_connect
	 * becomes the no-connection message, JSON code 0 becomes success, any other code becomes
	 * failure carrying msg when present.
	 */
	Runnable getCode = new Runnable() {
		public void run() {
			String result = "", url = "";

			try {
				url = "http://www.lendingsite.example//api/GetVerificationCode.html" + "?appSource=Android"
						+ "&appVersion=" + G.APPVERSION
						+ "&Phone=" + phonenumber;
				result = MyHttpClient
						.get(MyHttpClient.getHttpClient(SetDealPwdActivity.this),
								url, "");
				if (result.equals("error_connect")) {
					Log.d("RegisterActivity", "New Work Conneted Failed");

					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				} else {
					// A body that is not JSON throws here and lands in the catch, which reports a
					// send failure without text.
					JSONObject root = new JSONObject(result);
					if (root.has("code") && root.getInt("code") == 0) {
						Log.d("RegisterActivity", "Succeed To Send Code:"
								+ result);

						myHandler.obtainMessage(G.MSG_SEND_CODE_SUCCESS).sendToTarget();

					} else {
						Log.d("RegisterActivity", "Failed To Send Code:"
								+ result);

						if (root.has("msg"))
							myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED, root.getString("msg"))
									.sendToTarget();
						else
							myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
			}
		}
	};
	/**
	 * Posts the typed code and phone for checking; code 0 sends message 20, which starts
	 * goChangeDelpwd, anything else sends 21.
	 */
	Runnable checkCode = new Runnable() {
		public void run() {
			String result = "", url = "";

			try {
				url = "https://www.lendingsite.example/api/VerificationCode.html";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appVersion", G.APPVERSION));
				params.add(new BasicNameValuePair("VerificationCode", ycodenumber));
				params.add(new BasicNameValuePair("appSource", "Android"));
				params.add(new BasicNameValuePair("Phone", phonenumber));
				result = MyHttpClient
						.post(MyHttpClient.getHttpClient(SetDealPwdActivity.this),
								url, "", params);
				if (result.equals("error_connect")) {
					Log.d("WithdrawActivity", "New Work Conneted Failed");

					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				} else {
					JSONObject root = new JSONObject(result);
					if (root.has("code") && root.getInt("code") == 0) {
						Log.d("RegisterActivity", "Succeed To Send Code:"
								+ result);

						myHandler.obtainMessage(20).sendToTarget();

					} else {

						Log.d("WithdrawActivity", "Failed To Send Code");
						// getString throws when msg is absent; the catch then sends 21 without
						// text, so the generic error is shown.
						myHandler.obtainMessage(21, root.getString("msg")).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(21).sendToTarget();

			}
		}
	};

	/**
	 * Runs on the main thread from handler case 20 and puts the worker for the final request in
	 * mThread.
	 */
	private void startchange() {
		mThread = new Thread(goChangeDelpwd);
		mThread.start();
	}

	/**
	 * Final request carrying login name, token, code, new password and ID number; its outcome goes
	 * to hl, except a connection failure, which goes to myHandler so the network dialog appears.
	 */
	Runnable goChangeDelpwd = new Runnable() {
		public void run() {
			String result = "", url = "";
			try {
				url = "https://www.lendingsite.example/api/register.html?ID=TranPwdModify";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userLoginName", userLoginName));
				params.add(new BasicNameValuePair("tokenid", tokenid));
				params.add(new BasicNameValuePair("VerificationCode", ycodenumber));
				params.add(new BasicNameValuePair("NewPwd", dealpassword));
				params.add(new BasicNameValuePair("ICard", Idnumber));
				result = MyHttpClient
						.post(MyHttpClient.getHttpClient(SetDealPwdActivity.this),
								url, "", params);
				Log.d("Reg:", "result:" + result);
				if (result.equals("error_connect")) {
					Log.d("SetDealPwdActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				} else {
					JSONObject root = new JSONObject(result);
					Log.d("SetDealPwdActivity", "Succeed To Reg:" + result);
					// getInt throws when code is missing; that and any other parse error end in
					// the catch as message -1.
					int code = root.getInt("code");
					if (code == 0) {
						// The text is attached, but case 0 of hl shows its own fixed success text.
						hl.obtainMessage(0, root.getString("msg")).sendToTarget();
					} else {
						hl.obtainMessage(1, root.getString("msg")).sendToTarget();
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Reg:" + result);
			hl.obtainMessage(-1).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tradepwd);
		ViewUtils.inject(this);
		// The phone must arrive in the intent under the key phone; both the code request and the
		// code check send it.
		phonenumber = getIntent().getStringExtra("phone");
		initTitle();
		
		initViews();
		setListener();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.dealPwd_title);
		mTitle.setLeftButton(R.id.back_btn,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});

	}

	public void initViews() {
		// Session values are read once here, and goChangeDelpwd later sends these copies.
		userLoginName = getApplicationContext().getSession().get("userLoginName");
		tokenid = getApplicationContext().getSession().get("tokenid");
		pnumber.setText(phonenumber);
		// Runs right after setup, so each time this screen is created one code request goes out.
		new Thread(getCode).start();
	}

	public void setListener() {
		submitbn.setOnClickListener(submit);
	}

}
