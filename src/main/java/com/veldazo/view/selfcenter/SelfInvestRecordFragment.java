/*
 * Loads a paged list of investment records from the server into a pull-to-refresh list, for one of
 * two record types chosen by the "hello" argument. onCreate maps the argument to type,
 * onCreateView inflates the list, onActivityCreated sets up the adapter and refresh listeners, and
 * onStart starts a first-page load each time the fragment starts. Every load runs
 * GetInvestRecordTask. The task posts currentPage to one of two endpoints in the background, then
 * on the main thread it parses the JSON, replaces or appends adapter rows, and sets the list's
 * end-of-data state. mIsStart and currentPage are set by the callers before each execute and read
 * by the task, which sets getSucc, hasData and hasMoreData.
 */
package com.veldazo.view.selfcenter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldazo.R;
import com.veldazo.domain.SelfInvestR;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshBase.OnRefreshListener;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.TimeUtil;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.common.pager.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfInvestRecordFragment extends Fragment {
	private static final String TAG = "TestFragment";
	/**
	 * Used when no arguments bundle is present, and it leads to type 1.
	 */
	private int defaultHello = 1;
	private String hello;
	/**
	 * Either 1 or 2; it chooses which endpoint the task posts to.
	 */
	private int type;

	private FragmentActivity mActivity;
	private View mParent;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private static final int mLoadDataCount = 6;

	/**
	 * Month, day, hour and minute only, for the last-updated label; the year is left out.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True when the next result should replace the rows (a first-page load), false when it should
	 * be appended.
	 */
	private boolean mIsStart = true;
	private int mCurIndex = 0;

	/**
	 * One-based page number sent to the server; a pull-up raises it before the request, and a
	 * failed pull-up lowers it again.
	 */
	protected int currentPage = 1;
	protected int sortType = 0;
	protected boolean isOnlyInvesting = false;

	protected SelfInvestRecordAdapter adapter;

	private boolean isAuto = false;
	/**
	 * Set to true only when a response parses with code 0; it decides whether a later page number
	 * is rolled back.
	 */
	private boolean getSucc = true;
	/**
	 * Becomes false when a first-page load returns no rows, so the list can show its no-data
	 * state.
	 */
	private boolean hasData = true;
	/**
	 * Becomes false when the last page is reached or a later page comes back empty or with an
	 * error code.
	 */
	private boolean hasMoreData = true;

	private List<SelfInvestR> investlist = new ArrayList<SelfInvestR>();

	/**
	 * Stores the type selector in the arguments, which the system keeps when it re-creates the
	 * fragment.
	 */
	static SelfInvestRecordFragment newInstance(int hello) {
		SelfInvestRecordFragment newFragment = new SelfInvestRecordFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("hello", hello);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onStart() {
		// onActivityCreated runs before onStart, so mActivity and adapter are set when this task
		// runs. The load replaces the list with page 1.
		isAuto = true;
		hasData = true;
		hasMoreData = true;
		mIsStart = true;
		currentPage = 1;
		new GetInvestRecordTask().execute();
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TestFragment-----onCreate");
		// 从bundle中取数据
		Bundle bundle = getArguments();
		int index = defaultHello;
		if (bundle != null) {
			index = bundle.getInt("hello");
		}
		// Any value other than 1 gives type 2; for example, newInstance(2) and newInstance(7) both
		// give type 2.
		if (index == 1) {
			type = 1;
		} else {
			type = 2;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_selfinvest_record_fragment, container, false);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.invest_list);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParent = getView();
		mActivity = getActivity();

		initView();
		Log.d(TAG, "Activity Created");
	}

	public void initView() {

		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		mCurIndex = mLoadDataCount;

		adapter = new SelfInvestRecordAdapter(getActivity());

		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(adapter);

		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down starts again at page 1 and replaces the rows.
						mIsStart = true;
						isAuto = false;
						currentPage = 1;
						new GetInvestRecordTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up asks for the next page and appends it; currentPage is raised
						// before execute because the task reads it.
						mIsStart = false;
						isAuto = false;
						currentPage++;
						new GetInvestRecordTask().execute();
					}
				});

		setLastUpdateTime();
	}

	private class GetInvestRecordTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the main thread and needs mActivity, which onActivityCreated sets.
			WZDApplication mApp = (WZDApplication) mActivity
					.getApplicationContext();
			String tokenid = mApp.getSession().get("tokenid");
			try {

				List<NameValuePair> nameparam = new ArrayList<NameValuePair>();
				nameparam.add(new BasicNameValuePair("currentPage",
						String.valueOf(currentPage)));
				String url = null;
				if (type == 1) {
					url = "https://www.p2p-site.example/api/myTenderLog.html";
				} else {
					url = "https://www.p2p-site.example/api/sucessBorrow.html";
				}
						
				String result = MyHttpClient.post(
						MyHttpClient.getHttpClient(mActivity),
						url,
						((WZDApplication) mActivity.getApplicationContext())
								.getSessionId(), nameparam);
				Log.d("SelfInvestRecordActivity", "result:" + result);
				// Turns transport results into the markers that onPostExecute checks:
				// "error_connect" becomes NOTCONNECTED and an empty body becomes FAILED, while any
				// other text passes through as it came.
				if (result.equals("error_connect")) {
					Log.d("SelfInvestRecordActivity", "New Work Conneted Failed");
					result = "NOTCONNECTED";
				} else {
					if (result == null || "".equals(result)) {
						result = "FAILED";
					}

				}

				return result;
			} catch (Exception e) {
				Log.e("SelfInvestRecordActivity",
						ExceptionHelper.stackTraceToString(e));
				// Any exception during the request also gives FAILED, so onPostExecute receives
				// either a marker or a body.
				return "FAILED";
			}
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			try {
				// Reset for each result: success is counted only when the body parses with code 0,
				// and both data flags start out true.
				getSucc = false;
				hasData = true;
				hasMoreData = true;
				if (result.equals("FAILED")) {
					Log.d("SelfInvestRecordActivity", "Failed");
					MyDialog.showAlertDialog(mActivity, "获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("SelfInvestRecordActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(mActivity);
				}else if (result.equals("NOTLOGIN")) {
					Log.d("SelfInvestRecordActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(mActivity);
				}else {
					// investlist holds only this page's rows, so the adapter receives the new page
					// alone.
					investlist.clear();
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==0){
						JSONArray jsonArray = jsonObject.getJSONArray("dataList");
					int total = jsonObject.getInt("totalPage");
					// On the last page, for example totalPage 3 with currentPage 3, no further
					// load is offered; totalPage 0 with currentPage 1 does not match, so an empty
					// result depends on the empty-array branch below.
					if(total == currentPage){
						hasMoreData = false;
					}
					if (jsonArray != null&&jsonArray.length()>0) {

						for (int j = 0; j < jsonArray.length(); j++) {

							JSONObject dataRoot = jsonArray.getJSONObject(j);
							SelfInvestR sr = new SelfInvestR();
							sr.setSelf_investrecord_product(dataRoot.getString("borrowName"));
							sr.setSelf_investrecord_time(TimeUtil.getStrTime(dataRoot.getString("addtime")));
							// Shows the amount with two decimals, so a money value of 1500 becomes
							// "1500.00".
							sr.setSelf_investrecord_inum(String.format("%.2f",dataRoot.getDouble("money")));
							sr.setSelf_investrecord_rate(dataRoot.getString("apr")+"%");
							
							investlist.add(sr);
						}
						// A first-page load drops the old rows before adding the new ones, while a
						// later page only appends; both paths notify because the adapter does not.
						if (mIsStart) {
							adapter.clearItems();
							adapter.addItems(investlist);
							adapter.notifyDataSetChanged();
						} else {
							adapter.addItems(investlist);
							adapter.notifyDataSetChanged();
						}
					}else{
						// An empty first page clears the shown rows and means no data; an empty
						// later page only means the end.
						if(mIsStart){
							adapter.clearItems();
							adapter.notifyDataSetChanged();
							hasData = false;
						}else{
							hasMoreData = false;
						}
					}
					getSucc = true;
				}else{
					// Code -1 also asks the user to log in again; after that, any nonzero code
					// empties the list on a first-page load or ends paging on a later one.
					if(code == -1){
						MyDialog.showReloginDialog(mActivity);
					}
					if(mIsStart){
						adapter.clearItems();
						adapter.notifyDataSetChanged();
						hasData = false;
					}else{
						hasMoreData = false;
					}
				}
				
				}
			} catch (JSONException e) {
				// A body that cannot be parsed counts as a failure, so the page number is rolled
				// back below.
				getSucc = false;
				Log.e("SelfInvestRecordActivity", "Failed to Parse Result");
			}
			// A failed later page is requested again by the next scroll.
			if (!getSucc && !mIsStart) {
				currentPage--;
			}

			mPullListView.setPullDownResult(getSucc);
			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			// Both refresh states are ended whichever load ran, including the load started from
			// onStart.
			mPullListView.onPullUpRefreshComplete();
			// An empty first page shows the no-data state; otherwise the list is told whether more
			// pages remain.
			if(!hasData){
				mPullListView.setHasData(hasData);
			}else{
				mPullListView.setHasMoreData(hasMoreData);
			}
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; setLastUpdateTime always passes the current clock, so
		// it never gets zero.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
