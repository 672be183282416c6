/*
 * A screen that takes a recharge amount and passes it to a web payment page. onCreate injects the
 * views and wires the submit button and the title bar. onResume shows the cached "useMoney"
 * balance and starts a thread running getAccountStatus. That thread reports missing bank-card or
 * real-name setup to MyHandler, which shows dialogs on the main thread. Submitting calls
 * getOrderInfo, which opens HtmlPostActivity with form parameters and closes this screen.
 * isbuttonPressed stops a second submit until the current attempt is handled.
 */
package com.veldazo.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.service.GetUserInfoService;
import com.veldazo.service.GetUserInfoService.Response;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.safecenter.SafeCenterActivity;
import com.veldazo.view.selfcenter.RechargeListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wangyin.payments.PayInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

	private TextView banknoview;
	@ViewInject(R.id.recharge_money_txt)
	private EditText rechargemoney;
	@ViewInject(R.id.last_money_txt)
	private TextView balanceview;
	@ViewInject(R.id.recharge_money_btn)
	private Button recharge_submit;
	private Thread mThread;
	private Double availbalance;
	/**
	 * getAccountStatus sends this code when the server returns -3.
	 */
	private static final int ALERT_BOUNDBANK = -3;
	/**
	 * getAccountStatus sends this code when the server returns -2.
	 */
	private static final int	ALERT_REALNAME = -5;
	private String money, order_url;
	@ViewInject(R.id.rechargetitle)
	private TitleView mtitle;
	@ViewInject(R.id.recharge_money_txt)
	private TextView recharge_money;
	private AlertDialog dlg;
	PayInfo payInfo;

	/**
	 * Created for the main thread, so messages that the worker runnables post are handled on the
	 * UI thread.
	 */
	MyHandler myHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a finished activity in memory.
		 */
		private final WeakReference<RechargeActivity> mTarget;

		public MyHandler(RechargeActivity context) {
			mTarget = new WeakReference<RechargeActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final RechargeActivity target = mTarget.get();
			// The activity may already be collected when a message arrives; in that case the
			// message is dropped.
			if (target == null) {
				return;
			}

			switch (msg.what) {
			// Both setup alerts use gotoSafeCenter as the dialog action, so confirming opens the
			// safe center and closes this screen.
			case ALERT_BOUNDBANK:
				// 请先绑定银行卡
				MyDialog.showAlertActionDialog(target,
						target.gotoSafeCenter, "确定", "请先绑定银行卡");
				break;
			case ALERT_REALNAME:
				// 请先开通第三方托管账户
				MyDialog.showAlertActionDialog(target,
						target.gotoSafeCenter, "确定", "请先开通第三方托管账户");
				break;
			// Code -2 goes to the safe center directly, without a dialog.
			case -2:
				target.toSafeCenter();
				break;
			case G.MSG_NO_CONNECTED:
				MyDialog.showConNetDialog(target);
				break;
			case -1:
				// msg.obj holds the text to display, for example the "msg" field from a failed
				// order reply.
				MyDialog.showAlertDialog(target, (String) msg.obj);
				break;
			// A successful order (code 0) needs no dialog.
			case 0:
				break;
			case 6:
				MyDialog.showReloginDialog(target);
				break;
			default:
				MyDialog.showAlertDialog(target, (String) msg.obj);
			}
		}
	}
	private boolean isbuttonPressed=false;
	private OnClickListener goto_recharge = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Ignores repeat taps until getOrderInfo or getOrder clears the flag.
			if (!isbuttonPressed){
				isbuttonPressed = true;
				getOrderInfo();
			}
		}
		
	};
	private OnClickListener rechargeok = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Closes the dialog held in MyDialog.dlg, then refreshes the balance and leaves the
			// screen.
			MyDialog.dlg.cancel();
			getUserBalance();
			finish();
		}
		
	};
	private OnClickListener gotoSafeCenter = new OnClickListener(){
		@Override
		public void onClick(View v) {
			toSafeCenter();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		// Fills the @ViewInject fields. It must come before setListener and findViews, which use
		// them.
		ViewUtils.inject(this);
		setListener();
		findViews();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		balanceview.setText(getApplicationContext().getSession().get("useMoney") + "元");
		// A new status check runs on every resume, and its result reaches the UI through
		// myHandler.
		mThread = new Thread(getAccountStatus);
		mThread.start();
	}

	private void findViews() {

		initTitle();
	}

	private void initTitle() {
		mtitle.setTitle(R.string.recharge_title);
		mtitle.setTitleColor();
		mtitle.setLeftButton(R.id.back_btn,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		mtitle.hideRightButton();
		mtitle.setRTextContent(R.string.recharge_record);
		mtitle.setRTextColor(getResources().getColor(R.color.theme_orange));
		mtitle.setRText(new TitleView.OnRTextClickListener(){

			@Override
			public void onClick(View text) {
				Intent intent = new Intent(RechargeActivity.this,RechargeListActivity.class);
				startActivity(intent);						
			}
			
		});
	}
	
	
	private void setListener(){
		recharge_submit.setOnClickListener(goto_recharge);
	}

	Runnable getOrder =  new Runnable() {
		
		@Override
		public void run() {
			String result = "";
			try {
				String userLoginName = getApplicationContext().getSession().get("userLoginName");
				String tokenid = getApplicationContext().getSession().get("tokenid");
			    List<NameValuePair> nameparams = new ArrayList<NameValuePair>();
			    nameparams.add(new BasicNameValuePair("appSource", "Android"));
			    nameparams.add(new BasicNameValuePair("money", money));
				result = MyHttpClient.post(MyHttpClient.getHttpClient(RechargeActivity.this),
						"https://www.p2plender.example/trust/charge.html", "", nameparams);
				Log.d("RechargeActivity", "result:" + result);

				if (result.equals("error_connect")) {
					Log.d("RechargeActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				} else {
					JSONObject root = new JSONObject(result);
                    // Only replies that contain "code" are handled; a reply without it posts
                    // nothing.
                    if (root.has("code") && !"".equals(root.getInt("code"))){
                    	int code = root.getInt("code");
                    	if( code == 0) {                        		
                       		// On success the payment URL travels as msg.obj, but case 0 in the
                       		// handler ignores it.
                       		myHandler.obtainMessage(root.getInt("code"), root.getString("url")).sendToTarget();

                    	}else {

                    		myHandler.obtainMessage(root.getInt("code"), root.getString("msg")).sendToTarget();
                    	}
                    }
				}

				// Runs only after a reply was handled; an exception skips it and posts -1 instead.
				isbuttonPressed=false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("RechargeActivity", "Failed To Get Order Info:" + result);
				myHandler.obtainMessage(-1).sendToTarget();
			}		
			
		}
	};

	
	private Runnable getAccountStatus =  new Runnable() {
		
		@Override
		public void run() {
			String result = "";
			try {
			    result = MyHttpClient.get(MyHttpClient.getHttpClient(RechargeActivity.this),
						"https://www.p2plender.example/api/errorCharge.html", "");
				Log.d("RechargeActivity", "result:" + result);
			
				if (result.equals("error_connect")) {
					Log.d("RechargeActivity", "New Work Conneted Failed");
					myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
				} else {
					JSONObject root = new JSONObject(result);
                    if (root.has("code") && !"".equals(root.getInt("code"))){
                    	int code = root.getInt("code");
                    	// Maps the server codes to alert codes, for example a server -2 becomes
                    	// ALERT_REALNAME (-5). Other codes show nothing.
                    	if (code == -2){
                    		myHandler.obtainMessage(ALERT_REALNAME).sendToTarget();                    		
                    	}                    		
                    	if (code == -3){
                    		myHandler.obtainMessage(ALERT_BOUNDBANK).sendToTarget();
                    	}
                    	
                    }
				}
				

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("RechargeActivity", "Failed To Get Order Info:" + result);
				// Network, parse or null-result failures all post -1, which shows a dialog with no
				// text object.
				myHandler.obtainMessage(-1).sendToTarget();
			}		
			
		}
	};

	private void getOrderInfo() {
		
		money = rechargemoney.getText().toString();
		// An empty field resets the button guard and shows a prompt instead of leaving the screen.
		if (!"".equalsIgnoreCase(money)) {
			
			Intent intent = new Intent(RechargeActivity.this,
					HtmlPostActivity.class);
			intent.putExtra("title", "充值");
			// Builds a form body, for example "userId=<token>&appSource=Android&money=100" for an
			// amount of 100.
			intent.putExtra("param", "userId=" + getApplicationContext().getSession().get("tokenid") + "&appSource=Android&money=" + money);
			intent.putExtra("url", "https://www.p2plender.example/trust/charge.html");
			startActivity(intent);
			// Removes this screen from the back stack once the payment page is open.
			finish();

		} else {
			// allow another attempt once an amount has been entered
			isbuttonPressed = false;
			MyDialog.showAlertDialog(RechargeActivity.this, "请输入充值金额");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 with result data is handled. A missing responseCode defaults to -1,
		// which counts as a failure.
		if (requestCode == 1 && data != null) {
			Bundle responseResult = data.getExtras();
			int responseCode = responseResult.getInt("responseCode", -1);
			String responseMessage = responseResult.getString("responseMessage");
			MyDialog.showAlertDialog(RechargeActivity.this, (responseCode == 0 ? "支付成功" : "支付失败：")
					+ responseMessage);
		}

	}	
	
	private void toSafeCenter() {
		Intent intent =new Intent(RechargeActivity.this, SafeCenterActivity.class);				
		startActivity(intent);	
		// Closes this screen so that the safe center replaces it.
		finish();
	}


	private void getUserBalance() {
		new AsyncTask<Void, Void, Response>() {

			// These fields are read when the task is created, on the calling thread, before
			// doInBackground runs.
			String userLoginName = getApplicationContext().getSession().get("userLoginName");
			String tokenid = getApplicationContext().getSession().get("tokenid");
			
			protected Response doInBackground(Void... params) {
				try {
					GetUserInfoService service = new GetUserInfoService(
							getApplicationContext());
					service.setSessionId(getApplicationContext()
							.getSessionId());
					service.setTokenid(tokenid);
					service.setUserLoginName(userLoginName);
					return service.execute();
				} catch (Exception e) {
					Log.w(G.tag("Smith"), ExceptionHelper.stackTraceToString(e));
					// A null response makes onPostExecute show a zero balance.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Response result) {
				
				if (result == null){
					balanceview.setText("0.00 元");
				}else{
					// Shows two decimals, for example 1234.5 becomes "1234.50元", and stores the
					// raw value in the session as "AllBalance".
					balanceview.setText(String.format("%.2f",result.getAllBalance())+"元");
					HashMap<String,String> vals = new HashMap<String,String>();
					vals.put("AllBalance", result.getAllBalance()+"");
					
					getApplicationContext().getSession().set(vals);
				}
			}

		}.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(),
				(Void) null);
	}
	
}
