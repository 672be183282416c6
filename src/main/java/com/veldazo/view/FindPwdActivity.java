/*
 * Resets the account password by phone verification code. Asking for a code runs getCode on a
 * worker thread. Its result comes back as a message to myHandler, which on success starts a
 * one-second timer; the handler field turns its ticks into a countdown on the code button. The
 * reset button checks the form and verifies the code with checkCode, and only after the server
 * accepts the code does goRegister post the new password. On success the reply is stored as the
 * session and a dialog closes the screen, while the sendValidCode flag, shared by workers,
 * handlers and the click path, blocks overlapping code requests.
 */
package com.veldazo.view;

import android.content.Intent;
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

public class FindPwdActivity extends BaseActivity {
	private  String app_name;  //应用的名称
	private  String service_tel; //客服电话
	
	@ViewInject(R.id.go_reg)
	private TextView go_reg;
	
    @ViewInject(R.id.input_tel) 
	private EditText input_tel;
	
    @ViewInject(R.id.input_validcode) 
	private EditText input_validcode;
	
    @ViewInject(R.id.get_validcode) 
	private TextView get_validcode;
	
    @ViewInject(R.id.input_password) 
	private EditText input_password;
	
	@ViewInject(R.id.input_password_confirm)
	private EditText input_password_again;
	
	@ViewInject(R.id.title)
	private TitleView mTitle;
	
	private String validcode;  //验证码  
	private String password;  //密码
	private String passwordAgain;  //确认密码
	
	private Thread mThread; // 异步线程
	
	 private Timer timer;
	
	private String tel;  //电话
	
	private String getCodeUrl;  //获得验证码的URL
	
	private String checkCodeUrl;  //检测验证码的URL
	private String regUrl;   //注册的URL
	
	private String resetUrl;    //恢复密码的URL
	
	/**
	 * Receives every result posted by the three worker runnables and handles it on the main
	 * thread.
	 */
	MyHandler myHandler = new MyHandler(this);
	
	/**
	 * getValidcode clears this before starting a request. A failed send sets it back to true, but
	 * a successful send leaves it false until the countdown ends in setGet.
	 */
	private boolean sendValidCode = true ;//标记是否可以尝试发送验证码
	
	private boolean codeChecked = false;  //标记验证码是否已被检验过了
	
	/**
	 * A message with what 1 must carry a String in obj, which replaces the text of the code field;
	 * other values are ignored.
	 */
	public Handler smsHandler= new Handler(){
        @Override
        public void handleMessage(Message msg){
            System.out.println("smsHandler 执行了.....");
            switch (msg.what) {
                case 1:
                    String res = (String)msg.obj;
                    input_validcode.setText(res);
                    break;
            }
        }
    };
	
