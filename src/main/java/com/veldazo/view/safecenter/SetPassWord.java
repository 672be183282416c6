/*
 * Changes the login password for a phone number the user types, then signs out and opens the login
 * screen. The submit listener checks the two password entries on the UI thread and starts a worker
 * that posts phone and password with the session id. The worker parses code and msg into fields
 * and sends code as the message type to hl. On code 0 the handler shows a toast, clears login
 * state, starts a server logout, swaps this screen for the login activity and toggles a stored
 * preference flag.
 */
package com.veldazo.view.safecenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.LoginActivity;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改登录密码的activity
 */
public class SetPassWord extends BaseActivity {
	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.input_pwd)
	private EditText input_PW;
	@ViewInject(R.id.confirm_pwd)
	private EditText input_again_PW;
	@ViewInject(R.id.get_validcode)
	private RelativeLayout getValidcode;
	@ViewInject(R.id.input_tel)
	private EditText input_tel;
	@ViewInject(R.id.input_validcode)
	private EditText input_validcode;
	@ViewInject(R.id.btn_update)
	private Button bn;
	/**
	 * Written by the submit listener on the UI thread, read later by sumit_Run.
	 */
	private String password, password_again;
	private Thread th;
	/**
	 * Server message from the last reply; cases 1, 5 and 7 show it, and it keeps its old value
	 * when parsing fails before msg is read.
	 */
	private String msg_tishi;
    private String tel;
    /**
     * Opened in onCreate; only the gpw_flag entry is written, after a successful change.
     */
    private SharedPreferences sp;
	private String url="https://www.lendingsite.example/api/register.html";
	/**
	 * Message types are the server's code values, plus 10, which the worker sends when no code
	 * could be parsed.
	 */
	private Handler hl=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				//修改成功
				Toast.makeText(SetPassWord.this, "密码设置成功", Toast.LENGTH_SHORT).show();
				// Local logout: the flag is reset, the server logout runs in the background, and
				// isLogin becomes 0 before the login screen is requested.
				G.MSG_ISAUTO_GPW=0;
				new LoginOutTask().execute();
				getApplicationContext().getSession().set("isLogin", "0");
				Intent intent =new Intent(SetPassWord.this,LoginActivity.class);
				// finish does not stop the lines after it, so the login screen is still started
				// and the preference still written.
				SetPassWord.this.finish();
				startActivity(intent);	
				// Toggles the stored flag: absent or false becomes true, true becomes false.
				boolean changeflag = true;
				if(sp.getBoolean("gpw_flag", false))
					changeflag=false;
				Editor e= sp.edit();
				e.putBoolean("gpw_flag",changeflag);
				e.commit();
				break;		
			case 1:
				//显示错误信息
				MyDialog.showAlertDialog(SetPassWord.this, msg_tishi);
				
				break;			
        	case 5:
        		MyDialog.showAlertDialog(SetPassWord.this, msg_tishi);
				break;
        	case 6:
        		// Code 6 opens the relogin dialog instead of showing a message.
        		MyDialog.showReloginDialog(SetPassWord.this);
				break;
        	case 7:
        		
        		MyDialog.showAlertDialog(SetPassWord.this, msg_tishi);
				break;
        	case 10:
        		MyDialog.showAlertDialog(SetPassWord.this, "设置失败，请稍后重试");
				break;
			}
			
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		ViewUtils.inject(this);
		initTitle();
		sp = getSharedPreferences(getString(R.string.shf_guestPW),
				Context.MODE_PRIVATE);
		setListener();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.password_title);
		mTitle.setLeftButton(R.id.back_btn,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	public void setListener() {

		bn.setOnClickListener(submit);
			
	}
    private View.OnClickListener submit=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The phone is trimmed but not checked; only the passwords are checked before sending.
			password=input_PW.getText().toString().trim();
			password_again=input_again_PW.getText().toString().trim();
			tel=input_tel.getText().toString().trim();
			// Checks stop at the first failure: empty password, empty repeat, then content
			// mismatch.
			if(TextUtils.isEmpty(password)){
				MyDialog.showAlertDialog(SetPassWord.this, "请您输入密码！");
			}else if (TextUtils.isEmpty(password_again)) {
				MyDialog.showAlertDialog(SetPassWord.this, "请您再次输入密码！");
			}else if (!TextUtils.equals(password, password_again)) {
				MyDialog.showAlertDialog(SetPassWord.this, "两次输入密码不一致!");
			}
			
			else{
				th=new Thread(sumit_Run);
				th.start();
			}
			
				
			
		}
	};
	
    private Runnable sumit_Run=new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Phone", tel));
			params.add(new BasicNameValuePair("appSource", "Android"));
			params.add(new BasicNameValuePair("Pwd", password));
			params.add(new BasicNameValuePair("appSource", "Android"));
			String result=MyHttpClient.post(MyHttpClient.getHttpClient(SetPassWord.this), url, getApplicationContext().getSessionId(), params);
			Log.v("交易密码返回", result);
			// Starts at 10 so a reply that is not JSON, or has no code, ends in the generic
			// failure case.
			int ret_code=10;
			JSONObject root;
			try {
				root=new JSONObject(result);
				ret_code=root.getInt("code");
				msg_tishi = root.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A code with no case in hl's switch is dropped and the user sees nothing.
			hl.sendEmptyMessage(ret_code);
		}
	};
	/**
	 * Server logout started from the success path; it reads session values on the worker thread
	 * and maps the reply to error_connect, success, failed or error, where an empty JSON object
	 * also counts as success.
	 */
	private class LoginOutTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "", url = "";
			try {
				String userLoginName = getApplicationContext()
						.getSession().get("userLoginName");
				String tokenid = getApplicationContext().getSession()
						.get("tokenid");
				url = "https://www.lendingsite.example/api/exit.html" +"?userLoginName="
						+ userLoginName + "&tokenid=" + tokenid;
				result = MyHttpClient
						.get(MyHttpClient.getHttpClient(SetPassWord.this), url,
								getApplicationContext().getSessionId());
				if (result.equals("error_connect")) {
					Log.d("SelfCenterFragment", "New Work Conneted Failed");

					result = "error_connect";
				} else if (result.equals("{}")) {
					result = "success";
				} else {
					JSONObject root = new JSONObject(result);
					int code = root.getInt("code");
					if (code == 0) {
						Log.d("SelfCenterFragment", "Succeed To Login Out:"
								+ result);

						result = "success";

					} else {
						Log.d("SelfCenterFragment", "Failed To Login Out");

						result = "failed";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SelfCenterFragment", "Failed To Login Out");
				result = "error";
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Only a connection failure reaches the user, as the network dialog; failed and
				// error results are silent.
				if (result.equals("error_connect")) {

					MyDialog.showConNetDialog(SetPassWord.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	
}
