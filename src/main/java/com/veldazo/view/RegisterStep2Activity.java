/*
 * Second step of phone sign-up: it takes the phone number and verified code from the incoming
 * extras, collects a password, its confirmation and an optional referrer id, and posts them as a
 * form to the registration endpoint. register validates the input on the main thread and starts
 * goRegister on a worker thread, which posts outcome codes to myHandler for dialogs on the main
 * thread. On success the dialog button runs goHome, which opens LoginActivity and finishes this
 * screen. getContents must fill tel and validcode in onCreate, because goRegister sends them
 * unchanged.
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
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.Tool;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.veldazo.global.G;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity{

	    @ViewInject(R.id.title)
	    private TitleView mTitle;

	    @ViewInject(R.id.input_password)
	    private EditText input_password;
	
	    @ViewInject(R.id.input_password_confirm)
	    private EditText input_password_again;
	   
	    @ViewInject(R.id.input_recomment)
	    private EditText input_recomment;
	   	    
	    @ViewInject(R.id.go_reg)
	    private TextView go_reg;
	    
	    /**
	     * Filled from the "phone" extra in getContents; it is posted as Phone and saved as name by
	     * saveUserAccount.
	     */
	    private String tel;
	    /**
	     * Trimmed password from register; goRegister posts it as Pwd, and saveUserAccount saves it
	     * passed through Tool.encodePassword.
	     */
	    private String password;
	    private String passwordAgain;
	    /**
	     * Trimmed referrer field, posted as inviteid even when it is empty.
	     */
	    private String referee;
	    private String regUrl;
        private String typeid = "T";
        
        /**
         * Taken from the "vcode" extra and sent again as VerificationCode with the registration.
         */
        private String validcode;
	   
		private Thread mThread;
	    private Timer timer;

	    
	
	   /**
	    * Created on the main thread, so results from the worker are handled on the main looper.
	    */
	   MyHandler myHandler = new MyHandler(this);

	    
	    private boolean sendValidCode = true;
	    private boolean codeChecked = false;
	    
	    /**
	     * Opens LoginActivity and closes this screen, without the CLEAR_TOP and SINGLE_TOP flags
	     * that regSuccess adds.
	     */
	    private View.OnClickListener goLogin = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent();
	            intent.setClass(RegisterStep2Activity.this, LoginActivity.class);
	            startActivity(intent);
	            finish();
	        }
	    };
	    
	    /**
	     * Action for the success dialog: it cancels the shared MyDialog.dlg, moves on to
	     * LoginActivity and closes this activity.
	     */
	    private View.OnClickListener goHome = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	           MyDialog.dlg.cancel();
	           regSuccess();
	        }
	    };
	    
	    /**
	     * Worker-thread registration POST. Results go to myHandler: MSG_REG_SUCCESS for success, -10 for a
	     * server refusal with its "msg", MSG_NO_CONNECTED for no connection, and MSG_REG_FAILED for
	     * any exception.
	     */
	    Runnable goRegister = new Runnable() {

	        @Override
	        public void run() {
	            String result = "";
	            try {
	                // The five form fields are posted in this order, and Type is always "1".
	                List<NameValuePair> params = new ArrayList<NameValuePair>();
	                params.add(new BasicNameValuePair("Phone", tel));
	                params.add(new BasicNameValuePair("Pwd", password));
	                params.add(new BasicNameValuePair("VerificationCode", validcode));
	                params.add(new BasicNameValuePair("inviteid", referee));
	                params.add(new BasicNameValuePair("Type", "1"));

	                String url = regUrl;
	                result = MyHttpClient.post(MyHttpClient.getHttpClient(RegisterStep2Activity.this), url, "", params);
	                Log.d("Reg:", "result:"+result);
	                // error_connect is the same connection-failure marker checked in
	                // RegisterActivity, and it leads to the connection dialog.
	                if(result.equals("error_connect")){
	                    Log.d("WithdrawActivity","New Work Conneted Failed");
	                    myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
	                }else{
	                    JSONObject root = new JSONObject(result);
	                    // Only code 0 counts as success. MyHandler's success case shows its own
	                    // text and does not read the string passed here.
	                    if(root.has("code") && root.getInt("code") == 0){
	                        Log.d("WithdrawActivity", "Succeed To Reg:" + result);
	                        myHandler.obtainMessage(G.MSG_REG_SUCCESS,"注册成功").sendToTarget();
	                    }else{
	                        Log.d("WithdrawActivity", "Failed To Reg");
	                        // If "msg" is absent, getString throws, and the catch reports MSG_REG_FAILED
	                        // instead of -10.
	                        myHandler.obtainMessage(-10,root.getString("msg")).sendToTarget();
	                    }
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
	        // getContents runs after inject and before any click can happen, so tel and validcode
	        // are set before goRegister reads them.
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_registerstep2);
	        ViewUtils.inject(this);
	        parseUrl();
	        getContents();
	        findViews();
	    }

	    private void parseUrl() {

	        // Only the registration endpoint is needed in this step.
	        regUrl = "https://www.loan-platform.example/api/register.html";
	    }

	    private void findViews() {
	        initTitle();
	    }

	    private void initTitle() {
	        mTitle.setTitle(R.string.register_title);
	        mTitle.setTitleColor();
	        mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
	            @Override
	            public void onClick(View button) {
	                finish();
	            }
	        });
	    }

	    private void getContents() {
	    	// Reads the extras that RegisterActivity.checkCode puts on the intent; the keys
	    	// "phone" and "vcode" must match what that side writes.
	    	Bundle bundle = this.getIntent().getExtras();
	    	tel = bundle.getString("phone");
	    	validcode = bundle.getString("vcode");

	    }


	    /**
	     * Only go_reg is bound, and the switch routes it to register.
	     */
	    @OnClick(R.id.go_reg)
	    private void clickevent(View view){
	        switch (view.getId()){
	            case R.id.go_reg:
	                register();
	                break;
	            default:
	                break;
	        }
	    }

 

	    /**
	     * Parses a JSON reply holding a user array and a jsessionid, and writes the first user's
	     * fields into the app session. Missing userName or userpassportnum become empty strings.
	     * Any other missing key throws JSONException, which is logged, and because set runs last
	     * the session is left unchanged. Null or empty input is skipped. loginTime is stored in
	     * whole seconds, so 12345678 ms becomes "12345".
	     */
	    private void saveUserAccount(String result){
	        try {
	            if (result != null && !"".equals(result)) {
	                JSONObject root = new JSONObject(result);
	                JSONArray user = root.getJSONArray("user");
	                String jSessionId = root.getString("jsessionid");
	                JSONObject userRoot = user.getJSONObject(0);
	                String userRealName,user_id;
	                userRealName = userRoot.getString("userRealname");
	                user_id = userRoot.getString("userId");
	                Log.d("LoginActivity", "userRealName:" + userRealName + ", userId:" + user_id);
	                HashMap<String, String> vals = new HashMap<String, String>();
	                // The flags are stored as strings: isAutoLogin "0" and isLogin "1".
	                vals.put("isAutoLogin", "0");
	                vals.put("name", tel);
	                vals.put("passWord", Tool.encodePassword(password));
	                // The keys cross here: the session's userRealName takes the JSON userName,
	                // while userAccount on the next line takes userRealname.
	                vals.put("userRealName", !userRoot.has("userName") ? "" : userRoot.getString("userName"));
	                vals.put("userAccount", userRoot.getString("userRealname"));
	                vals.put("isAutoBid", userRoot.getString("isAutoTou"));
	                
	                vals.put("userIdCardNo", !userRoot.has("userpassportnum") ? "" : userRoot.getString("userpassportnum"));
	                vals.put("userId", user_id);
	                vals.put("jSessionId", jSessionId);
	                vals.put("isLogin", "1");
	                vals.put("loginTime", Long.toString(Calendar.getInstance().getTimeInMillis() / 1000));
	                getApplicationContext().getSession().set(vals);

	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            Log.e("LoginActivity", "Failed To Parse Json Of Result:" + result);
	        }
	    }
	    
	    /**
	     * Starts the same worker as the last branch of register; MyHandler calls it on
	     * MSG_CHECK_CODE_SUCCESS after setting codeChecked.
	     */
	    private void startReg(){
	        mThread = new Thread(goRegister);
	        mThread.start();
	    }

	    private void goHome() {
	        Intent intent = new Intent();
	        intent.setClass(this, MainActivity.class);
	        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and clears the
	        // activities above it.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
	    }

	    /**
	     * Checks run in order: empty password, fewer than 6 characters, empty confirmation, then
	     * mismatch; the first failure shows a toast and stops. For example "abc12" fails on length
	     * before the confirmation is read. Values are trimmed first, so " abc123 " counts as six
	     * characters. The referrer is never checked.
	     */
	    private void register(){
	    	password = input_password.getText().toString().trim();
	        passwordAgain = input_password_again.getText().toString().trim();
            referee = input_recomment.getText().toString().trim();
	        if(password == null || "".equals(password)){
	            onError("密码不能为空");
	        }else if(password.length()<6){
	        		onError("密码不能少于6个字符");
	        }else if(passwordAgain == null || "".equals(passwordAgain)){
	            onError("确认密码不能为空");
	        }else if(!(passwordAgain.equals(password))){
	            onError("密码输入不一致");
	        }else{
	            // Each valid tap starts a new worker, and mThread keeps only the latest one.
	            mThread = new Thread(goRegister);
                mThread.start();
	              }
	    }

	    private void onError(String msg){
	        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, -100);
	        toast.show();
	    }
	    
	    /**
	     * Brings back an existing LoginActivity with the activities above it cleared, or starts a
	     * new one; finish then closes this screen.
	     */
	    private void regSuccess(){
	        Intent intent = new Intent(this,LoginActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
	    }

	     
	    protected int recLen = 60;

	    /**
	     * Holds a weak reference, as in RegisterActivity, so a message that arrives after the
	     * activity is collected is dropped. goRegister sends MSG_REG_SUCCESS, -10,
	     * MSG_NO_CONNECTED and MSG_REG_FAILED.
	     */
	    private static class MyHandler extends Handler {

	        private final WeakReference<RegisterStep2Activity> mTarget;

	        public MyHandler(RegisterStep2Activity activity) {
	            mTarget = new WeakReference<RegisterStep2Activity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            RegisterStep2Activity target = mTarget.get();
	            if (target != null) {
	                switch (msg.what) {
	                    case G.MSG_SEND_CODE_FAILED:
	                        if (msg.obj == null) {
	                            MyDialog.showAlertDialog(target, "验证码发送失败，请稍后再试");
	                        } else {
	                            MyDialog.showAlertDialog(target, (String) msg.obj);
	                        }
	                        target.sendValidCode = true;
	                        break;
	                    case G.MSG_CHECK_CODE_SUCCESS:
	                        // codeChecked is set before startReg, so it is already true when the
	                        // POST begins.
	                        target.codeChecked = true;
	                        target.startReg();
	                        break;
	                    case G.MSG_CHECK_CODE_FAILED:
	                        MyDialog.showAlertDialog(target, "系统出错，请稍后再试");
	                        break;
	                    case G.MSG_CHECK_CODE_WRONG:
	                        Toast toast = Toast.makeText(target,"验证码输入有误",Toast.LENGTH_SHORT);
	                        toast.setGravity(Gravity.CENTER, 0, -100);
	                        toast.show();
	                        break;
	                    case G.MSG_REG_SUCCESS:
	                        // The success dialog is shown; its button (goHome) moves on to
	                        // LoginActivity and finishes this activity.
	                        MyDialog.showAlertActionDialogd(target, target.goHome,"确定","恭喜您，注册成功");
	                        break;
	                    case G.MSG_REG_FAILED:
	                        MyDialog.showAlertDialog(target, "注册失败，请稍后再试");
	                        break;
	                    // -10 carries the server's msg string from goRegister's refusal branch.
	                    case -10:
	                        MyDialog.showAlertDialog(target, (String) msg.obj);
	                        break;
	                    case G.MSG_NO_CONNECTED:
	                        MyDialog.showConNetDialog(target);
	                        break;
	                    default:
	                        break;
	                }
	            }
	        }
	    }
	
}
