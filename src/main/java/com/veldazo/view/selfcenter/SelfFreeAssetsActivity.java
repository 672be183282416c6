/*
 * Shows a paged list of FreeAssets entries, each with a name, an amount and a time. Loading runs
 * through GetHongBaoListTask, started by the list's initial refresh and by scrolling to the end.
 * The background part returns only the dataList JSON text or a marker string, and onPostExecute
 * parses that into the invests list. The adapter is built over that same invests list, so
 * onPostExecute only has to notify it. currentPage, mIsStart, hasData, hasMoreData and mCurIndex
 * are shared between the listener and the task.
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
import com.veldazo.domain.FreeAssets;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.common.pager.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfFreeAssetsActivity extends BaseActivity {

	private PullToRefreshListView invest_list;
	private TitleView mTitle;
	private ListView mListView;
	private String[] status_str;
	private List<String> status_list;
	private ArrayList<FreeAssets> invests = new ArrayList<FreeAssets>();
	private SelfFreeAssetsAdapter myhongbaoAdapter = null;
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	protected int currentPage = 1;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private float headSize = 18;
	private float textSize = 16;
	private boolean hasMoreData = true;
	private boolean getSucc = false;
	private int method;
	private String url;
	private boolean hasData = true;
	/**
	 * Batch size used in append mode: loading is declared finished unless the accumulated rows
	 * exceed mCurIndex plus this count.
	 */
	private static final int mLoadDataCount = 100;
	private int ptype = 1;
	private boolean firstcheck = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_hongbao_list);
		parseUrl();
		findViews();
	}

	private void parseUrl() {
		url = "https://www.lender.example/api/register.html?ID=ExperFlow";

	}

	private void findViews() {
		initTitle();
		invest_list = (PullToRefreshListView) findViewById(R.id.sinvestrecord_list);
		invest_list.setPullLoadEnabled(false);
		invest_list.setScrollLoadEnabled(true);
		// Manual pull-down is off, so the refresh started by doPullRefreshing below is the only
		// first-page load.
		invest_list.setPullRefreshEnabled(false);

		// Built after initTitle, so the textSize lowered for narrow screens is the value handed to
		// the adapter.
		myhongbaoAdapter = new SelfFreeAssetsAdapter(this, R.layout.myhongbao,
				invests, textSize);
		mListView = invest_list.getRefreshableView();
		mListView.setAdapter(myhongbaoAdapter);

		invest_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				currentPage = 1;
				invests.clear();
				new GetHongBaoListTask().execute();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				currentPage += 1;
				new GetHongBaoListTask().execute();
			}
		});
		setLastUpdateTime();
		invest_list.doPullRefreshing(true, 500);
		firstcheck = false;
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.selffa_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.string.back, new TitleView.OnLeftButtonClickListener() {
			public void onClick(View view) {
				SelfFreeAssetsActivity.this.finish();
			}
		});
		int screenWidth = Integer.parseInt(getApplicationContext().getSession()
				.get("screenWidth"));
		if (screenWidth <= 500) {
			TextView title = (TextView) findViewById(R.id.title_text);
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
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}



	private class GetHongBaoListTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			try {
				String userLoginName = getApplicationContext().getSession().get("userLoginName");
				String tokenid = getApplicationContext().getSession().get("tokenid");
				// The session's login name and token plus the page number are appended as query
				// parameters to the field url.
				String url = SelfFreeAssetsActivity.this.url+ "&userLoginName=" + userLoginName + "&tokenid=" + tokenid+"&currentPage="+currentPage;
				String result = MyHttpClient.get(MyHttpClient.getHttpClient(SelfFreeAssetsActivity.this),url,getApplicationContext().getSessionId());
				
				Log.d("SelfInvestRecordActivity", "result:" + result);
				if (result.equals("error_connect")) {
					Log.d("SelfInvestRecordActivity",
							"New Work Conneted Failed");
					return "NOTCONNECTED";
				} else {
					try {
						JSONObject root = new JSONObject(result);
						int ret_code = root.getInt("code");
						// Here code 6 marks a lost login. A success returns only the dataList
						// text, or an empty string when that key is absent.
						if (ret_code == 6) {
							Log.d("SelfInvestRecordActivity", "Not Login");
							return "NOTLOGIN";
						} else if (ret_code == 0) {
							if(root.has("dataList")){
								return root.getString("dataList");
							}
							return "";
						} else {
							Log.e("SelfInvestRecordActivity",
									"Failed To Get Result:" + result);
							return "FAILED";
						}
					} catch (JSONException e) {
						Log.e("SelfInvestRecordActivity",
								"Failed To Parse Json Of Result:" + result);
						return "FAILED";
					}
				}
			} catch (Exception e) {
				Log.e("SelfInvestRecordActivity",
						ExceptionHelper.stackTraceToString(e));
			}
			// Reached after any caught exception, so every unexpected error surfaces as FAILED.
			return "FAILED";

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			try {
				getSucc = false;
				if (result.equals("FAILED")) {
					Log.d("SelfInvestRecordActivity", "Failed");
					MyDialog.showAlertDialog(SelfFreeAssetsActivity.this,
							"获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("SelfInvestRecordActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(SelfFreeAssetsActivity.this);
				} else if (result.equals("NOTLOGIN")) {
					Log.d("SelfInvestRecordActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(SelfFreeAssetsActivity.this);
				} else {
					// Rows accumulate across pages and are cleared only for a first-page load.
					if(mIsStart){
						invests.clear();
					}
					if(!"".equals(result)){
						// The text is parsed as an array twice; if it is not a valid array,
						// JSONException goes to the catch with getSucc false.
						if(new JSONArray(result).length()>0){
							JSONArray dataArray = new JSONArray(result);
							hasData = true;
							for (int j = 0; j < dataArray.length(); j++) {
								JSONObject dataRoot = dataArray.getJSONObject(j);
								FreeAssets  hb = new FreeAssets();
								hb.setHbtitle(dataRoot.getString("eName"));
								hb.setHbnum(String.format("%.2f",dataRoot.getDouble("eValue")));
								hb.setHbtime(dataRoot.getString("eTime"));
								invests.add(hb);
							}
							if (mIsStart) {
								myhongbaoAdapter.notifyDataSetChanged();
							} else {
								// Trace: with mCurIndex 0 and 35 rows after page 2, end is 100,
								// which is at least 35. So end becomes 35, hasMoreData turns false
								// and mCurIndex becomes 35.
								int end = mCurIndex + mLoadDataCount;
								if (end >= invests.size()) {
									end = invests.size();
									hasMoreData = false;
								}
								myhongbaoAdapter.notifyDataSetChanged();
								mCurIndex = end;
							}
						}else {
							if (mIsStart) {
								hasData = false;
							} else {
								hasMoreData = false;
								// An empty later page is not counted, so currentPage returns to
								// the last page that had rows. getSucc still becomes true, so the
								// decrement below does not run a second time.
								currentPage--;
							}
						}
					}else {
						if (mIsStart) {
							hasData = false;
						} else {
							hasMoreData = false;
							currentPage--;
						}
					}
					getSucc = true;
				}
			} catch (JSONException e) {
				getSucc = false;
				Log.e("SelfInvestRecordActivity", "Failed to Parse Result");
			}
			// A failed later page is requested again by the next scroll.
			if (!getSucc && !mIsStart) {
				currentPage--;
			}
			// Both completion calls are made because one task serves both load directions.
			invest_list.setPullDownResult(getSucc);
			invest_list.onPullDownRefreshComplete();
			invest_list.onPullUpRefreshComplete();
			// hasData false takes precedence over hasMoreData, so an empty list shows the no-data
			// state.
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
