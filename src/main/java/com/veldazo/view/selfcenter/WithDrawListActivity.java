/*
 * Shows a paged list of money-log records fetched from a server, with more pages loaded as the
 * list is scrolled to the bottom. onCreate sets the endpoint and then wires the list, whose
 * refresh listener starts a GetWithDrawListTask. doInBackground turns network, login and server
 * errors into marker strings, and onPostExecute parses the rest into WithDrawInfo rows. Those rows
 * either replace or are appended to the adapter. The listener and the task share currentPage,
 * mIsStart and the hasData/hasMoreData flags, which decide the page requested, how rows are
 * applied and what the list footer shows.
 */
package com.veldazo.view.selfcenter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.WithDrawInfo;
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

public class WithDrawListActivity extends BaseActivity {
	private ArrayList<WithDrawInfo> invests = new ArrayList<WithDrawInfo>();
	private TitleView mTitle;
	private PullToRefreshListView invest_list;
	private ListView mListView;
	
	/*
	 * adapter的初始话查看下面
	 */
	private WithDrawAdapter investAssetAdapter = null;
	private final static int mLoadDataCount = 5;
	/**
	 * True for a first-page load and false for an appended page; it decides whether rows replace
	 * or extend the adapter and whether a failure rolls back currentPage.
	 */
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	/**
	 * One-based page number sent as the currentPage query parameter.
	 */
	protected int currentPage = 1; //加载到第几页
	protected int totalPage = 0; //一共有多少页
	
