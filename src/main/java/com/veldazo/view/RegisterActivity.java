/*
 * First step of a two-step phone sign-up: the user enters a phone number, asks for an SMS code,
 * then submits that code for checking before step two opens. Clicks reach clickevent, which calls
 * getValidcode or register, and each starts a worker thread running getCode or checkCode. Those
 * threads do an HTTP GET and post their outcome to myHandler, which updates the screen on the main
 * thread. sendValidCode is the shared gate for the resend button: it is cleared when a request
 * starts and while a countdown runs, and set again on failure or when the 60-second countdown
 * ends. A verified code is handed to RegisterStep2Activity in the intent extras.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.veldazo.global.G;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TitleView mTitle;

    @ViewInject(R.id.input_tel)
    private EditText input_tel;

    @ViewInject(R.id.input_validcode)
    private EditText input_validcode;

    @ViewInject(R.id.go_reg)
    private TextView go_reg;

    @ViewInject(R.id.get_validcode)
    private TextView get_validcode;

    @ViewInject(R.id.rl_get_validcode)
    private RelativeLayout rl_get_validcode;

    /**
     * Phone number trimmed from input_tel in getValidcode or register, always set before the
     * worker thread starts, so the runnables read the value of the latest click.
     */
    private String tel;
    private String password;
    private String passwordAgain;
    private String regUrl;

    private String getCodeUrl;
    private String checkCodeUrl;
    /**
     * Trimmed code from input_validcode, set in register just before checkCode starts; register
     * only lets exactly six characters through.
     */
    private String validcode;

    /**
     * Holds the most recent worker thread; each request replaces it and nothing joins or
     * interrupts it.
     */
    private Thread mThread;
    /**
     * Countdown timer, null while no countdown runs: resetGet creates it, the tick handler nulls
     * it at zero, and onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Built on the main thread along with the activity, so it is bound to the main looper and the
     * worker runnables can post to it.
     */
    MyHandler myHandler = new MyHandler(this);

    /**
     * Gate checked by getValidcode: true lets a code request start. It goes false when a request
     * starts and stays false through the countdown; a failed send, a lost connection or the end of
     * the countdown set it back to true.
     */
    private boolean sendValidCode = true;
    private boolean codeChecked = false;

    /**
     * Runs on a worker thread and reports only through myHandler, which touches views on the main
     * thread. The message codes are: MSG_SEND_CODE_SUCCESS for code sent (starts the countdown),
     * MSG_SEND_CODE_FAILED for refused or unparseable with an optional server "msg", and
     * MSG_NO_CONNECTED for no connection.
     */
    Runnable getCode = new Runnable() {
        @Override
        public void run() {
            // Starts empty so the catch block has something to log when the request itself throws.
            String result = "";
            try {
                // type=1 is sent for this request and type=2 by checkCode; the phone is
                // URL-encoded so characters such as '+' survive in the query string.
                String url = getCodeUrl + "?type=1&Phone=" + URLEncoder.encode(tel, "UTF-8");
                result = MyHttpClient.get(MyHttpClient.getHttpClient(RegisterActivity.this), url, getApplicationContext().getSessionId());
                // A connection failure comes back as the literal string error_connect rather than
                // an exception; any other text is parsed as JSON.
                if (result.equals("error_connect")) {
                    Log.d("RegisterActivity", "New Work Conneted Failed");
                    myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
                    // The button is re-enabled here directly, because the MSG_NO_CONNECTED handler case does
                    // not reset sendValidCode.
                    sendValidCode = true;
                } else {
                    JSONObject root = new JSONObject(result);
                    // Success needs a code field equal to 0; a missing code or any other value
                    // takes the failure branch.
                    if (root.has("code") && root.getInt("code") == 0) {
                        Log.d("RegisterActivity", "Succeed To Send Code:" + result);
                        myHandler.obtainMessage(G.MSG_SEND_CODE_SUCCESS).sendToTarget();
                    } else {
                        Log.d("RegisterActivity", "Failed To Send Code:" + result);
                        if (root.has("msg")) myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED, root.getString("msg")).sendToTarget();
                        else myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
                    }
                }
            } catch (Exception e) {
                // Any exception, including a body that is not JSON, becomes MSG_SEND_CODE_FAILED with no
                // text, which also re-enables the button.
                e.printStackTrace();
                Log.e("WithdrawActivity", "Failed To Send Code:" + result);
                myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
            }
        }
    };

    /**
     * Verifies the code for tel. On code 0 it starts RegisterStep2Activity with the extras "phone"
     * and "vcode", the keys step two reads in getContents. Failures reuse the MSG_SEND_CODE_FAILED and
     * MSG_NO_CONNECTED paths.
     */
    Runnable checkCode = new Runnable() {
        @Override
        public void run() {
            String result = "";
            try {
                // Both the phone and the code are URL-encoded before they are added to the query
                // string.
                String url = checkCodeUrl + "?type=2&Phone=" + URLEncoder.encode(tel, "UTF-8")
                        + "&VerificationCode=" + URLEncoder.encode(validcode, "UTF-8");
                result = MyHttpClient.get(MyHttpClient.getHttpClient(RegisterActivity.this), url, getApplicationContext().getSessionId());
                if (result.equals("error_connect")) {
                    Log.d("RegisterActivity", "New Work Conneted Failed");
                    myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
                    // Reset here for the same reason as in getCode.
                    sendValidCode = true;
                } else {
                    JSONObject root = new JSONObject(result);
                    if (root.has("code") && root.getInt("code") == 0) {
                        Log.d("RegisterActivity", "Succeed To Send Code:" + result);
                        // This activity is not finished, so pressing back in step two returns here
                        // with the countdown state kept.
                        Intent intent = new Intent(RegisterActivity.this,RegisterStep2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vcode", validcode);
                        bundle.putString("phone", tel);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Log.d("RegisterActivity", "Failed To Send Code:" + result);
                        if (root.has("msg")) myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED, root.getString("msg")).sendToTarget();
                        else myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("WithdrawActivity", "Failed To Send Code:" + result);
                myHandler.obtainMessage(G.MSG_SEND_CODE_FAILED).sendToTarget();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        parseUrl();
        getContents();
        findViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further tick messages once the activity is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sets the fixed endpoint URLs; getCode and checkCode read the first two.
     */
    private void parseUrl() {
        getCodeUrl = "https://www.loan-platform.example//api/GetVerificationCode.html";
        checkCodeUrl = "https://www.loan-platform.example/api/VerificationCode.html";
        regUrl = "https://www.loan-platform.example/api/register.html";

    }

    private void findViews() {
        initTitle();
    }

    /**
     * The back button only finishes this activity, and any running timer is then cancelled in
     * onDestroy.
     */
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

    }

    /**
     * xUtils binds this method to both views by id. The code request is triggered by the
     * surrounding RelativeLayout rl_get_validcode, not by the get_validcode text view inside it.
     */
    @OnClick({R.id.go_reg, R.id.rl_get_validcode})
    private void clickevent(View view) {
        switch (view.getId()) {
            case R.id.go_reg:
                register();
                break;
            case R.id.rl_get_validcode:
                getValidcode();
                break;
            default:
                break;
        }
    }

    /**
     * Seconds still to show on the resend label; the tick handler counts it down and puts it back
     * to 60 when it reaches zero.
     */
    protected int recLen = 60;
    // Counts the resend button down once per second, then re-enables it
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Each tick shows the value, then decrements it, so the label reads 60, 59,
                    // ... 1. On the tick that shows 1, recLen becomes 0, and the countdown is torn
                    // down and setGet restores the button, after 60 ticks in all.
                    get_validcode.setText(recLen + "秒后重发");
                    recLen--;
                    if (recLen == 0) {
                        recLen = 60;
                        timer.cancel();
                        timer.purge();
                        // Nulling the timer tells resetGet and onDestroy that no countdown is
                        // running.
                        timer = null;
                        setGet();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends a countdown: it reopens the gate for getValidcode, puts back the request label and
     * moves focus to the code field.
     */
    private void setGet(){
        sendValidCode = true;
        get_validcode.setText("获取验证码");
        input_validcode.requestFocus();
    }

    /**
     * Called from MyHandler on MSG_SEND_CODE_SUCCESS on the main thread, so it runs on the same
     * thread as the tick handler. sendValidCode stays false until the countdown ends.
     */
    private void resetGet(){
        sendValidCode = false;
        // A countdown still running (a failed check allows a new code) stops; the new one
        // starts at 60
        if (timer != null) {
            timer.cancel();
            recLen = 60;
        }
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);

        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A delay of 0 makes the first tick show 60 at once, and another tick follows every 1000
        // ms.
        timer.schedule(task, 0, 1000);
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; a message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<RegisterActivity> mTarget;

        public MyHandler(RegisterActivity activity) {
            mTarget = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterActivity target = mTarget.get();
            if (target != null) {
                switch (msg.what) {
                    case G.MSG_SEND_CODE_SUCCESS:
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the button free.
                        target.resetGet();
                        Toast toast = Toast.makeText(target,"验证码已发送",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        toast.show();
                        break;
                    case G.MSG_SEND_CODE_FAILED:
                        if (msg.obj == null) {
                            MyDialog.showAlertDialog(target, "验证码发送失败，请稍后再试");
                        } else {
                            MyDialog.showAlertDialog(target, (String) msg.obj);
                        }
                        // Reopening the gate lets the user request a code again right after the
                        // alert.
                        target.sendValidCode = true;
                        break;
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

    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity and drops the
        // activities above it, rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order: empty phone, then empty code, then length. Only a six-character code
     * starts checkCode, so "12345" stops with a toast. sendValidCode is not consulted here, so a
     * check can run during a countdown.
     */
    private void register() {
        tel = input_tel.getText().toString().trim();
        validcode = input_validcode.getText().toString().trim();
        if (tel == null || "".equals(tel.trim())) {
            onError("手机号不能为空");
        } else {
            if (validcode == null || "".equals(validcode.trim())) {
                onError("验证码不能为空");
            } else {
                if(validcode.length() !=6){
                    onError("请输入正确的验证码");
                }else{
                    mThread = new Thread(checkCode);
                    mThread.start();
                }
            }
        }
    }

    private void onError(String msg){
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.show();
    }


    public void getValidcode(){
        // While the gate is closed, because a request is in flight or a countdown is running, the
        // click is only logged.
        if(!sendValidCode){
            Log.d("RegisterActivity","can not reg");
        }else{
            if(input_tel.getText() == null || "".equals(input_tel.getText().toString().trim())){
                MyDialog.showAlertDialog(this, "请先输入手机号码");
            }else{
                tel = input_tel.getText().toString().trim();
                // The gate is closed before the thread starts, so a second tap during the request
                // is ignored.
                sendValidCode = false;
                mThread = new Thread(getCode);
                mThread.start();
            }
        }
    }


}
