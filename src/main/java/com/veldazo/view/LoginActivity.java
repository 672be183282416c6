/*
 * Shows a sign-in form, checks that the trimmed name and password are both non-empty, then posts
 * them to the login endpoint on a worker thread and passes the outcome back to the UI thread
 * through MyHandler. A successful reply is parsed by saveUserAccount into session values stored on
 * the application session: account figures, user id, session id, the encoded password and an
 * auto-login flag. The activity then returns result 1 and finishes. When the global
 * G.MSG_ISAUTO_GPW flag is 1, onCreate pre-fills the form from that session. The fields user_name
 * and password are written on the UI thread before the worker starts, and are read afterwards by
 * the worker and by saveUserAccount.
 */
package com.veldazo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.Tool;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    /**
     * 联系电话
     */
    private String service_tel;

    /**
     * 用户名
     */
    @ViewInject(R.id.input_name)
    private EditText edit_name;
    /**
     * 用户密码
     */
    @ViewInject(R.id.input_pswd)
    private EditText edit_passwd;

    /**
     * 登录按钮
     */
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    /**
     * 找回密码
     */
    @ViewInject(R.id.forgetpassword)
    private RelativeLayout btn_get_password;
    /**
     * 自动登录CheckBox
     */
    @ViewInject(R.id.checkbox_auto_login)
    private CheckBox box_auto_login;
    /**
     * 记住密码CheckBox
     */
    @ViewInject(R.id.checkbox_auto_login)
    private CheckBox box_remeb_passwd;

    /**
     * 记住密码
     */
    private boolean remeb_passwd_checked = true;


    @ViewInject(R.id.title)
    private TitleView mTitle;

    /**
     * Progress overlay, shown when a request starts and hidden by MyHandler on every message that
     * reaches a live activity.
     */
    @ViewInject(R.id.bar_show)
    private RelativeLayout login_progress;

    @ViewInject(R.id.login_input_passwd)
    private RelativeLayout login_passwd;

    @ViewInject(R.id.login_input_name)
    private RelativeLayout login_name;

    private SharedPreferences sp;

    /**
     * Set by parseUrl during onCreate; the worker posts to this address, so it must be set before
     * any login click.
     */
    private String url;

    private String app_name;

    private String user_id;

    /**
     * Holds the most recent worker; each valid login click starts a new one.
     */
    private Thread mThread;

    /**
     * Trimmed name taken at click time; loadUserAccount may also set it from the session before
     * any click.
     */
    private String user_name;

    /**
     * Trimmed plain password taken at click time; after loadUserAccount it holds the encoded
     * session value until the next click replaces it.
     */
    private String password;

    private int method;

    private void parseUrl() {
        url = "https://www.veldazo.com/api/login.html";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Binds the @ViewInject fields, so it must follow setContentView; initTitle and
        // setListener below dereference those fields.
        ViewUtils.inject(this);

        parseUrl();
        getContents();
        initTitle();
        sp = getSharedPreferences(getString(R.string.shf_guestPW),
                Context.MODE_PRIVATE);
        setListener();
        setContents();
    }

    /**
     * Hides the progress overlay at start, wires back to finish() and makes the right-hand title
     * text open registration.
     */
    private void initTitle() {
        login_progress.setVisibility(View.GONE);
        mTitle.setTitle(R.string.login_title);
        mTitle.setTitleColor();
        mTitle.hideRightButton();
        mTitle.setLeftButton(R.id.back_btn,
                new TitleView.OnLeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        finish();
                    }
                });
        mTitle.setRText(new TitleView.OnRTextClickListener() {

            @Override
            public void onClick(View text) {
                // 快速注册
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this,
                        RegisterActivity.class);
                Bundle bl = new Bundle();
                // Passes callSource 1 to RegisterActivity; the find-password path passes 2 to
                // FindPwdActivity.
                bl.putInt("callSource", 1);
                intent.putExtras(bl);
                startActivity(intent);
            }
        });
        mTitle.setRTextContent(R.string.login_register);
    }


    /**
     * Reads the app name and contact phone from resources; service_tel is what the dial listener
     * calls.
     */
    private void getContents() {
        Log.d("LoginActivity", "Initial without configuration.");
        app_name = getString(R.string.app_name);
        service_tel = getString(R.string.contact_tel);

    }

    /**
     * get the application instance of this project.
     *
     * @return
     */
    @Override
    public WZDApplication getApplicationContext() {
        // Narrowing the return type lets session calls skip a cast, but the cast throws
        // ClassCastException if the application object is not a WZDApplication.
        return ((WZDApplication) super.getApplicationContext());
    }

    /**
     * get a device id derived from the device, SIM and android ids.
     *
     * @return
     */
    private String getdecive_id() {
        final TelephonyManager tm = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null result into the text "null", so the hashCode calls below
        // cannot throw.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Secure.getString(getContentResolver(),
                Secure.ANDROID_ID);

        // The ANDROID_ID hash fills the high 64 bits; the device-id hash, shifted up 32, is OR'd
        // with the SIM-serial hash to fill the low 64.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        return deviceId;
    }


    /**
     * ACTION_DIAL only opens the dialer with service_tel filled in; the user still has to place
     * the call.
     */
    private OnClickListener dial = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse("tel:" + service_tel);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    };


    /**
     * Mirrors the checkbox into remeb_passwd_checked, which saveUserAccount stores as isAutoLogin
     * ("1" or "0").
     */
    private OnCheckedChangeListener remebPasswd = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            remeb_passwd_checked = isChecked;
        }
    };

    private OnClickListener login = new OnClickListener() {

        @Override
        public void onClick(View v) {

            String tmp_user_name = edit_name.getText().toString().trim();
            String tmp_password = edit_passwd.getText().toString().trim();

            // Name is checked before password, so only the first empty field is reported; e.g. a
            // name of three spaces trims to "" and shows the name alert.
            if (TextUtils.isEmpty(tmp_user_name)) {
                MyDialog.showAlertDialog(LoginActivity.this, "请您输入用户名！");
            } else if (TextUtils.isEmpty(tmp_password)) {
                MyDialog.showAlertDialog(LoginActivity.this, "请您输入密码！");
            } else {
                // Copied into fields before start(), so the worker thread is guaranteed to see
                // these values.
                user_name = tmp_user_name;
                password = tmp_password;
                login_progress.setVisibility(View.VISIBLE);
                mThread = new Thread(checkUserAccount);
                mThread.start();
            }
        }
    };

    private OnClickListener reg = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this,
                    RegisterActivity.class);
            Bundle bl = new Bundle();
            bl.putInt("callSource", 1);
            intent.putExtras(bl);
            startActivity(intent);
        }

    };

    /**
     * Opens FindPwdActivity with callSource 2.
     */
    private OnClickListener getPassword = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this,
                    FindPwdActivity.class);
            Bundle bl = new Bundle();
            bl.putInt("callSource", 2);
            intent.putExtras(bl);
            startActivity(intent);
        }
    };

    /**
     * 初始化参数对象
     */
    private void setContents() {
    }

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a finished
     * LoginActivity alive; messages arriving after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LoginActivity> mTarget;

        public MyHandler(LoginActivity loginActivity) {
            mTarget = new WeakReference<LoginActivity>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity target = mTarget.get();
            if (target != null) {
                // Runs before the switch, so the overlay is hidden for every message type,
                // including unmatched ones.
                target.login_progress.setVisibility(View.GONE);
                switch (msg.what) {
                    case G.MSG_LOGIN_SUCCESS:
                        String result = (String) msg.obj;
                        // The session is saved before finish(); setResult(1) tells the caller that
                        // sign-in succeeded.
                        target.saveUserAccount(result);
                        //设置登陆结果回传数据
                        target.setResult(1);
                        target.finish();
                        // Makes the next LoginActivity created pre-fill the form from the session
                        // (see setListener).
                        G.MSG_ISAUTO_GPW = 1;
                        break;
                    case G.MSG_LOGIN_FAILURE:
                        String error = (String) msg.obj;
                        // obj is null when the worker could not parse the reply, so a generic
                        // failure text is shown instead.
                        if (error == null || "".equals(error)) {
                            MyDialog.showAlertDialog(target,
                                    "登录失败，请稍后再试");
                        } else {
                            MyDialog.showAlertDialog(target, error);
                        }
                        break;
                    case G.MSG_LOGIN_NO_CONNECT:
                        MyDialog.showConNetDialog(target);
                        break;

                    case G.MSG_LOGIN_WRONG_ACCOUNT:
                        MyDialog.showAlertDialog(target,
                                "用户名或密码不正确，请重新输入");
                        break;
                    // Cases 4 and 5 match raw what values and show fixed messages.
                    case 4:
                        MyDialog.showAlertDialog(target,
                                "您的账号被屏蔽，请联系管理员！");
                        break;
                    case 5:
                        MyDialog.showAlertDialog(target,
                                "登陆手机号格式不正确！");
                        break;
                }
            }
        }

    }

    /**
     * Created during instance construction on the main thread, so the no-argument Handler binds to
     * the main Looper and handleMessage runs on the UI thread.
     */
    MyHandler myHandler = new MyHandler(this);

    /**
     * Runs off the UI thread and talks to the UI only through myHandler messages.
     */
    Runnable checkUserAccount = new Runnable() {

        @Override
        public void run() {

            Log.d("LoginActivity", "result:" + url);

            // 用户名和密码放在表单中提交，不进入查询串
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("useraccount", user_name));
            params.add(new BasicNameValuePair("password", password));

            // The result is a string; the sentinel "error_connect" means the request itself
            // failed.
            String result = MyHttpClient
                    .post(MyHttpClient.getHttpClient(LoginActivity.this), url, "", params);
            Log.d("LoginActivity", "result:" + result);
            if (result.equals("error_connect")) {
                Log.d("LoginActivity", "newwork connected failed");
                myHandler.obtainMessage(G.MSG_LOGIN_NO_CONNECT).sendToTarget();//网络异常
            } else {
                try {

                    // Any reply that is not JSON, or that lacks "code" (or "msg" when code is
                    // non-zero), throws JSONException and ends in a failure message with no obj.
                    JSONObject root = new JSONObject(result);
                    int ret_code = root.getInt("code");
                    if (ret_code == 0) {

                        // The whole raw body goes to the handler, and saveUserAccount parses it
                        // again there. For example, {"code":0,...} leads here, while
                        // {"code":2,"msg":"x"} shows the dialog text "x".
                        myHandler.obtainMessage(G.MSG_LOGIN_SUCCESS, result).sendToTarget();
                    } else {
                        Log.e("LoginActivity", "Failed To Login");
                        String msg = root.getString("msg");
                        myHandler.obtainMessage(G.MSG_LOGIN_FAILURE, msg).sendToTarget();
                    }

                } catch (JSONException e) {
                    Log.e("LoginActivity", "Failed To Parse Json Of Result:" + result);
                    myHandler.obtainMessage(G.MSG_LOGIN_FAILURE).sendToTarget();

                }
            }

        }
    };


    /**
     * Reads the first element of the "user" array and the top-level "jsessionid". Each getString
     * throws if its key is missing, so one absent field aborts before session.set and nothing is
     * stored; the activity still finishes with result 1.
     */
    private void saveUserAccount(String result) {
        try {
            if (result != null && !"".equals(result)) {
                JSONObject root = new JSONObject(result);

                Log.v("用户信息", result);
                JSONObject userRoot = root.getJSONArray("user").getJSONObject(0);
                String jSessionId = root.getString("jsessionid");
                String tokenid = userRoot.getString("userId");
                String total = userRoot.getString("total");
                String useMoney = userRoot.getString("useMoney");
                String hongbaoCount = userRoot.getString("hongbaoCount");
                String accountInvestInterestTotal = userRoot.getString("accountInvestInterestTotal");//计算之后产生的 总收益
                String realStatus = userRoot.getString("realStatus");

                Log.d("LoginActivity", "userId:" + tokenid + ",  total:" + total + ", useMoney:" + useMoney + ", hongbaoCount:" + hongbaoCount + ", accountInvestInterestTotal:" + accountInvestInterestTotal);
                HashMap<String, String> vals = new HashMap<String, String>();
                // loadUserAccount pre-fills the form only when this is "1".
                vals.put("isAutoLogin", remeb_passwd_checked ? "1" : "0");
                vals.put("name", user_name);
                // Stored through Tool.encodePassword; loadUserAccount reverses it with
                // Tool.decodePassword before showing it.
                vals.put("passWord", Tool.encodePassword(password));
                vals.put("total", total);
                vals.put("useMoney", useMoney);
                vals.put("hongbaoCount", hongbaoCount);
                vals.put("accountInvestInterestTotal", accountInvestInterestTotal);
                vals.put("realStatus", realStatus);
                vals.put("userLoginName", user_name);
                vals.put("tokenid", tokenid);
                vals.put("jSessionId", jSessionId);
                vals.put("isLogin", "1");
                //保持登陆时间
                vals.put("loginTime", Long.toString(Calendar.getInstance().getTimeInMillis() / 1000));
                getApplicationContext().getSession().set(vals);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LoginActivity", "Failed To Parse Json Of Result:" + result);
        }
    }

    /**
     * Does nothing unless the session's isAutoLogin is "1"; each field is filled only when its
     * stored value is non-empty, so missing values leave the inputs blank.
     */
    private void loadUserAccount() {

        boolean isAutoLogin = "1".equals(getApplicationContext()
                .getSession().get("isAutoLogin"));
        if (isAutoLogin) {
            user_name = getApplicationContext().getSession().get("name");
            password = getApplicationContext().getSession().get("passWord");
            if (!TextUtils.isEmpty(user_name)) {
                edit_name.setText(user_name);
            }
            if (!TextUtils.isEmpty(password)) {
                edit_passwd.setText(Tool.decodePassword(password));
            }

        }

    }

    private void setListener() {
        // The flag is set to 1 by MyHandler after a successful login, so pre-filling happens only
        // after a sign-in has already succeeded in this process.
        if (G.MSG_ISAUTO_GPW == 1) {
            loadUserAccount();
        }

        btn_login.setOnClickListener(login);
        btn_get_password.setOnClickListener(getPassword);
        box_remeb_passwd.setOnCheckedChangeListener(remebPasswd);
    }

    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, removes the
        // activities above it and reuses that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