	private String url;
	private int method;
	private List<String> status_list;
	private String[] status_str;
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private float headSize = 18;
	private float textSize = 16;
	/**
	 * Starts true and is only ever set to false here, either when the last page is reached or when
	 * an appended page comes back empty.
	 */
	private boolean hasMoreData = true; //显示是否还有更多页
	private boolean getSucc = false;
	/**
	 * Becomes false when the first page returns no rows, which switches the list to its no-data
	 * state instead of the more-data state.
	 */
	private boolean hasData = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_list);
		// Must run before findViews, because findViews starts the first load and the task reads
		// url.
		parseUrl();
		findViews();
	}

	private void parseUrl() {
		status_list = new ArrayList<String>();
		status_str = new String[] {};
		url = "https://www.p2p-lender.example/api/moneyLog.html";
	}

	private void findViews() {
		initTitle();
		invest_list = (PullToRefreshListView) findViewById(R.id.invest_list);

		// Pull-down and pull-up gestures are disabled, so further pages load only by scrolling to
		// the end.
		invest_list.setPullLoadEnabled(false);
		// 滚动至底部也是触发加载事件
		invest_list.setScrollLoadEnabled(true);
		invest_list.setPullRefreshEnabled(false);

		investAssetAdapter = new WithDrawAdapter(this);
		
		mListView = invest_list.getRefreshableView();
		mListView.setAdapter(investAssetAdapter);
		
		invest_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				currentPage = 1;
				invests.clear();
				new GetWithDrawListTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;  
				// Advanced before the request; onPostExecute steps it back if this page fails.
				currentPage += 1;
				new GetWithDrawListTask().execute();
			}

		});
		// 上次更新时间的label
		setLastUpdateTime();
		// 第一次进来就自动刷新
		invest_list.doPullRefreshing(true, 500);
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.withdraw_record);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.string.back,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		
		// screenWidth is kept in the session as a string, so a missing or non-numeric value throws
		// here; for example, 480 gives a 20sp title and a textSize of 14.
		if (Integer.parseInt(getApplicationContext().getSession().get("screenWidth")) <= 500) {
			((TextView)findViewById(R.id.title_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			headSize = 18;
			textSize = 14;
		}	
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		invest_list.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * 从服务器获取资金记录列表
	 *
	 */
	private class GetWithDrawListTask extends AsyncTask<Void, Void, String> {	
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
			
				// For page 2 this appends "?currentPage=2&accountType=2".
				String url_cur = url + "?currentPage=" + currentPage +"&accountType=2";
				result = MyHttpClient.get(MyHttpClient.getHttpClient(WithDrawListActivity.this), url_cur,
						getApplicationContext().getSessionId());
				Log.d("WithDrawListActivity", "result:" + result);
				// "error_connect" is the marker that MyHttpClient returns when it cannot connect.
				if (result.equals("error_connect")) {
					Log.d("WithDrawListActivity",
							"New Work Conneted Failed");
					result = "NOTCONNECTED";
				} else {
					try {
						JSONObject m_result_json = new JSONObject(result);
						int ret_code = m_result_json
								.getInt("code");
						// Code -1 means not logged in, any other non-zero code is a failure, and 0
						// passes the raw JSON through; a missing "code" throws JSONException and
						// also ends as FAILED.
						if (ret_code == -1) {
							Log.d("WithDrawListActivity",
									"Not Login");
							result = "NOTLOGIN";
						} else if (ret_code != 0) {
							Log.e("WithDrawListActivity",
									"Failed To Get Result:" + result);
							result = "FAILED";
						}
					} catch (JSONException e) {
						Log.e("WithDrawListActivity",
								"Failed To Parse Json Of Result:" + result);
						result = "FAILED";
					}
				}
			} catch (Exception e) {
				Log.e("WithDrawListActivity",
						ExceptionHelper.stackTraceToString(e));
				result = "FAILED";
			}
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			
			try {
				getSucc = false;
				if (result.equals("FAILED")) {
					Log.d("WithDrawListActivity", "Failed");
					MyDialog.showAlertDialog(WithDrawListActivity.this,
							"获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("WithDrawListActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(WithDrawListActivity.this);
				} else if (result.equals("NOTLOGIN")) {
					Log.d("WithDrawListActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(WithDrawListActivity.this);
				} else {
					if (mIsStart) {
						invests.clear();
					}
					
					// An empty body is treated like an empty page rather than as an error.
					if (!"".equals(result)) {
						JSONObject root = new JSONObject(result);
						
						JSONArray dataArray = root.getJSONArray("dataList");
						if (dataArray.length() > 0) {
							hasData = true;
							// Clears invests so that it holds only this page's rows; on an append,
							// addItems must receive just the new page.
							invests.clear();
							totalPage = root.getInt("totalPage");
							// For example, totalPage 3 with currentPage 3 means no further page is
							// offered.
							if (currentPage == totalPage) {
								hasMoreData = false;
							}
							for (int j=0; j<dataArray.length(); j++) {
								JSONObject dataRoot = dataArray.getJSONObject(j);
								WithDrawInfo wdinfo = new WithDrawInfo();
								String time = TimeUtil.getStrTime(dataRoot.getString("dealTime"));
								wdinfo.setwTime(time);
								// String.format uses the default locale, so 12.5 becomes "12.50"
								// or "12,50" depending on the device.
								wdinfo.setwValue(String.format("%.2f", dataRoot.getDouble("operateMoney")));
								wdinfo.setwValueRemain(String.format("%.2f", dataRoot.getDouble("totalMoney")));
								wdinfo.setwStatus(dataRoot.getString("type"));
								invests.add(wdinfo);
							}
							
							if (mIsStart) {
								investAssetAdapter.clearItems();
								investAssetAdapter.setItems(invests);
								investAssetAdapter.notifyDataSetChanged();
							}
							else {
								investAssetAdapter.addItems(invests);
								investAssetAdapter.notifyDataSetChanged();
							}
						}
						else {
							if (mIsStart) {
								hasData = false;
							}
							else {
								hasMoreData = false;
							}
						}
					}
					else {
						if (mIsStart) {
							hasData = false;
						}
						else {
							hasMoreData = false;
						}
					}
					// Reached only if every field of every row parsed; a JSONException partway
					// through leaves getSucc false even though some adapter state may already have
					// changed.
					getSucc = true;
				}
			} catch (JSONException e) {
				getSucc = false;
				Log.e("WithDrawListActivity",
						"Failed to Parse Result");
			}
			// A failed later page is requested again by the next scroll.
			if (!getSucc && !mIsStart) {
				currentPage--;
			}
			invest_list.setPullDownResult(getSucc);
			// Both completions are called so that whichever indicator started this load is
			// stopped.
			invest_list.onPullDownRefreshComplete();
			invest_list.onPullUpRefreshComplete();
			// Shows the no-data state when the first page was empty, and otherwise reports whether
			// more pages remain.
			if (!hasData) {
				invest_list.setHasData(hasData);
			}
			else {
				invest_list.setHasMoreData(hasMoreData);
			}
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	};
}
