/*
 * Takes an investment amount for one item, checks it against a minimum and the user's displayed
 * balance, then hands payment to HtmlPostActivity as a POST and closes. The balance is reloaded on
 * every onStart and on the refresh text through an AsyncTask calling GetUserInfoService. The
 * result is written into the balance TextView with a one-character currency suffix and stored in
 * the session. invest() later parses that same TextView, so the displayed text is the state shared
 * between loading and validation. Red-packet selection goes through BonusChooseActivity with
 * request code 1, and the chosen ids are posted as "available".
 */
package com.veldazo.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.domain.ItemDetail;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.service.GetUserInfoService;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InvestActivity extends BaseActivity {
	/**
	 * Item id from the extras, sent as "id" in the payment body.
	 */
	private String baseId;
	
	/**
	 * Trimmed amount text captured on the invest button click just before invest() reads it.
	 */
	private String money;
	// 投资金额
	@ViewInject(R.id.invest_buy_num)
	private EditText buynum;
	// 充值
	@ViewInject(R.id.recharge)
	private RelativeLayout recharge;
	// 剩余金额
	@ViewInject(R.id.money)
	private TextView resttymoney;
	// 标题
	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.invest_btn)
	private Button vInvestButton;

	/**
	 * Item details from the extras; initTitle reads them, so they must be set before findViews
	 * runs.
	 */
	private ItemDetail resp;
	private double investLeast;
	private double investMost;
	/**
	 * An amount exactly equal to this is accepted even when it is below investLeast, so a
	 * remainder smaller than the minimum can still be bought.
	 */
	private double investRemain;

	private String pwd;

	MyHandler myHandler = new MyHandler(this);
	/**
	 * Comma-separated ids returned by the chooser; null or empty means none chosen.
	 */
	private String bonusSelectIds;
	@ViewInject(R.id.tv_choose)
	private TextView choosebonus;
/**
 * Discount total from the chooser, sent back as "money" when the chooser is reopened.
 */
