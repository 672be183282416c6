/*
 * An Android screen for withdrawing account money. onCreate reads the available balance and a
 * free-cash amount from the launching intent, injects the views, and wires the title bar and the
 * submit button. Each onResume shows the balance and starts a background thread that posts to the
 * server; a code of 0 replaces free_cash, while a code of -1 is passed to the handler, which shows
 * a dialog leading to the safe center. Submitting checks the amount against the balance, asks for
 * confirmation, then hands the request to HtmlPostActivity and closes this screen.
 */
package com.veldazo.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.safecenter.SafeCenterActivity;
import com.veldazo.view.selfcenter.WithDrawListActivity;
import com.veldazo.global.G;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class WithdrawActivity extends BaseActivity {
	/**
	 * Filled by ViewUtils.inject in onCreate, so these views are null before that call.
	 */
	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.withdraw_money_txt)
	private EditText withdraw_money;
	@ViewInject(R.id.withdraw_btn)
	private Button withdraw_submit;
	
	@ViewInject(R.id.wd_yue_value)
	private TextView balanceview;
	
	private AlertDialog dlg;//对话框
	private static final int ALERT_BOUNDBANK = -3;
	private static final int ALERT_REALNAME = -5;
	/**
	 * setListener attaches the submit listener only while this is false, then sets it to true.
	 */
	private boolean isbuttonPressed = false;//判断是否按下了按钮
	
	private Thread mThread;
	private String getbank_url;
	private String withdraw_fee_url;
	private String bank_name;
	private double free_cash;
	/**
	 * Comes from the intent extra, or 0 if it is missing. It is unboxed when compared with the
	 * entered amount.
	 */
	private Double availbalance;
	/**
	 * Holds the trimmed text from the most recent submit click. Later request strings read it, so
	 * it must be set before the confirm step runs.
	 */
	private String money;
	private String password;
	
	
	/**
	 * Created on the thread that builds the activity, which is the main thread. handleMessage
	 * therefore runs where dialogs may be shown, even though the runnables send from a worker
	 * thread.
	 */
	MyHandler myHandler = new MyHandler(this);

	/**
	 * Static, with only a weak reference, so queued messages do not keep a finished activity
	 * alive. If the activity has been collected, the check at handleMessage drops the message.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WithdrawActivity> mTarget;
		
		public MyHandler(WithdrawActivity context){
			this.mTarget = new WeakReference<WithdrawActivity>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WithdrawActivity target = mTarget.get();
			if(target != null){
				// Only what == -1 acts: obj is shown as the dialog text, and its button runs
				// gotoSafeCenter. Every other code, such as -2, falls to default and does nothing.
				switch (msg.what) {				
				case -1:
					MyDialog.showAlertActionDialog(target ,target.gotoSafeCenter,"确定",(String) msg.obj);
					break;
				
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// With a missing extra the balance is 0, so every positive amount fails the balance check.
		availbalance = intent.getDoubleExtra("availbalance",0);
		free_cash = intent.getDoubleExtra("free_cash",0);

		findViews();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// String concatenation of the Double, so a balance of 100.5 shows as "100.5元".
		balanceview.setText(availbalance+"元");
		// A new thread is started on each resume, so returning to the screen fetches free_cash
		// again.
		mThread = new Thread(withDrawConfirm);
		mThread.start();
	}
	
	
	private void findViews() {
		initTitle();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.withdraw_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.hideRightButton();
		mTitle.setRTextContent(R.string.withdraw_record);
		mTitle.setRTextColor(getResources().getColor(R.color.theme_orange));
		mTitle.setRText(new TitleView.OnRTextClickListener() {
			
			@Override
			public void onClick(View text) {
				Intent intent = new Intent(WithdrawActivity.this,WithDrawListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setListener() {
		if(!isbuttonPressed){
			isbuttonPressed = true;
			withdraw_submit.setOnClickListener(goto_withdraw);
		}
	}
	
	/**
	 * Opens the safe center and finishes this screen, so pressing back does not return here.
	 */
	private View.OnClickListener gotoSafeCenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WithdrawActivity.this,SafeCenterActivity.class);
			startActivity(intent);
			finish();
		}
	}; 
	
	private  View.OnClickListener goto_withdraw = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			money = withdraw_money.getText().toString().trim();
			double m;
			try {
				// Empty or non-numeric input, such as "abc", becomes 0. It is then rejected with
				// the same message as a negative amount.
				m = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				m = 0;
			}
			if(m<=0){
				MyDialog.showAlertDialog(WithdrawActivity.this, "提现金额有误，请重新输入");
				return;
			}
			// With a balance of 100, an input of 100 gives 0, which is not greater than 0, so the
			// confirm dialog opens; an input of 100.01 is reported as insufficient.
			if(m - availbalance > 0){
				MyDialog.showAlertDialog(WithdrawActivity.this, "余额不足，请重新输入金额");
			}else{
				// The dialog's confirm action runs the withdraw listener with the money value
				// already stored.
				dlg = MyDialog.showConfirmDialog(WithdrawActivity.this, withdraw, "本次提现金额："+money);
			}
		}
	};

	private View.OnClickListener withdraw = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The withdrawal is sent as extras to HtmlPostActivity. For money "50" and free_cash
			// 20.0 the param ends with "&tmoney=50&bankid=1&freeCash=20.0"; bankid is always 1.
			Intent intent = new Intent(WithdrawActivity.this,HtmlPostActivity.class);
			intent.putExtra("title", "提现");
			intent.putExtra("param", "userId="+getApplicationContext().getSession().get("tokenid")
					+"&appSource=Android&tmoney="+money+"&bankid=1&freeCash="+free_cash);
			intent.putExtra("url", "https://www.loanplatform.example/trust/withdraw_post.html");
			startActivity(intent);
			// Finishing here means back from the web screen skips this form.
			finish();
		}
	};
	Runnable getBankInfo = new Runnable() {
		
		@Override
		public void run() {
			String result = "";
			try {
				String url = getbank_url;
				Log.v("银行卡URL",url);
				result = MyHttpClient.get(MyHttpClient.getHttpClient(WithdrawActivity.this),url,getApplicationContext().getSessionId());
				if(result.equals("error_connect")){
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				}else{
					JSONObject root = new JSONObject(result);
					if(root.getInt("code") == 0){
						Log.d("WithdrawActivity", "Succeed To Get User Bank Info:"+result);
						myHandler.obtainMessage(0,result).sendToTarget();
					}else if(root.getInt("code") == 1001){
						Log.d("WithdrawActivity", "no bank");
						myHandler.obtainMessage(G.MSG_NO_BANK).sendToTarget();
					}else if(root.getInt("code") == -1){
						Log.d("WithdrawActivity", "Not Login");
						myHandler.obtainMessage(G.MSG_NOT_LOGIN).sendToTarget();
					}else if(root.getInt("code") == ALERT_BOUNDBANK){
						Log.d("WithdrawActivity", "Not Certificated");
						myHandler.obtainMessage(G.MSG_NOT_CERTIFICATED).sendToTarget();
					}else{
						Log.e("WithdrawActivity", "Failed To Get User Bank Info:"+result);
						myHandler.obtainMessage(6).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Get User Bank Info:"+result);
				myHandler.obtainMessage(1).sendToTarget();
			}
		}
	}; 
	
	Runnable getFee = new Runnable() {
		
		@Override
		public void run() {
			try {
				String url = withdraw_fee_url+"?money="+money;
				String result = MyHttpClient.get(MyHttpClient.getHttpClient(WithdrawActivity.this),url,getApplicationContext().getSessionId());
				Log.d("WithdrawActivity", "Get Withdraw Fee Result:"+result);
				if(result.equals("error_connect")){
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				}else{
					JSONObject root = new JSONObject(result);
					if(root.has("msg") && root.getString("msg").equalsIgnoreCase("success")){
						Log.d("WithdrawActivity", "Succeed To Get Withdraw Fee");
						myHandler.obtainMessage(G.MSG_WITHDRAW_FEE_SUCCESS, result).sendToTarget();
					}else{
						Log.e("WithdrawActivity", "Failed To Get Withdraw Fee");
						myHandler.obtainMessage(G.MSG_WITHDRAW_FEE_FAILURE).sendToTarget();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Get Withdraw Fee");
				myHandler.obtainMessage(G.MSG_WITHDRAW_FEE_FAILURE).sendToTarget();
			}
		}
	};
	
	Runnable sendWithdraw = new Runnable() {
		
		@Override
		public void run() {
			String result = "";
			try{
				String username = getApplicationContext().getSession().get("userLoginName");
				String tokenid = getApplicationContext().getSession().get("tokenid");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userLoginName", username));
				params.add(new BasicNameValuePair("tokenid", tokenid));
				params.add(new BasicNameValuePair("Money", money));
				params.add(new BasicNameValuePair("Pwd", password));
				String url = "https://www.loanplatform.example/trust/withdraw_post.html";
				result = MyHttpClient.post(MyHttpClient.getHttpClient(WithdrawActivity.this),url,getApplicationContext().getSessionId(),params);
				Log.d("WithdrawActivity","result:"+result);
				if(result.equals("error_connect")){
					Log.d("WithdrawActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				}else{
					JSONObject root = new JSONObject(result);
					myHandler.obtainMessage(G.MSG_WITHDRAW_SUCCESS,root.get("msg")).sendToTarget();
				}	
				isbuttonPressed = false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("WithdrawActivity", "Failed To Send WithDraw Info:"+result);
				myHandler.obtainMessage(-1).sendToTarget();
			}
		}
	};
	
	/**
	 * Runs on the thread started in onResume. It asks the server for withdraw status, then updates
	 * free_cash or reports through myHandler.
	 */
	private Runnable withDrawConfirm = new Runnable() {
		
		@Override
		public void run() {
			String result = "";
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appSource", "Android"));
				// The body holds only appSource=Android, and the session id argument is an empty
				// string.
				result = MyHttpClient.post(MyHttpClient.getHttpClient(WithdrawActivity.this), "https://www.loanplatform.example/myhome/withdraw.html", "", params);
				Log.d("RechargeActivity","result:"+result);
				// The sentinel string is checked before JSON parsing. It maps to what -2, which
				// the handler ignores.
				if(result.equals("error_connect")){
					Log.d("RechargeActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(-2).sendToTarget();
				}else{
					JSONObject root = new JSONObject(result);
					if(root.has("code")){
						if(!"".equals(root.getInt("code"))){
							int code = root.getInt("code");
							// Code -1 sends the server's msg text to the handler for display. Code
							// 0 overwrites the intent's free_cash with freeCash, which the later
							// param string then uses. Any other code changes nothing.
							if(code == -1){
								myHandler.obtainMessage(-1,root.getString("msg")).sendToTarget();
							}else if(code == 0){
								free_cash = root.getDouble("freeCash");
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a JSON parse error or a missing key, sends what -1 with
				// no obj.
				e.printStackTrace();
				Log.e("RechargeActivity", "Failed To Get Order Info:"+result);
				myHandler.obtainMessage(-1).sendToTarget();
			}
		}
	};

}
