/*
 * Shows the signed-in user's account summary (total assets, available balance, accumulated
 * revenue, bonus count) and opens the recharge, withdraw, investment-record, transaction-detail,
 * bonus, held-assets and safety-center screens. onActivityCreated must run first: it injects the
 * views, wires pull-to-refresh, sets the title and sets the account URL that the fetch task reads.
 * GetUserInfoTask loads the account JSON off the main thread, and setUserInfo copies it into the
 * shared user_info, publishes usable money to the application session and refreshes the labels.
 * Click handlers and the goto methods read user_info to pass the available balance on. Two further
 * tasks query the withdraw and charge-status endpoints and choose a screen or dialog from the
 * response code.
 */
package com.veldazo.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.SelfCenterGridViewInfo;
import com.veldazo.domain.UserInfo;
import com.veldazo.lib.ui.PullDownElasticImp;
import com.veldazo.lib.ui.PullDownScrollView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.MyBonusActivity;
import com.veldazo.view.RechargeActivity;
import com.veldazo.view.TranscationDetailActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.WithdrawActivity;
import com.veldazo.view.common.pager.MyDialog;
import com.veldazo.view.main.MainActivity;
import com.veldazo.view.safecenter.SafeCenterActivity;
import com.veldazo.view.selfcenter.MyHoldAssetsActivity;
import com.veldazo.view.selfcenter.SelfInvestRecordActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfCenterFragment extends Fragment implements
		PullDownScrollView.RefreshListener {


	private FragmentActivity mActivity;

	private View mParent;

	@ViewInject(R.id.refresh_root)
	private PullDownScrollView mPullDownScrollView;

	@ViewInject(R.id.title)
	private TitleView mTitle;

	public boolean flag = false;

	@ViewInject(R.id.ylinerlayout)
	private RelativeLayout ylinerlayout;

	@ViewInject(R.id.self_recharge)
	private RelativeLayout selfRecharge;
	@ViewInject(R.id.self_withdraw)
	private RelativeLayout selfWithdraw;
	@ViewInject(R.id.self_invest)
	private RelativeLayout selfInvest;
	@ViewInject(R.id.self_detail)
	private RelativeLayout selfDetail;
	@ViewInject(R.id.self_bonus)
	private RelativeLayout selfBonus;

	@ViewInject(R.id.whole_money)
	private TextView wholeMoney;
	@ViewInject(R.id.avail)
	private TextView avail;
	@ViewInject(R.id.leiji)
	private TextView leiji;
	@ViewInject(R.id.BonusCount)
	private TextView bonusCount;
	/**
	 * Filled only by setUserInfo, so until a fetch succeeds it holds whatever a freshly
	 * constructed UserInfo holds, and that is what the click handlers pass on.
	 */
	private UserInfo user_info = new UserInfo();
	private double myrest;
	private double myhold;
	private String userId;
	private List<SelfCenterGridViewInfo> scgvif = new ArrayList<SelfCenterGridViewInfo>();

	private SharedPreferences sp;
	/**
	 * Assigned by setUrl during onActivityCreated; GetUserInfoTask appends the query string to it.
	 */
	private String getUserInfoUrl;

	/**
	 * Written from the withdraw response when its code is 0 and forwarded by gotoWithDraw.
	 */
	private double free_cash;

	/**
	 * Stores the index in the arguments bundle; getShownIndex reads it back, defaulting to 0, so
	 * newInstance(3) later reports 3.
	 */
	public static SelfCenterFragment newInstance(int index) {
		SelfCenterFragment f = new SelfCenterFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selfcenter, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("SelfCenter Fragment", "created");
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		// Every @ViewInject field stays null until this call, so it must come before the listener
		// and title setup below.
		ViewUtils.inject(SelfCenterFragment.this, mParent);

		sp = mActivity.getSharedPreferences(
				getString(R.string.shf_guestPW), Context.MODE_PRIVATE);

		// Registering the fragment itself routes each pull gesture to onRefresh.
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(
				mActivity));

		initTitle();
		findViews();
		setUrl();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("LOGINMARK", "11");
		// The account is only fetched when the host MainActivity reports a login, so a logged-out
		// user keeps the previous labels.
		if (((MainActivity) mActivity).hasLogin()) {
			new GetUserInfoTask().execute();
		}
		String hongbaoCount = ((WZDApplication) mActivity
				.getApplicationContext()).getSession().get("hongbaoCount");
		// The count may arrive with decimals, so it is parsed as a double and truncated, e.g.
		// "3.0" becomes 3 and shows "3个"; a null or empty value leaves the label unchanged.
		if (hongbaoCount != null && !"".equals(hongbaoCount)) {

			bonusCount.setText((int) Double.parseDouble(hongbaoCount) + "个");
		}
		((WZDApplication) mActivity.getApplicationContext())
				.getSession().get("useMoney");

	}

	private void initTitle() {
		mTitle.setTitle(R.string.selfcenter_title);
		// The title's right button always opens the safety center.
		mTitle.setRightButton(new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent intent = new Intent(mActivity,
						SafeCenterActivity.class);
				startActivity(intent);
			}
		});
		mTitle.showRightButton();
	}

	private void findViews() {
		// 处理小屏幕
		if (Integer
				.parseInt(((WZDApplication) mActivity
						.getApplicationContext()).getSession().get(
						"screenWidth")) <= 500) {
			((TextView) mParent.findViewById(R.id.title_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	/**
	 * xUtils binds clicks on these six views to clickBtn, which picks the target screen by view
	 * id.
	 */
	@OnClick({ R.id.ylinerlayout, R.id.self_withdraw, R.id.self_recharge,
			R.id.self_invest, R.id.self_detail, R.id.self_bonus })
	public void clickBtn(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.ylinerlayout:

			Bundle bundle = new Bundle();
			// The held-assets screen receives the whole serialized UserInfo, not just a balance.
			bundle.putSerializable("userinfo", user_info);
			intent = new Intent(mActivity, MyHoldAssetsActivity.class);
			intent.putExtras(bundle);
			break;
		case R.id.self_withdraw:
			intent = new Intent(mActivity, WithdrawActivity.class);
			intent.putExtra("availbalance", user_info.getAvail_asset());
			break;
		case R.id.self_recharge:
			intent = new Intent(mActivity, RechargeActivity.class);
			intent.putExtra("availbalance", user_info.getAvail_asset());
			break;
		case R.id.self_invest:

			intent = new Intent(mActivity, SelfInvestRecordActivity.class);

			break;
		case R.id.self_detail:
			intent = new Intent(mActivity, TranscationDetailActivity.class);
			break;
		case R.id.self_bonus:
			intent = new Intent(mActivity, MyBonusActivity.class);
			break;

		}

		// An id not matched by the switch leaves intent null, so nothing is started.
		if (intent != null) {
			startActivity(intent);
		}

	}

	private void setUrl() {
		getUserInfoUrl = "https://www.lending-app.example/api/account.html";
	}

	/**
	 * Each getDouble throws JSONException when its key is missing or not numeric; the fields set
	 * before that point keep their new values, while the session update and label refresh are
	 * skipped.
	 */
	public void setUserInfo(JSONObject root) {
		try {
			user_info.setTotal_asset(root.getDouble("totalMoney"));
			Log.d("totalMoney", "  " + root.getDouble("totalMoney"));
			user_info.setUnreceived_asset(root.getDouble("dueinMoney"));
			user_info.setAvail_asset(root.getDouble("usableMoney"));
			user_info.setUnavail_asset(root.getDouble("freezeMoney"));
			user_info.setTotal_revenue(root.getDouble("accountInvestInterestTotal"));

			HashMap<String, String> map = new HashMap<String, String>();
			// The session stores the number as text, so 1200.5 becomes "1200.5" and 100 becomes
			// "100.0".
			map.put("useMoney", root.getDouble("usableMoney") + "");
			((WZDApplication) mActivity.getApplicationContext()).getSession().set(map);

			Log.d("SelfCenterActivity", "Parse User Info Success");

			setTextViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setTextViews() {
		// Each value is shown with two decimals, so 1234.5 becomes "1234.50"; only the available
		// and revenue labels get the ￥ prefix.
		wholeMoney.setText(String.format("%.2f", user_info.getTotal_asset()));
		avail.setText("￥" + String.format("%.2f", user_info.getAvail_asset()));
		leiji.setText("￥" + String.format("%.2f", user_info.getTotal_revenue()));

		myrest = user_info.getAvail_asset();
		myhold = user_info.getUnreceived_asset();

		userId = user_info.getUserId();
	}

	/**
	 * doInBackground returns either the raw response body or one of the marker strings
	 * error_connect, notlogin, failed or error, and onPostExecute branches on which it received.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String tokenid = ((WZDApplication) mActivity
					.getApplicationContext()).getSession().get("tokenid");
			String url = "";
			String result = "";
			try {
				// The session token is sent as the userId parameter, and the session id is passed
				// to the HTTP helper separately.
				url = getUserInfoUrl + "?userId="+ tokenid;


				result = MyHttpClient.get(
						MyHttpClient.getHttpClient(mActivity), url,
						((WZDApplication) mActivity.getApplicationContext())
								.getSessionId());

				if (result.equals("error_connect")) {
					Log.d("SelfCenterFragment", "New Work Conneted Failed");
					return "error_connect";
				} else {
					// 检查是否登录了
					JSONObject root = new JSONObject(result);
					// Code 0 falls through and returns the whole body, -1 returns notlogin, and
					// any other code returns failed. A body without a code, or one that is not
					// JSON, throws and becomes error.
					int code = root.getInt("code");

					if (code == 0) {
						Log.d("SelfCenterFragment",
								"Succeed To Get User Info:" + result);
					} else if (code == -1) {
						// 没有登录
						return "notlogin";
					} else {
						Log.d("SelfCenterFragment",
								"Failed To Get User Info:" + result);
						return "failed";
					}
				}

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
				// A connection failure shows the network dialog, while failed, error and notlogin
				// are passed over with no message.
				if (result.equals("error_connect")) {
					MyDialog.showConNetDialog(mActivity);
				} else if (result.equals("failed") || result.equals("error")
						|| result.equals("notlogin")) {

				} else {

					Log.d("SelfCenterFragment", "execute result:" + result);
					JSONObject root = new JSONObject(result);
					if (root.has("account")) {
						// Only the first element of the account array is used.
						JSONObject data = root
								.getJSONArray("account").getJSONObject(0);
						setUserInfo(data);
					} else {
						Log.e("HomeFragment", "No Key account");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refresh is finished after every outcome, including caught exceptions, so the pull
			// indicator always stops. The hh pattern is a 12-hour clock without AM/PM, so 14:05:09
			// shows "02:05:09".
			mPullDownScrollView.finishRefresh("上次更新 "
					+ new SimpleDateFormat("hh:mm:ss").format(new Date()));
		}
	}

	/**
	 * Posts appSource=Android to the withdraw endpoint. Code -1 shows an alert with the server's
	 * msg whose button opens the safety center; code 0 stores freeCash and opens the withdraw
	 * screen; other codes do nothing.
	 */
	private class withDrawConfirm extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			String url = "https://www.lending-app.example/myhome/withdraw.html";
			String result = "";

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appSource", "Android"));
			try {
				// An empty session id string is passed here, unlike the account fetch.
				result = MyHttpClient.post(
						MyHttpClient.getHttpClient(mActivity), url, "", param);

				if (result.equals("error_connect")) {
					Log.d("SelfCenterFragment", "New Work Conneted Failed");
					return "error_connect";
				}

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
				if (result.equals("error_connect")) {
					MyDialog.showConNetDialog(mActivity);
				} else if (result.equals("failed") || result.equals("error")
						|| result.equals("notlogin")) {

				} else {
					JSONObject root = new JSONObject(result);

					if (root.has("code") && !("").equals(root.getInt("code"))) {
						int code = root.getInt("code");
						if (code == -1) {
							MyDialog.showAlertActionDialog(mActivity,
									gotoSafeCenter, "确定", root.getString("msg"));
						} else if (code == 0) {
							free_cash = root.getDouble("freeCash");
							gotoWithDraw();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 处理充值逻辑

	private class GetAccountStatusTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Queries the charge-status endpoint with an empty session id; onPostExecute records the
		 * code in the session as accountStatus and decides whether recharge opens directly or
		 * behind a confirm dialog.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			String url = "https://www.lending-app.example/api/errorCharge.html";
			String result = "";

			try {
				result = MyHttpClient.get(MyHttpClient.getHttpClient(mActivity),
						url, "");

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
				if (result.equals("error_connect")) {
					MyDialog.showConNetDialog(mActivity);
				} else if (result.equals("failed") || result.equals("error")
						|| result.equals("notlogin")) {

				} else {
					JSONObject root = new JSONObject(result);
					HashMap<String, String> map = new HashMap<String, String>();
					if (root.has("code") && !("").equals(root.getInt("code"))) {
						int code = root.getInt("code");
						String message = root.getString("msg");
						// Codes -2 and -3 are both stored as "-2" and show the server message with
						// a confirm that opens recharge; 0 is stored as "0" and opens recharge at
						// once; any other code, e.g. -5, is stored as "-5". Nothing is stored when
						// the response has no code.
						if (code == -2 || code == -3) {
							map.put("accountStatus", "-2");

							MyDialog.showConfirmDialog(mActivity, gotoRecharge,
									message);

						} else if (code == 0) {
							map.put("accountStatus", "0");

							gotoRecharge();
						} else {
							map.put("accountStatus", code + "");
						}
						((WZDApplication) mActivity.getApplicationContext())
								.getSession().set(map);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the gotoRecharge listener of the same name, this method also passes the available
	 * balance from user_info.
	 */
	private void gotoRecharge() {
		Intent intent = new Intent(mActivity, RechargeActivity.class);
		intent.putExtra("availbalance", user_info.getAvail_asset());

		startActivity(intent);
	}

	/**
	 * Passes both the available balance and the free_cash value taken from the withdraw response.
	 */
	private void gotoWithDraw() {
		Intent intent = new Intent(mActivity, WithdrawActivity.class);
		intent.putExtra("availbalance", user_info.getAvail_asset());
		intent.putExtra("free_cash", free_cash);

		startActivity(intent);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// A pull always starts a fetch, with no login check, unlike onResume.
		new GetUserInfoTask().execute();
	}
	/**
	 * Confirm action for the charge-status dialog; it opens recharge without a balance extra.
	 */
	private View.OnClickListener gotoRecharge = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, RechargeActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Button action for the withdraw alert shown on code -1.
	 */
	private View.OnClickListener gotoSafeCenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, SafeCenterActivity.class);
			startActivity(intent);
		}
	};
}