private int bonus = 0;
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it is collected are dropped.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<InvestActivity> mTarget;

		public MyHandler(InvestActivity context) {
			mTarget = new WeakReference<InvestActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InvestActivity target = mTarget.get();
			if (target != null) {
				switch (msg.what) {

				case G.MSG_NO_CONNECTED:
					MyDialog.showConNetDialog(target);
					break;
				case 1:
					MyDialog.showAlertDialog(target, "获取验证码图片失败，请稍后再试");
					break;
				default:
				}
			}
		}
	};

	@ViewInject(R.id.invest_title)
	private TextView investtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invest);
		ViewUtils.inject(this);
		// Extras must be present; baseId and resp are read without checks.
		Bundle b = getIntent().getExtras();
		baseId = b.getString("baseId");
		resp = (ItemDetail) b.get("resp");
		findViews();
		setContext();
	}

	private void initTitle() {
		investtitle.setText(resp.getBaseTitle());
		mTitle.setTitle(resp.getLtype());
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.hideRightButton();
		// The right button is hidden and its text acts as a refresh; the toast is shown
		// immediately, before the balance task completes.
		mTitle.setRTextContent(R.string.detail_refresh);
		mTitle.setRText(new TitleView.OnRTextClickListener() {
			@Override
			public void onClick(View text) {
				getUserBalance();
				Toast.makeText(InvestActivity.this, "刷新成功", Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	private void setContext() {

		// For example "100" gives investLeast 100.0 and the hint shows the minimum as 100.0.
		String least = getIntent().getStringExtra("leastmoney");
		if (least != null && !"".equals(least)) {
			investLeast = Double.parseDouble(least);
		} else {
			investLeast = 0;
		}
		investRemain = getIntent().getDoubleExtra("remainmoney", 0);
		buynum.setHint("投资金额≥" + investLeast + "元");

	}

	@OnClick({ R.id.recharge, R.id.rl_bonus, R.id.invest_btn })
	public void eclick(View view) {
		Intent i = null;
		switch (view.getId()) {
		case R.id.recharge: 
			i = new Intent(this,RechargeActivity.class);
			startActivity(i);			
			break;
			
		case R.id.rl_bonus:
			Intent intent = new Intent(this, BonusChooseActivity.class);
			// Passing the earlier selection lets the chooser start from it.
			if (!(bonusSelectIds == null || "".equals(bonusSelectIds))) {
				intent.putExtra("bonusSelectIds", bonusSelectIds);
				intent.putExtra("money", bonus);
			}
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
			
		case R.id.invest_btn:
			money = buynum.getText().toString().trim();
			invest();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null && data.hasExtra("selectIds")) {
				int size = 1;
				bonusSelectIds = data.getStringExtra("selectIds");
				if(bonusSelectIds!=null&&!"".equals(bonusSelectIds)){
					// Counts ids by commas: "3,7,9" gives 3, while a single id with no comma keeps
					// size at 1.
					if (bonusSelectIds.contains(",")) {
						String[] strings = bonusSelectIds.split(",");
						size = strings.length;
					}
					bonus = data.getIntExtra("bonus", 0);
					choosebonus.setText("已选择" + size + "个红包,共优惠" + bonus +"元");
				}else{
					choosebonus.setText("未选择红包");	
				}			
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.invest, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes on every return to the screen, for example after coming back from
		// RechargeActivity.
		getUserBalance();
	}

	private void findViews() {
		initTitle();
	}

	private void onError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void invest() {

		if (money != null && !"".equals(money)) {
			try {
				double m = Double.parseDouble(money);
				// && binds tighter than ||, so this rejects m <= 0, or m below the minimum unless
				// it equals the remainder; with a minimum of 100 and a remainder of 50, 50 passes
				// and 60 is rejected.
				if (m <= 0 || m < investLeast && m != investRemain) {
					onError(m <= 0 ? "请输入正确的金额" : "投资金额不能低于" + investLeast + "元");
					return;
				}
				String reststr = resttymoney.getText().toString();
				// 去掉末尾的“元”再解析余额
				double rest = Double.parseDouble(reststr.substring(0,reststr.length() - 1));
				if (rest < m) {
					onError("余额不够，请充值");
					return;
				}
			} catch (Exception e) {
				onError("请输入正确的金额");
				return;
			}

			Intent i = new Intent(this, HtmlPostActivity.class);
			// The session token is sent as userId.
			String tokenid = getApplicationContext().getSession().get("tokenid");
			i.putExtra("url", "https://www.lender.example/borrow/tender.html");
			i.putExtra("title", "支付");
			// Keeps "null" out of the body when no red packet was chosen.
			if(bonusSelectIds == null || "".equals(bonusSelectIds)){
				bonusSelectIds = "";
			}
			// The result is, for example,
			// userId=T&id=B&tendermoney=500&available=&appSource=Android.
			i.putExtra("param", "userId="+tokenid+"&id="+baseId+"&tendermoney="+money+"&available="+bonusSelectIds
					+"&appSource=Android");
			startActivity(i);
			// Removes this form from the back stack once the payment page is started.
			finish();
		} else {
			onError("金额不能为空");
		}
	}

	private void showError(String msg) {

		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void getUserBalance() {
		AsyncTask<Void, Void, GetUserInfoService.Response> task = new AsyncTask<Void, Void, GetUserInfoService.Response>() {
			// Session values are read when the task is built on the UI thread, not inside
			// doInBackground.
			String userLoginName = getApplicationContext().getSession().get(
					"userLoginName");
			String tokenid = getApplicationContext().getSession().get("tokenid");
			@Override
			protected GetUserInfoService.Response doInBackground(Void... params) {
				GetUserInfoService.Response response = null;
				try {
					GetUserInfoService service = new GetUserInfoService(
							getApplicationContext());
					service.setSessionId(getApplicationContext().getSessionId());
					service.setTokenid(tokenid);
					service.setUserLoginName(userLoginName);
					response = service.execute();
				} catch (Exception e) {
					// On any failure the response stays null, and onPostExecute then shows the
					// balance-failure toast.
					Log.w(G.tag("Dev"), ExceptionHelper.stackTraceToString(e));
				}
				return response;
			}

			@Override
			protected void onPostExecute(GetUserInfoService.Response result) {
				if (result == null) {
					showError("获取账户余额失败！");
				} else {
					// Two decimals, e.g. 1234.5 becomes "1234.50" plus the unit, which is the
					// format invest() parses back.
					resttymoney.setText(String.format("%.2f", result.getAllBalance()) + "元");
					
					HashMap<String, String> vals = new HashMap<String, String>();
					vals.put("AllBalance",result.getAllBalance()+"");
					// The unformatted double is stored in the session.
					getApplicationContext().getSession().set(vals);
				}
			}
		};
		// Runs on the application's shared service executor instead of AsyncTask's default one.
		task.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(),
				(Void) null);
	}

	private double compute(int investNum, double monthRate, int period,
			boolean isDayMarked) {
		if (isDayMarked) {
			// Day-based terms scale a monthly rate by period/30, e.g. 10000 * 0.01 * 15 / 30 =
			// 50.0; otherwise the period counts in months.
			return investNum * monthRate * period / 30;
		} else {
			return investNum * monthRate * period;
		}
	}

	@SuppressWarnings("unused")
	private String getInterestStr() {
		return "";
	}

	
}
