/*
 * Collects a phone number, an SMS code and a new password typed twice, then runs three network
 * steps on background threads: request a code, check it, then post the registration or reset. Each
 * worker thread reports back by posting a message to the weak-referenced MyHandler, which updates
 * the UI on the main thread and, after a successful check, starts the next step. callSource, read
 * from the launching intent, picks the post URL and the wording of the result dialogs. A content
 * observer on the SMS inbox fills the code field through smsHandler, and a one-second timer drives
 * the resend countdown on the get-code button.
 */
package com.veldazo.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.SMSObserver;
import com.veldazo.util.Tool;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetDealPwdActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.input_tel)
	private EditText input_tel;
	@ViewInject(R.id.input_validcode)
	private EditText input_validcode;
	@ViewInject(R.id.input_password)
	private EditText input_password;
	@ViewInject(R.id.input_password_confirm)
	private EditText input_password_again;
	
	@ViewInject(R.id.get_validcode)
	private TextView get_validcode;
	@ViewInject(R.id.go_reg)
	private TextView go_reg;

	/**
	 * Overwritten in getContents from the intent extra; 1 selects the registration URL and
	 * messages, and any other value selects the reset ones.
	 */
	private int callSource = 1;

	/**
	 * Holds the activity only through a weak reference, so queued network results don't keep a
	 * finished activity alive; results that arrive after it is collected are dropped.
	 */
	MyHandler myHandler = new MyHandler(this);
	
	private String app_name;
	private Thread mThread;
	private String service_tel;

	private String getCodeUrl;
	private String checkCodeUrl;

	private String regUrl;
	private String resetUrl;
	
	private String tel;
	private String validcode;
	private String password;
	private String passwordAgain;
	/**
	 * Gate for requesting a code. It is cleared while a request is in flight or the countdown
	 * runs. It is set again on a connection failure, a send failure, or when the countdown reaches
	 * zero.
	 */
	private boolean sendValidCode = true;
	private boolean codeChecked = false;
	
	private Timer timer;

	private Uri SMS_INBOX = Uri.parse("content://sms/inbox/");
	
	private SMSObserver smsObserver;
	
	/**
	 * Created on the main thread, so it runs there; SMSObserver posts what 1 with the extracted
	 * code text, which replaces whatever is in the code field.
	 */
	public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("smsHandler 执行了.....");
            switch (msg.what) {
                case 1:// 接收短信，并且完成短信的截取
                    final String res = (String) msg.obj;
                    input_validcode.setText(res);
                    break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_forgetdealpwd);
		ViewUtils.inject(this);
		
		// ViewUtils.inject must come after setContentView so the annotated fields are bound before
		// findViews uses mTitle.
		parseUrl();
		getContents();
		findViews();
		//短信验证码自动获取功能
		smsObserver = new SMSObserver(this, smsHandler, SMS_INBOX);
        // Passing true also notifies on changes under the inbox path; the observer is unregistered
        // in onDestroy.
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//用户离开当前Activity时取消短信监听
		getContentResolver().unregisterContentObserver(smsObserver);
		// The timer is null when no code was requested or after the countdown finished; cancelling
		// stops further tick messages to handler.
		if (timer != null)
			timer.cancel();
	}

	/** 
	 * @FUNCTION: 初始化链接地址
	 */
	private void parseUrl(){
		getCodeUrl = "https://www.loanapp.example//api/GetVerificationCode.html";
		checkCodeUrl = "https://www.loanapp.example/api/VerificationCode.html";
		regUrl = "https://www.loanapp.example/api/register.html";
		resetUrl = "https://www.loanapp.example/api/register.html?";
	}

	private void findViews(){
		initTitle();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.findDeal_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	private void getContents() {
		// getExtras() must be non-null, or this throws; when the callSource key is missing, getInt
		// returns 0, which takes the reset path.
		callSource = getIntent().getExtras().getInt("callSource");
		Log.d("LoginActivity", "source:" + callSource);
		Log.d("LoginActivity", "Initial without configuration.");
		app_name = getString(R.string.app_name);
		service_tel = getString(R.string.contact_tel);
	}

	@OnClick({R.id.get_validcode, R.id.go_reg})
	private void clickevent(View view) {
		switch (view.getId()) {
		case R.id.get_validcode:
			getValidcode();
			input_validcode.requestFocus();
			break;
		case R.id.go_reg:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a top-level jsessionid and a user array whose first element has userRealname, userId
	 * and isAutoTou; userName and userpassportnum are optional and default to empty. A missing
	 * required key throws before set is reached, so the session is left unchanged and only a log
	 * line remains.
	 */
	private void saveUserAccount(String result) {
		try {
			if (result == null || "".equals(result)) {
				return;
			}
	
			JSONObject root = new JSONObject(result);
			String jSessionId = root.getString("jsessionid");
			JSONObject user = root.getJSONArray("user").getJSONObject(0);
			String userRealName = user.getString("userRealname");
			String user_id = user.getString("userId");
	
			Log.d("LoginActivity", "userRealName:" + userRealName + ", userId:"
					+ user_id);
	
			HashMap<String, String> vals = new HashMap<String, String>();
	
			vals.put("isAutoLogin", "0");
			vals.put("name", tel);
			vals.put("passWord", Tool.encodePassword(password));
			vals.put("userRealName", !user.has("userName") ? "" : user.getString("userName"));
			vals.put("userAccount", user.getString("userRealname"));
			vals.put("isAutoBid", user.getString("isAutoTou"));
			vals.put("userIdCardNo", !user.has("userpassportnum") ? "" : user.getString("userpassportnum"));
			vals.put("userId", user_id);
			vals.put("jSessionId", jSessionId);
			vals.put("isLogin", "1");
	
			// Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
			vals.put("loginTime",
					Long.toString(Calendar.getInstance().getTimeInMillis() / 1000));
			
			getApplicationContext().getSession().set(vals);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LoginActivity", "Failed To Parse Json Of Result:"
							+ result);
		}
	}

	/**
	 * Of all the cases, only send-code success starts the countdown, and only check-code success
	 * moves on to posting the registration.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ForgetDealPwdActivity> mTarget;
		
		public MyHandler(ForgetDealPwdActivity activity) {
			mTarget = new WeakReference<ForgetDealPwdActivity>(activity);
		}

		@Override  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ForgetDealPwdActivity target = mTarget.get();
			if (target != null){
				switch(msg.what){
				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					break;
				case G.MSG_SEND_CODE_SUCCESS:
					target.resetGet();
					Toast toast2 = Toast.makeText(target, "验证码已发送", Toast.LENGTH_SHORT);
					toast2.setGravity(Gravity.CENTER, 0, -100);
					toast2.show();
					break;
				case G.MSG_SEND_CODE_FAILED:
					if(msg.obj == null){
						MyDialog.showAlertDialog(target, "验证码发送失败，请稍后再试");
					}else{
						MyDialog.showAlertDialog(target, (String) msg.obj);
					}
					// Reopens the gate so the user can request a code again after a failure.
					target.sendValidCode = true;
					
					break;
				case G.MSG_CHECK_CODE_SUCCESS:
					target.codeChecked = true;
					// This is the only caller of startReg, so the post runs only after the server
					// has accepted the code.
					target.startReg();
					break;
				case G.MSG_CHECK_CODE_FAILED:
					if(msg.obj == null){
						MyDialog.showAlertDialog(target, "系统出错，请稍后再试");
					}else{
						MyDialog.showAlertDialog(target, (String) msg.obj);
					}
					break;
				case G.MSG_CHECK_CODE_WRONG:
					Toast toast = Toast.makeText(target, "验证码输入有误", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -100);
					toast.show();
					break;
				case G.MSG_REG_SUCCESS:
					String result = (String) msg.obj;
					target.saveUserAccount(result);
					G.MSG_ISAUTO_GPW = 0;
					// The dialog's button runs goLogin, which closes it and finishes this screen.
					MyDialog.showAlertActionDialogd(target, target.goLogin, "确定", 
							(target.callSource == 1 ? "恭喜您，注册成功" : "恭喜您，密码已重置"));
					break;
				case G.MSG_REG_FAILED:
					MyDialog.showAlertDialog(target, 
							(target.callSource == 1 ? "注册失败，请稍后再试" : "找回密码失败，请稍后再试"));
					break;
				}
			}
		}
	}
	
	private View.OnClickListener goLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the dialog through MyDialog's static dlg field before finishing.
			MyDialog.dlg.cancel();
			finish();
		}
	};

	private View.OnClickListener goHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ForgetDealPwdActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Called when the countdown reaches zero; restores the idle text and colour and reopens the
	 * gate.
	 */
	private void setGet() {
		sendValidCode = true;
		get_validcode.setText("点击获取");
		get_validcode.setBackgroundResource(R.color.login_btn_back);
	}

	/**
	 * The daemon Timer fires at once and then every second on its own thread, so it only posts
	 * what 1 to handler, which changes the button text on the main thread.
	 */
	private void resetGet() {
		sendValidCode = false;
		get_validcode.setBackgroundResource(R.color.valid_send);
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	private void startReg() {
		mThread = new Thread(goRegister);
		mThread.start();
	}

	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(ForgetDealPwdActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		
		finish();
	}

	/**
	 * 注册方法
	 */
	private void register() {
		tel = input_tel.getText().toString().trim();
		validcode = input_validcode.getText().toString().trim();
		password = input_password.getText().toString().trim();
		passwordAgain = input_password_again.getText().toString().trim();
		if(tel == null || "".equals((tel.trim()))){
			Toast toast = Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			return;
		}
		if(validcode == null || "".equals(validcode.trim())){
			Toast toast = Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			return;
		}
		if(password == null || "".equals(password.trim())){
			Toast toast = Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			return;
		}
		if(passwordAgain == null || "".equals(passwordAgain.trim())){
			Toast toast = Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			return;
		}
		if(!passwordAgain.equals(password)){
			Toast toast = Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			return;
		}
		//校验验证码
		mThread = new Thread(checkCode);
		mThread.start();
	}

	/**
	 * Each tick shows recLen and then decrements it, so the button counts from 60 down to 1 across
	 * 60 ticks. When recLen reaches 0 it goes back to 60, the timer is torn down and the button is
	 * restored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				get_validcode.setText(recLen+"秒后重发");
				recLen--;
				if (recLen == 0) {
					recLen = 60;
					timer.cancel();
					timer.purge();
					timer = null;

					setGet();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected int recLen = 60;
	
	public void getValidcode() {
		// Blocks repeated taps during a request or countdown.
		if(!sendValidCode) {
			Log.d("FindPwdActivity", "can not reg");
			return;
		}
			
		if (input_tel.getText() == null || "".equals(input_tel.getText().toString().trim())){
			MyDialog.showAlertDialog(this, "请先输入手机号码");
			return;
		}
		tel = input_tel.getText().toString().trim();
		// Cleared before the thread starts, so a second tap can't launch a second request.
		sendValidCode = false;
		mThread = new Thread(getCode);
		mThread.start();
	}

	/**
	 * 获取验证码
	 */
	Runnable getCode = new Runnable() {
		@Override
		public void run() {
			String result = "";
			try {
				String newUrl = getCodeUrl + "?appSource=Android" 
					+"&appVersion=" + G.APPVERSION +"&Phone=" + tel;
				result = MyHttpClient.get(MyHttpClient.getHttpClient(ForgetDealPwdActivity.this), newUrl, "");
				if(result.equals("error_connect")){
					Log.d("FindPwdActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					// Reset here because the MSG_NO_CONNECTED case in MyHandler doesn't touch the
					// gate, unlike the send-failure case.
					sendValidCode = true;
					return;
				}
				JSONObject root = new JSONObject(result);
				if (!root.has("code") || root.getInt("code") != 0) {
					Log.d("FindPwdActivity", "Failed To Send Code:" + result);
					if(root.has("msg")){
						String errMsg = root.getString("msg");
						myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED, errMsg).sendToTarget();
					}else{
						myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
					}
					return;
				}
				
				Log.d("FindPwdActivity", "Succeed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_SEND_CODE_SUCCESS).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
			}
		}
	};

	/**
	 * 校验验证码方法
	 */
	Runnable checkCode = new Runnable() {
		@Override
		public void run() {
			String result = "";
			try {
				String newUrl = checkCodeUrl + "?appVersion=" + G.APPVERSION 
									+ "&VerificationCode=" + validcode 
									+ "&appSource=Android"
									+ "&Phone=" + tel;
				
				result = MyHttpClient.get(MyHttpClient.getHttpClient(ForgetDealPwdActivity.this), newUrl, "");
				
				if(result.equals("error_connect")){
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					return;
				}
				
				JSONObject root = new JSONObject(result);
				if (!root.has("code") || root.getInt("code") != 0) {
					Log.d("WithdrawActivity", "Failed To Send Code");
					// getString throws if msg is absent, which routes to the catch and shows the
					// generic check-failure alert instead of the wrong-code toast.
					myHandler.obtainMessage(G.MSG_CHECK_CODE_WRONG, root.getString("msg")).sendToTarget();
					return;
				}
				
				Log.d("FindPwdActivity", "Succeed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_CHECK_CODE_SUCCESS).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_CHECK_CODE_FAILED).sendToTarget();
			}
		}
	};

	/**
	 * 注册系统方法
	 */
	Runnable goRegister = new Runnable() {
		@Override
		public void run() {
			String result = "";
			try {
				// 验证码、密码和手机号放在表单中提交，不进入查询串
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("VerificationCode", validcode));
				params.add(new BasicNameValuePair("Pwd", password));
				params.add(new BasicNameValuePair("Phone", tel));
				String url1 = regUrl
						+ "?appSource=Android" 
						+ "&appVersion=" + G.APPVERSION
						+ "&Tj=139****0000";
				String url2 = resetUrl;
				
				String newUrl = callSource == 1 ? url1 : url2;
				
				result = MyHttpClient.post(MyHttpClient.getHttpClient(ForgetDealPwdActivity.this), newUrl, "", params);
				Log.d("Reg:", "result received");
				if(result.equals("error_connect")){
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					return;
				}
				
				JSONObject root = new JSONObject(result);
				if (!root.has("code") || root.getInt("code") != 0) {
					Log.d("WithdrawActivity", "Failed To Reg");
					myHandler.obtainMessage(G.MSG_REG_FAILED).sendToTarget();
					return;
				}
				
				Log.d("WithdrawActivity", "Succeed To Reg");
				myHandler.obtainMessage(G.MSG_REG_SUCCESS, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Reg:" + result);
				myHandler.obtainMessage(G.MSG_REG_FAILED).sendToTarget();
			}
		}
	};
}
