/*
 * Collects a real name and ID card number and posts them, with the session's login name and token,
 * as form fields from a background thread. The JSON reply code and its "msg" go through MyHandler
 * to a dialog on the main thread. On success, that dialog shows the server's message, and its
 * confirm returns result 201 with "real"="ok". Views and listeners are set up once in onCreate,
 * right after injection.
 */
package com.veldazo.view.safecenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity {

	private String user_realname;
	private String user_cardid;
	@ViewInject(R.id.title)
	private TitleView mTitle;
	private Thread mThread;
	@ViewInject(R.id.input_realname)
	private EditText edit_real_name;
	@ViewInject(R.id.txt_card_id)
	private EditText edit_card_id;
	@ViewInject(R.id.btn_login)
	private Button btn_submit;
	@ViewInject(R.id.real_name)
	private RelativeLayout real_name;
	@ViewInject(R.id.real_name)
	private RelativeLayout card_id;
	private String url;

	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_realname);

		// Injection fills the annotated fields, so findViews and setListener must run after it.
		ViewUtils.inject(this);
		findViews();
		setListener();
	}

	private void findViews() {
		initTitle();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.realname_title);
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
		edit_real_name.setOnFocusChangeListener(nameFocused);
		edit_card_id.setOnFocusChangeListener(cardIdFocused);
	}

	private OnFocusChangeListener nameFocused = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				real_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_focus_line));
			} else {
				real_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_nofocus_line));
			}
		}
	};

	private OnFocusChangeListener cardIdFocused = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				card_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_focus_line));
			} else {
				card_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_nofocus_line));
			}
		}
	};

	/**
	 * Confirm action of the success dialog: it closes the shared dialog and returns 201 with
	 * "real"="ok" to the caller.
	 */
	private OnClickListener ok = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MyDialog.dlg.cancel();
			Intent intent = new Intent();
			intent.putExtra("real", "ok");
			setResult(201, intent);
			finish();
		}
	};

	private OnClickListener submit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tmp_real_name;
			String tmp_card_id;
			tmp_real_name = edit_real_name.getText().toString().trim();
			tmp_card_id = edit_card_id.getText().toString().trim();
			// The name is checked before the ID. The first empty field triggers its own alert, and
			// no request is made.
			if (TextUtils.isEmpty(tmp_real_name)) {
				MyDialog.showAlertDialog(RealNameActivity.this, "请您输入真实姓名！");
			} else if (TextUtils.isEmpty(tmp_card_id)) {
				MyDialog.showAlertDialog(RealNameActivity.this, "请您输入身份证号码！");
			} else {
				user_realname = tmp_real_name;
				user_cardid = tmp_card_id;
				mThread = new Thread(submitRealInfo);
				mThread.start();
			}
		}
	};

	Runnable submitRealInfo = new Runnable() {
		@Override
		public void run() {
			String userLoginName = getApplicationContext().getSession().get("userLoginName"); // 获得用户名
			String tokenid = getApplicationContext().getSession().get("tokenid");
			final String url = "https://www.lender.example/api/register.html?ID=RealName";
			// Sent as POST form pairs in the request body, together with the session id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userLoginName", userLoginName));
			params.add(new BasicNameValuePair("tokenid", tokenid));
			params.add(new BasicNameValuePair("RealName", user_realname));
			params.add(new BasicNameValuePair("ICard", user_cardid));

			String result = MyHttpClient.post(MyHttpClient.getHttpClient(RealNameActivity.this), url,
					getApplicationContext().getSessionId(), params);
			Log.d("RealNameActivity", "result:" + result);
			// "error_connect" means the network failed and posts message 2.
			if (result.equals("error_connect")) {
				Log.d("RealNameActivity", "newwork connected failed");
				myHandler.obtainMessage(2).sendToTarget();
			} else {
				try {
					JSONObject root = new JSONObject(result);
					int ret_code = root.getInt("code");

					// Code 0 shows the server's msg in the confirm dialog, and any other code
					// shows it in a plain alert. getString throws if "msg" is missing, so even
					// code 0 without a msg ends up at -1.
					if (ret_code == 0) {
						myHandler.obtainMessage(0, root.getString("msg")).sendToTarget();
					} else {
						myHandler.obtainMessage(1, root.getString("msg")).sendToTarget();
					}
				} catch (JSONException e) {
					Log.e("RealNameActivity", "Failed To Parse Json Of Result:" + result);
					myHandler.obtainMessage(-1).sendToTarget();
				}
			}

		}
	};

	/**
	 * Holds a weak reference so pending messages don't keep a finished activity alive. If the
	 * activity is gone, messages are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<RealNameActivity> mTarget;

		public MyHandler(RealNameActivity realNameActivity) {
			mTarget = new WeakReference<RealNameActivity>(realNameActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RealNameActivity target = mTarget.get();
			if (target != null) {
				switch (msg.what) {
				case 0:
					MyDialog.showAlertActionDialogd(target, target.ok, "确定", (String) msg.obj);
					break;
				case 1:
					MyDialog.showAlertDialog(target, (String) msg.obj);
					break;
				case -1:
					MyDialog.showAlertDialog(target, "认证失败，请稍后重试");
					break;
				// Message numbers without their own case fall here and show msg.obj as the alert
				// text.
				default:
					MyDialog.showAlertDialog(target, (String) msg.obj);
					break;
				}
			}
		}
	}

}
