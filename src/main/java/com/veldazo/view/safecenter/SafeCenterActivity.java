/*
 * Shows the account security screen: the login name, the real name and the bank card taken from
 * user-info JSON, plus entries for real-name registration, bank-card binding, gesture-password
 * management, password change and logout. The user-info JSON comes either from the launching
 * Intent or from GetUserInfoTask, and parseUserInfo writes it into the views and the session.
 * Background tasks that call the server report some outcomes through MyHandler, which turns
 * message codes into dialogs. The data is fetched again in onResume when the session is logged in,
 * and after any activity result.
 */
package com.veldazo.view.safecenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.StringHelper;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.FindPwdActivity;
import com.veldazo.view.HtmlActivity;
import com.veldazo.view.ManageGestureActivity;
import com.veldazo.view.common.dialog.SimpleDialog;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.veldazo.global.G;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeCenterActivity extends BaseActivity {

	/**
	 * 账号状态报错
	 */
	private final static int ACCOUNT_STATUS = -5;

	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.userrealname)
	private TextView realnameT;

	/**
	 * Holds the bank card text from parseUserInfo, or a fixed text when no card is bound.
	 */
	@ViewInject(R.id.userbankinfo)
	private TextView userbankinfo;

	/**
	 * Holds the session login name, passed through StringHelper.strReplace only when it is all
	 * digits.
	 */
	@ViewInject(R.id.userid)
	private TextView tvUserId;

	/**
	 * Last values read by parseUserInfo; they stay empty until the matching keys appear.
	 */
	private String realname = "";
	private String bankinfo = "";

	private String userphone = "";

	/**
	 * Logout confirmation dialog; it is kept so that loginOut can cancel it.
	 */
	private AlertDialog dlg;

	private SharedPreferences sp;

	/**
	 * MyHandler cancels this dialog before handling any message, but only when it is not null.
	 */
	private AlertDialog loadDlg;

	private static final Integer REALNAME_REQUEST_CODE = 101;
	private static final Integer BANK_REQUEST_CODE = 102;

	/**
	 * Raw user-info JSON, from the Intent extra "userInfoResult" or from GetUserInfoTask, and read
	 * by parseUserInfo.
	 */
	private String userInfoResult;


	/**
	 * Filled from the session in findViews, together with realStatus and realTypeId.
	 */
	private String tokenId;

	private String realStatus;

	private String realTypeId;

	private String trustUsrCustId;

	private String trustTrxId;

	private String auditStat;

	/**
	 * The handler is static and holds a WeakReference, so queued messages do not keep the activity
	 * alive. Once the activity has been collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<SafeCenterActivity> mTarget;

		public MyHandler(SafeCenterActivity safeCenterActivity) {
			mTarget = new WeakReference<SafeCenterActivity>(safeCenterActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SafeCenterActivity target = mTarget.get();
			if(target != null) {
				// Every message closes the loading dialog first, including codes that fall to
				// default.
				if (target.loadDlg != null) {
					target.loadDlg.cancel();
				}
				switch (msg.what) {
					// msg.obj carries the server's "msg" string, which bankBound sends when the
					// code is -1.
					case ACCOUNT_STATUS:
						MyDialog.showAlertDialog(target, (String)msg.obj);
						break;
					// msg.obj must be JSON text, which is handed to setContents.
					case 0:
						target.setContents(msg.obj.toString());
						break;
					case 1:
						MyDialog.showAlertDialog(target, "获取数据失败");
						break;
					case 2:
						MyDialog.showAlertDialog(target, "没有用户信息");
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

	private MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safe_center);
		sp = getSharedPreferences(getString(R.string.shf_guestPW), MODE_PRIVATE);
		// Fills the @ViewInject fields and binds @OnClick. It must run before initTitle and
		// findViews, which use mTitle and tvUserId.
		ViewUtils.inject(this);
		initTitle();
		findViews();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Refreshes only when the session flag is "1". After onCreate, this can run a second fetch
		// next to the one findViews may start.
		String isLogin = getApplicationContext().getSession().get("isLogin");
		if(isLogin != null && isLogin.equals("1")){
			new GetUserInfoTask().execute();
		}
	}

	/**
	 * xUtils sends clicks from these five views here once ViewUtils.inject has run.
	 */
	@OnClick({ R.id.user_realnamerg, R.id.user_bankbound,
			R.id.user_turnonoffgpwd, R.id.user_changepwd,
		R.id.btn_outlogin })
	private void allonclick(View view) {
		switch (view.getId()) {
			case R.id.user_realnamerg:// 实名登记
				realName_reg();
				break;

			case R.id.user_bankbound:// 银行卡绑定
				bankBound();
				break;

			case R.id.user_turnonoffgpwd:// 开启关闭手势密码
				Intent intent = new Intent(this, ManageGestureActivity.class);
				startActivity(intent);
				break;

			case R.id.user_changepwd: {// 修改密码
				intent = new Intent();
				intent.setClass(this, FindPwdActivity.class);
				Bundle bl = new Bundle();
				// FindPwdActivity is opened with the extra callSource set to 2.
				bl.putInt("callSource", 2);
				intent.putExtras(bl);
				startActivity(intent);
				break;
			}
			case R.id.btn_outlogin://退出登录
				dlg = MyDialog.showExitDialog(this, loginOut);
				break;
			default:
				break;
		}
	}

	/**
	 * 实名登记
	 */
	private void realName_reg(){
		// Posts the session id, the login name, the password and the app source on the app's
		// service executor. A reply holding "url" opens HtmlActivity on that page.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... arg0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("jsessionId",getApplicationContext().getSessionId()));
				params.add(new BasicNameValuePair("logined_user", getApplicationContext().getSession().get("name")));
				params.add(new BasicNameValuePair("logined_password", getApplicationContext().getSession().get("passWord")));
				params.add(new BasicNameValuePair("appSource", "Android"));
				String surl = "https://www.lending-app.example/myhome/setTrust.html";
				String result = MyHttpClient.post(MyHttpClient.getHttpClient(SafeCenterActivity.this),
						surl, "", params);
				Log.d("safe_result", result);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// "error_connect" is MyHttpClient's no-connection result, and it is sent through
				// the handler to show the network dialog.
				if(result.equals("error_connect")){
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				}else{
					try {
						JSONObject root = new JSONObject(result);
						String url = root.getString("url");
						Intent intent = new Intent();
						intent.setClass(SafeCenterActivity.this, HtmlActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "实名认证");
						startActivity(intent);
					} catch (JSONException e) {
						Log.e("AboutUsActivity", "Failed To Parse Json Of Result:" + result);
						// Code -1 has no case in MyHandler, so the message only closes loadDlg.
						myHandler.obtainMessage(-1).sendToTarget();
					}
				}
			}
		}.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(), (Void)null);
	}

	/**
	 * Turns the logout reply into one of the tokens "success", "failed", "error" or
	 * "error_connect".
	 */
	private class LoginOutTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				String url = "https://www.lending-app.example/api/exit.html";
				result = MyHttpClient.get(MyHttpClient.getHttpClient(SafeCenterActivity.this), 
					url, getApplicationContext().getSessionId());
				if(result.equals("error_connect")){
					Log.d("SelfCenterFragment", "New Work Conneted Failed");
					result = "error_connect";
				}else if (result.equals("{}")) {
					result = "success";
				} else {
					JSONObject root = new JSONObject(result);
					if((root.getString("redirect") == null)||("".equals(root.getString("redirect")))){
						Log.d("SelfCenterFragment", "Failed To Login Out");
						result = "failed";
					}else{
						Log.d("SelfCenterFragment", "Succeed To Login Out:" + result);
						result = "success";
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
				// Every result except "error_connect", including "failed" and "error", leads to
				// MainActivity. CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and
				// removes the activities above it.
				if(result.equals("error_connect")){
					MyDialog.showConNetDialog(SafeCenterActivity.this);
				}else{
					Intent intent = new Intent(SafeCenterActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the local login flag and password, and turns off gpw_flag right away, without waiting
	 * for the server's reply.
	 */
	private View.OnClickListener loginOut = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dlg != null) {
				dlg.cancel();
			}
			new LoginOutTask().execute();
			getApplicationContext().getSession().set("isLogin","0");
			getApplicationContext().getSession().set("passWord","");
			// Opens the same preferences file as onCreate; commit writes it synchronously.
			sp = getSharedPreferences(getString(R.string.shf_guestPW), MODE_PRIVATE);
			sp.edit().putBoolean("gpw_flag", false).commit();
		}
	};

	/**
	 * Shows an error dialog whose button closes both the dialog and the activity.
	 */
	private void alertAndExit(String msg) {
		SimpleDialog.alert(this, "错误", msg, "返回", new SimpleDialog.OnOkClickListener() {
			@Override
			public void onClick(AlertDialog dlg) {
				dlg.cancel();
				finish();
			}
		});
	}

	/**
	 * Writes realname and account unchanged, each only if its key is present.
	 */
	protected void setAccountInfo(JSONObject data) throws JSONException {
		if (data.has("realname")) {
			realnameT.setText(data.getString("realname"));
		}
		if (data.has("account")) {
			userbankinfo.setText(data.getString("account"));
		}
	}

	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The request code and result code are ignored, so any returning result starts a refresh.
		GetUserInfoTask task = new GetUserInfoTask();
		task.execute();
	}
	private class GetUserInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				String url = "https://www.lending-app.example/api/center.html";
				result = MyHttpClient.get(MyHttpClient.getHttpClient(SafeCenterActivity.this), 
					url, getApplicationContext().getSessionId());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SelfCenterFragment", "Failed To Get User Info");
				result = "error";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result.equals("error_connect")){
					MyDialog.showConNetDialog(SafeCenterActivity.this);
				} else if (result.equals("failed") || result.equals("error") || result.equals("notlogin")) {
				} else {
					Log.d("SelfCenterFragment", "execute result:" + result);
					userInfoResult = result;
					parseUserInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the first element of "dalist". An empty array throws JSONException, so neither
	 * the views nor the session change.
	 */
	private void parseUserInfo(){
		try {
			JSONObject root = new JSONObject(userInfoResult);
			if (root.has("dalist")) {
				JSONArray dalist = root.getJSONArray("dalist");
				JSONObject dataRoot = dalist.getJSONObject(0);
				HashMap<String, String> vals = new HashMap<String, String>();
				if (dataRoot.has("realname")) {
					realname = dataRoot.getString("realname");
					realnameT.setText(realname);
					vals.put("userRealName", realname);
					// "1" is stored whenever the key exists, even if the name is empty.
					vals.put("realStatus", "1");
				}
				if (dataRoot.has("account")) {
					bankinfo = dataRoot.getString("account");
					if((bankinfo == null) || ("".equals(bankinfo))){
						userbankinfo.setText("未绑定银行卡");
					}else{
						vals.put("bankNo", bankinfo);
						// Calls strReplace with 3 and length minus 4; for a 16-digit number, that
						// is 3 and 12.
						userbankinfo.setText(StringHelper.strReplace(bankinfo, 3, bankinfo.length() - 4));
					}
				}else{
					userbankinfo.setText("未绑定银行卡");
				}
				// Only the keys found above are written, so other session values stay as they
				// were.
				getApplicationContext().getSession().set(vals);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void findViews() {
		userphone = getApplicationContext().getSession().get("userLoginName");
		realStatus = getApplicationContext().getSession().get("realStatus");
		realTypeId = getApplicationContext().getSession().get("typeId");
		tokenId = getApplicationContext().getSession().get("tokenid");
		// A digit-only login name goes through strReplace with 3 and length minus 4; for 11
		// digits, that is 3 and 7.
		if(isNumeric(userphone)){
			tvUserId.setText(StringHelper.strReplace(userphone, 3,
					userphone.length() - 4));
		}else{
			tvUserId.setText(userphone);
		}

		// Lets a caller that already has the user-info JSON skip the network fetch.
		userInfoResult = getIntent().getStringExtra("userInfoResult");
		if((userInfoResult == null) || "".equals(userInfoResult) ){
			GetUserInfoTask task = new GetUserInfoTask();
			task.execute();
		}else{
			parseUserInfo();
		}
	}

	/**
	 * Scans from the last character backwards and returns true once the index drops below 0, so an
	 * empty string gives true. It returns false at the first non-digit, and Character.isDigit also
	 * accepts non-ASCII digits.
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		do{
			if (--i < 0) {
				return true;
			}
		} while (Character.isDigit(str.charAt(i)));
		return false;
	}

	private void initTitle() {
		mTitle.setTitle(R.string.sc_safecenter);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	/**
	 * Parses the result and then its "account" string as nested JSON, but only logs the outcome;
	 * no view changes.
	 */
	private void setContents(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			JSONObject data = new JSONObject(ret.getString("account"));
			Log.d("safeCenterActivity", "Parse User Info Success");
		} catch (JSONException e) {
			Log.e("LoginActivity", "Failed To Parse Json Of Result: " + result);
		}
	}

	private void bankBound() {
		// Sends only appSource as a form field, with the session id passed as MyHttpClient.post's
		// third argument.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String surl = "https://www.lending-app.example/myhome/bind.html";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appSource", "Android"));
				String result = MyHttpClient.post(MyHttpClient.getHttpClient(SafeCenterActivity.this),
						surl, getApplicationContext().getSessionId(), params);
				Log.d("LoginActivity", "result:" + result);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result.equals("error_connect")){
					Log.d("BankBoundActivity", "newwork connected failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				}else{
					try {
						JSONObject root = new JSONObject(result);
						int retCode = root.getInt("code");
						// Code 0 opens the returned url in HtmlActivity, and -1 shows the server's
						// msg through ACCOUNT_STATUS; any other code does nothing.
						if(retCode == 0){
							String url = root.getString("url");
							Intent intent = new Intent();
							intent.setClass(SafeCenterActivity.this, HtmlActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", "银行卡绑定");
							startActivity(intent);
						} else if (retCode == -1) {
							myHandler.obtainMessage(ACCOUNT_STATUS, root.getString("msg")).sendToTarget();
						}
					} catch (JSONException e) {
						Log.e("BankBoundActivity", "Failed To Parse Json Of Result:" + result);
						// Code -7 has no case in MyHandler, so only loadDlg is closed.
						myHandler.obtainMessage(-7).sendToTarget();
					}
				}
			}
		}.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(), (Void)null);
	}

}
