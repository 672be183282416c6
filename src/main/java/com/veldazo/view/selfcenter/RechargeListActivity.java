/*
 * Shows a paged list of the user's money log entries. findViews wires the pull-to-refresh list to
 * a RechargeAdapter: pulling down resets to page 1, and scrolling to the end asks for the next
 * page, each through a new GetInvestListTask. The task fetches one page in the background and maps
 * failures to marker strings. onPostExecute then turns the JSON into InvestInfo rows, replaces or
 * appends them in the adapter, and updates the list's footer state. currentPage, mIsStart, hasData
 * and hasMoreData are shared between the listener and the task, and decide how each result is
 * applied.
 */
package com.veldazo.view.selfcenter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.InvestInfo;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.TimeUtil;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.common.pager.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListActivity extends BaseActivity {

	private PullToRefreshListView invest_list;
	private TitleView mTitle;
	private ListView mListView;
	private String[] status_str;
	private List<String> status_list;
	private ArrayList<InvestInfo> invests = new ArrayList<InvestInfo>();
	private RechargeAdapter investAssetAdapter = null;
	/**
	 * True while the pending load is a first-page refresh; onPostExecute then replaces the
	 * adapter's rows, and appends them otherwise.
	 */
	private boolean mIsStart = true;
	protected int currentPage = 1;
	protected int totalPage = 0;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private float headSize = 18;
	private float textSize = 16;
	private boolean hasMoreData = true;
	private boolean getSucc = false;
	private int method;
	private String url;
	private boolean hasData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_list);
		parseUrl();
		findViews();
	}

	private void parseUrl() {
		status_list = new ArrayList<String>();
		status_str = new String[] {};
		
		url = "https://www.lender.example/api/register.html?ID=ReChargeList";
	}

	private void findViews() {
		initTitle();
		invest_list = (PullToRefreshListView) findViewById(R.id.invest_list);
		invest_list.setPullLoadEnabled(false);
		invest_list.setScrollLoadEnabled(true);
		investAssetAdapter = new RechargeAdapter(this);
		mListView = invest_list.getRefreshableView();
		mListView.setAdapter(investAssetAdapter);

		invest_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting hasMoreData and the page lets a refresh fetch again after an earlier
				// last page stopped scroll loading.
				mIsStart = true;
				hasMoreData = true;
				currentPage = 1;
				invests.clear();
				new GetInvestListTask().execute();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				// The page is advanced before the request, and onPostExecute steps it back if the
				// load fails: page 2 becomes 3, and a failure returns it to 2.
				currentPage += 1;
				new GetInvestListTask().execute();
			}
		});
		setLastUpdateTime();
		invest_list.doPullRefreshing(true, 500);
	}


	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.invest_list_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.string.back, new TitleView.OnLeftButtonClickListener() {
			public void onClick(View view) {
				RechargeListActivity.this.finish();
			}
		});
		// The session must hold screenWidth as a decimal string, since parseInt throws on anything
		// else. A width of 480 gets the 20sp title and the smaller text size.
		int screenWidth = Integer.parseInt(getApplicationContext().getSession().get("screenWidth"));
		if (screenWidth <= 500) {
			TextView title = (TextView)findViewById(R.id.title_text);
			title.setTextSize(20.0f);
			headSize = 18;
			textSize = 14;
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		invest_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private class GetInvestListTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the raw response, so doInBackground can return it when the reply code matches
		 * neither branch.
		 */
		String result = "";

		protected String doInBackground(Void... params) {
			try {

				String userLoginName = getApplicationContext().getSession().get("userLoginName");
				String tokenid = getApplicationContext().getSession().get("tokenid");
				String url = "https://www.lender.example/api/moneyLog.html?"
		+ "currentPage="
						+ currentPage
						+ "&accountType=1";
				// currentPage is read from the activity when the background work runs, so it
				// already reflects the increment made in the listener.
				result = MyHttpClient.get(MyHttpClient.getHttpClient(RechargeListActivity.this), url,getApplicationContext().getSessionId());
				
				Log.d("RechargeListActivity", "result:" + result);

				// The reply text error_connect is treated as no connection; any other reply must
				// be JSON with an integer "code".
				if (result.equals("error_connect")) {
					Log.d("RechargeListActivity", "New Work Conneted Failed");
					return "NOTCONNECTED";
				} else {
					try {
						JSONObject root = new JSONObject(result);
						int ret_code = root.getInt("code");
						// Code -1 means not logged in, and 0 passes the whole JSON on to
						// onPostExecute. Any other code falls out of the if and returns the raw
						// response, which onPostExecute then parses like a success.
						if (ret_code == -1) {
							Log.d("RechargeListActivity", "Not Login");
							return "NOTLOGIN";
						} else if (ret_code == 0) {
							return result;
						} 
					} catch (JSONException e) {
						Log.e("RechargeListActivity",
								"Failed To Parse Json Of Result:" + result);
						return "FAILED";
					}
				}
			} catch (Exception e) {
				Log.e("RechargeListActivity",
						ExceptionHelper.stackTraceToString(e));
				return "FAILED";
			}
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			try {
				getSucc = false;
				// The marker strings from doInBackground select which dialog is shown; any other
				// text is parsed as a page of JSON.
				if (result.equals("FAILED") || result.equals("")) {
					Log.d("RechargeListActivity", "Failed");
					MyDialog.showAlertDialog(RechargeListActivity.this,
							"获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("RechargeListActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(RechargeListActivity.this);
				} else if (result.equals("NOTLOGIN")) {
					Log.d("RechargeListActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(RechargeListActivity.this);
				} else {
					// invests only ever holds the current page, so in append mode just the new
					// rows reach the adapter.
					invests.clear();
					if(!"".equals(result)){
						JSONObject root = new JSONObject(result);
						JSONArray dataArray = root.getJSONArray("dataList");
						if(dataArray.length()>0){
							// 有数据时处理
							hasData = true;
							totalPage = root.getInt("totalPage");
							// Reaching the last page turns off further scroll loading: with
							// totalPage 3, loading page 3 sets hasMoreData to false.
							if(currentPage==totalPage){
								hasMoreData = false;
							}
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataRoot = dataArray.getJSONObject(i);
								InvestInfo ivinfo = new InvestInfo();
								ivinfo.setItime(TimeUtil.getStrTime(dataRoot.getString("dealTime")));
								// Amounts are rendered with two decimals in the default locale, so
								// 12.5 becomes "12.50".
								ivinfo.setInvest_inum(String.format("%.2f",dataRoot.getDouble("operateMoney")));
								ivinfo.setInvest_tnum(String.format("%.2f",dataRoot.getDouble("totalMoney")));
								ivinfo.setInvest_type(dataRoot.getString("type"));
								invests.add(ivinfo);
							}
							if (mIsStart) {
								investAssetAdapter.clearItems();
								investAssetAdapter.setItems(invests);
								investAssetAdapter.notifyDataSetChanged();
							}else {
								investAssetAdapter.addItems(invests);
								investAssetAdapter.notifyDataSetChanged();
							}
						}else {
							// An empty first page marks the list as having no data; an empty later
							// page only ends further loading.
							if (mIsStart) {
								hasData = false;
							}else {
								hasMoreData = false;
							}
						}
					}else {
						if (mIsStart) {
							hasData = false;
						}else {
							hasMoreData = false;
						}
					}
					getSucc = true;
				}
			} catch (JSONException e) {
				getSucc = false;
				Log.e("RechargeListActivity", "Failed to Parse Result");
			}
			// A failed later page is requested again by the next scroll.
			if (!getSucc && !mIsStart) {
				currentPage--;
			}

			// Both completion calls are made because one task serves both pull-down and scroll
			// loads.
			invest_list.setPullDownResult(getSucc);
			invest_list.onPullDownRefreshComplete();
			invest_list.onPullUpRefreshComplete();
			// hasData false takes precedence, so an empty list shows the no-data state rather than
			// the no-more-data one.
			if (!hasData) {
				invest_list.setHasData(hasData);
			} else {
				invest_list.setHasMoreData(hasMoreData);
			}
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