	/**
	 * Used as the button action of the success dialog: it dismisses that dialog and closes this
	 * screen.
	 */
	private View.OnClickListener goLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyDialog.dlg.cancel();
			finish();
		}
	};
	
	/**
	 * Opens MainActivity with a plain intent, without the flags the goHome method adds, and then
	 * closes this screen.
	 */
	private View.OnClickListener goHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FindPwdActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	
	/**
	 * Runs off the main thread and reports only through myHandler. The exact reply "error_connect"
	 * is treated as a network failure rather than parsed.
	 */
	Runnable getCode = new Runnable() {
		@Override
		public void run() {
			
			String result = "";
			try {
				
				String url = getCodeUrl + "?type=2" + "&Phone=" + tel;
		
				result = MyHttpClient.get(MyHttpClient.getHttpClient(FindPwdActivity.this), url, "");
				if (result.equals("error_connect")) {
					Log.d("FindPwdActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					// Reset here because the MSG_NO_CONNECTED branch of the handler leaves the
					// flag alone; without this the button would stay locked.
					sendValidCode = true;
					return;
				}
				
				JSONObject root = new JSONObject(result);
				// Success needs a "code" key equal to 0. Any other JSON goes to the failure
				// branch, passing on the server's msg when present, and a non-JSON body throws
				// into the catch below.
				if (root.has("code") && root.getInt("code") == 0) {
					Log.d("FindPwdActivity", "Succeed To Send Code:" + result);
					myHandler.obtainMessage(G.MSG_SEND_CODE_SUCCESS).sendToTarget();
				} else {
					Log.d("FindPwdActivity", "Failed To Send Code:" + result);
					if (root.has("msg"))
						myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED, root.getString("msg")).sendToTarget();
					else
						myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
				}
				
			} catch (Exception e) {
				// The failure message carries no obj, so the handler shows its generic text and
				// enables sending again.
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
			}
		}
	};
	
	Runnable checkCode = new Runnable() {
		@Override
		public void run() {
			String result = "";
			try {
				
				// The code and phone are joined into the query string without URL encoding.
				String url = checkCodeUrl + "?type=2&"
					+ "VerificationCode=" + validcode + "&"
					+ "Phone=" + tel;
				Log.d("checkCode",url);
				result = MyHttpClient.get(MyHttpClient.getHttpClient(FindPwdActivity.this), url, "");
				
				if (result.equals("error_connect")) {
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					return;
				}
				
				JSONObject root = new JSONObject(result);
				if (root.has("code") && root.getInt("code") == 0) {
					Log.d("FindPwdActivity", "Succeed To Send Code:" + result);
					myHandler.obtainMessage(G.MSG_CHECK_CODE_SUCCESS).sendToTarget();
				} else {
					Log.d("WithdrawActivity", "Failed To Send Code");
					// If the reply has no "msg", getString throws and the catch posts
					// MSG_CHECK_CODE_FAILED, so the user sees the system-error dialog instead of
					// the wrong-code toast.
					myHandler.obtainMessage(G.MSG_CHECK_CODE_WRONG, root.getString("msg")).sendToTarget();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send Code:" + result);
				myHandler.obtainMessage(G.MSG_CHECK_CODE_FAILED).sendToTarget();
			}
		}
	};
	
	Runnable goRegister = new Runnable() {
		@Override
		public void run() {
			String result = "";
			try {
				String url = resetUrl;
				// 手机号、密码和验证码放在表单中提交，不进入查询串和日志
				Log.d("Reg:","url: " + url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Phone", tel));
				params.add(new BasicNameValuePair("Pwd", password));
				params.add(new BasicNameValuePair("VerificationCode", validcode));
				params.add(new BasicNameValuePair("Type", "2"));
				params.add(new BasicNameValuePair("inviteid", ""));
				// On success the whole reply body is forwarded, because saveUserAccount parses it
				// again for the session id and user id.
				result = MyHttpClient.post(MyHttpClient.getHttpClient(FindPwdActivity.this), url, "", params);
				Log.d("Reg:","result:" + result);
				if (result.equals("error_connect")) {
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
					return;
				}
				
				JSONObject root = new JSONObject(result);
				if (root.has("code") && root.getInt("code") == 0) {
					Log.d("WithdrawActivity", "Succeed To Reg:" + result);
					myHandler.obtainMessage(G.MSG_REG_SUCCESS, result).sendToTarget();
				} else {
					// When "msg" is missing, get throws and the catch posts MSG_REG_FAILED without
					// obj, which the handler shows nothing for.
					myHandler.obtainMessage(G.MSG_REG_FAILED, root.get("msg")).sendToTarget();
					Log.d("WithdrawActivity", "Failed To Reg");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Reg:" + result);
				myHandler.obtainMessage(G.MSG_REG_FAILED).sendToTarget();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpwd);
		// Must run after setContentView so the annotated ids resolve, and before findViews, which
		// uses go_reg and mTitle.
		ViewUtils.inject(this);//注入view和事件
		parseUrl();  //设置URL
		getContents();//获取名称等值
		findViews();
	
	}
	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Stops countdown ticks once the screen is gone; timer is null when no countdown has
		// started.
		if (timer != null)
			timer.cancel();
	}
	
	//设置URL
	private void parseUrl() {
		//获取验证码
		
		getCodeUrl = "https://www.lendsite.example//api/GetVerificationCode.html";
		
		// Fixed endpoints: getCode and checkCode add their query parameters to these, and
		// goRegister posts its form to resetUrl.
		checkCodeUrl = "https://www.lendsite.example/api/VerificationCode.html";
		
		regUrl = "http://www.lendsite.example/api/register.html";
		//重置密码
		resetUrl = "https://www.lendsite.example/api/register.html?";
		
		
	}
	
	//初始化标题和按钮文字
	private void findViews() {
		initTitle();
		// The layout's go_reg button serves here as the reset-password action.
		go_reg.setText("重置密码");
	}
	
	//Title
	private void initTitle() {
		mTitle.setTitle("登陆密码");
		mTitle.setTitleColor();
		// The title's back button just closes the screen.
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void getContents() {  //获取应用名称和客服电话
		Log.d("LoginActivity", "Initial without configuration.");
		app_name = getString(R.string.app_name);
		service_tel = getString(R.string.contact_tel);
	}
	
	@OnClick({R.id.get_validcode,R.id.go_reg})   //事件注入
	private void clickevent(View view) {
		// Focus moves to the code field even when getValidcode returns early.
		switch (view.getId()) {
		
			case R.id.get_validcode:
				getValidcode() ;
				this.input_validcode.requestFocus();
				break;
			case R.id.go_reg:
				register();
				break;
		}
	}
	
	
	private  void saveUserAccount(String result) {  //保存用户数据
		try {
			// An empty or null reply stores nothing. A missing "jsessionid", "user" array or
			// "userId" throws JSONException before set is reached, so a partial session is never
			// written.
			if (result != null && !"".equals(result)) {
				JSONObject root = new JSONObject(result);
				
				String jSessionId = root.getString("jsessionid");
				String user_id = root.getJSONArray("user").getJSONObject(0).getString("userId");
 				Log.d("LoginActivity", "name:" + tel + ", userId:" + user_id);
				
				HashMap<String, String> vals = new HashMap<String, String>();
				vals.put("isAutoLogin", "0");
				vals.put("name", tel);
				vals.put("passWord", Tool.encodePassword(password));
				
				vals.put("userId", user_id);
				vals.put("userLoginName", tel);
				vals.put("tokenid", user_id);
				vals.put("jSessionId", jSessionId);
				vals.put("isLogin", "1");
				// Login time is kept in whole seconds: 1234567 ms becomes "1234".
				vals.put("loginTime", Long.toString(Calendar.getInstance().getTimeInMillis() / 1000));
				getApplicationContext().getSession().set(vals);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LoginActivity", "Failed To Parse Json Of Result:" + result);
		}
	}
	
	
	/**
	 * @Description: 设置验证按钮可用
	 */
	private void setGet() {
		sendValidCode = true;
		get_validcode.setText("点击获取");
		get_validcode.setBackgroundResource(R.color.login_btn_back);
	}
	
	/**
	 * @Description: 设置验证按钮不可用，同时启动TIMER计时器
	 */
	private void resetGet() {
		// The flag stays false for the whole countdown, so getValidcode ignores taps until setGet
		// runs.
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
	        // No delay and a 1000 ms period make the first tick immediate: ticks show 60, 59 … 1,
	        // and the sixtieth tick, about 59 s in, brings recLen to 0 and re-enables the button.
	        timer.schedule(task, 0, 1000);
	}
	
	
	/**
	 * @Description: 启动重置密码请求
	 */
	private void startReg() {
		// mThread refers only to the newest worker; earlier threads are not tracked.
		mThread = new Thread(goRegister);
		mThread.start();
	}
	
	
	/**
	 * @Description: 跳转首页
	 */
	private void goHome() {
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops the
		// activities above it.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);   //去首页
		finish();
	}
	
	
	/**
	 * The fields set here are read later by the checkCode and goRegister threads.
	 */
	private  void register() {  //注册验证
		//获取手机号,验证码,密码
		tel = input_tel.getText().toString().trim();
		validcode = input_validcode.getText().toString().trim();
		password = input_password.getText().toString().trim();
		passwordAgain = input_password_again.getText().toString().trim();
		
		// Checks run in order (phone, code, password, confirmation, match), and the first failure
		// shows one toast and stops.
		if (tel == null || "".equals(tel.trim())) {
			Toast toast=Toast.makeText(FindPwdActivity.this, "手机号不能为空",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		} else if (validcode == null || "".equals(validcode.trim())) {
			Toast toast=Toast.makeText(FindPwdActivity.this, "验证码不能为空",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		} else if (password == null || "".equals(password.trim())) {
			Toast toast=Toast.makeText(FindPwdActivity.this, "密码不能为空",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		}
		else if (passwordAgain == null || "".equals(passwordAgain.trim())) {
			Toast toast=Toast.makeText(FindPwdActivity.this, "确认密码不能为空",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		}
		else if(!passwordAgain.equals(password)){
			Toast toast=Toast.makeText(FindPwdActivity.this, "密码输入不一致",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		}
		else {  //检测验证码
			mThread = new Thread(checkCode);
			mThread.start();
		}
	}
	
	
	public void getValidcode() {  //获取验证码
		// Blocks taps while a request is in flight or the countdown runs.
		if (!sendValidCode) {
			Log.d("FindPwdActivity", "can not reg");
			return;
		}
		
		if (input_tel.getText() == null || "".equals(input_tel.getText().toString().trim())) {
			MyDialog.showAlertDialog(FindPwdActivity.this, "请先输入手机号码");
			return;
		}
		tel = input_tel.getText().toString().trim();
		// Cleared before the thread starts, so a second tap before the reply returns early.
		sendValidCode = false;
		mThread = new Thread(getCode);
		mThread.start();
	}
	
	//计时器操作
	protected int recLen = 60;
	/**
	 * Handles the timer ticks on the main thread; recLen is a field, so each countdown starts
	 * again from 60 after the previous one resets it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					get_validcode.setText(recLen + "秒后重发");
					recLen--;
					// With recLen at 1 the label shows "1秒后重发", recLen drops to 0, and the timer
					// is cancelled, cleared and the button made usable again.
					if (recLen == 0) {
						recLen = 60;
						timer.cancel();
						timer.purge();
						timer = null;
						setGet();
					}
					break;
				 }
			}
			super.handleMessage(msg);
		}
	};
	
	
	//配合线程的HANDLER
	private static class MyHandler extends Handler {
		
		/**
		 * Held weakly so this handler does not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped at the null check.
		 */
		private final WeakReference<FindPwdActivity> mTarget;

		public MyHandler(FindPwdActivity activity) {
			mTarget = new WeakReference<FindPwdActivity>(activity);		
		}
		
		@Override
		// 处理线程传过来的数据
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FindPwdActivity target = mTarget.get();
			if (target == null)
				return;
			
			switch (msg.what) {
			case G.MSG_NO_CONNECTED : {
				MyDialog.showConNetDialog(target);
				break;
			}
			case G.MSG_SEND_CODE_SUCCESS : {
				target.resetGet();
				Toast toast=Toast.makeText(target, "验证码已发送",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, -100);
				toast.show();
				break;
			}
			case G.MSG_SEND_CODE_FAILED : 
				if (msg.obj == null) {
					MyDialog.showAlertDialog(target, "验证码发送失败，请稍后再试");
				} else {
					MyDialog.showAlertDialog(target, (String)msg.obj);
				}
				// Any failure to send a code allows another attempt at once, with no countdown.
				target.sendValidCode = true;
				break;
			case G.MSG_CHECK_CODE_SUCCESS : {
				// This is the only path that calls startReg, so the reset request is sent only
				// after the server accepts the code.
				target.codeChecked = true;
				target.startReg();
				break;
			}
			case G.MSG_CHECK_CODE_FAILED : 
				if (msg.obj == null) {
					MyDialog.showAlertDialog(target, "系统出错，请稍后再试");
				} else {
					MyDialog.showAlertDialog(target, (String)msg.obj);
				}
				
				break;
			case G.MSG_CHECK_CODE_WRONG : 
			{
				Toast toast=Toast.makeText(target, "验证码输入有误",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, -100);
				toast.show();
				break;
			}
			

			case G.MSG_REG_SUCCESS : {
				String result = (String)msg.obj;
				
				target.saveUserAccount(result);
				// Sets the shared G.MSG_ISAUTO_GPW value to 0 before the success dialog appears.
				G.MSG_ISAUTO_GPW=0;
				MyDialog.showAlertActionDialogd(target, target.goLogin, "确定", "恭喜您，密码已重置");
				break;
			}
				
			
			
			case G.MSG_REG_FAILED : {
				String error = (String)msg.obj;
				// A null or empty error shows no dialog, so a failure without a server message
				// stays silent.
				if (error != null && !"".equals(error)) {
					MyDialog.showAlertDialog(target, error);
				}
				break;
			}
			
				
			}
		}
		
	}
}
