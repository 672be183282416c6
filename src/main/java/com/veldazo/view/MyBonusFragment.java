/*
 * A fragment that shows a pull-to-refresh list of bonuses loaded from the server. onCreate turns
 * the "hello" argument into a status code. onActivityCreated builds the list and starts a
 * pull-down refresh, whose listener resets paging and runs GetBonusTask. The task posts that
 * status and the session tokenid in the background and turns failures into marker strings. Its
 * onPostExecute then either shows a dialog or parses the JSON into bonuslist and the adapter. The
 * listener and the task communicate through mIsStart, getSucc, hasData and hasMoreData.
 */
package com.veldazo.view;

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
import com.veldazo.domain.Bonus;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshBase.OnRefreshListener;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.util.MyHttpClient;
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

public class MyBonusFragment extends Fragment {

	public static float textSize = 16f;
	/**
	 * Copied into mCurIndex by initView.
	 */
	private static final int mLoadDataCount = 6;

	private static final String TAG = "TestFragment";

	/**
	 * Used when the fragment has no arguments, which maps to status 0 in onCreate.
	 */
	private int defaultHello = 1;

	protected MyBonusAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private View mParent;
	/**
	 * Formats the last-updated label, for example 14:07 on the fifth of March becomes "03-05
	 * 14:07".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True when the next result should replace the list rather than add to it; each pull-down sets
	 * it again.
	 */
	private boolean mIsStart = true;
	private int mCurIndex = 0;

	protected int currentPage = 1;
	protected int sortType = 0;
	protected boolean isOnlyInvesting = false;
	/**
	 * Sent as the "status" request parameter; only 0 or 1 is ever assigned, in onCreate.
	 */
	private int status;
	private boolean isAuto = false;
	/**
	 * Reported to the list through setPullDownResult after each load; it is true only when the
	 * server answered with code "0".
	 */
	private boolean getSucc = true;
	private boolean hasData = true, hasMoreData = true;

	private FragmentActivity mActivity;
	private String hello;
	/**
	 * Collects the parsed bonuses; it is emptied before parsing whenever mIsStart is set.
	 */
	private List<Bonus> bonuslist = new ArrayList<Bonus>();
	
	static MyBonusFragment newInstance(int num) {
		MyBonusFragment newFragment = new MyBonusFragment();
		// Supply num input as an argument.
		Bundle bundle = new Bundle();
		// onCreate reads the value back under the same key.
		bundle.putInt("hello", num);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "TestFragment-----onCreate");

		int num;
		Bundle args = getArguments();
		if (args != null) {
			// A missing key gives 0 here, which selects status 1.
			num = args.getInt("hello");
		} else {
			num = defaultHello;

		}

		// For example, newInstance(1) gives status 0 and newInstance(2) gives status 1.
		if (num == 1) {
			status = 0;
		} else {
			status = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_bonus_fragment,
				container, false);

		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.bonus_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParent = getView();
		mActivity = getActivity();
		// Runs here rather than in onCreateView because the task needs mActivity and the list view
		// must already exist.
		initView();
		
		Log.d(TAG, "Activity Created");

	}

	public void initView() {

		// Pull-up is off and onPullUpToRefresh is empty, so loads only come from the pull-down
		// listener.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mCurIndex = mLoadDataCount;
		adapter = new MyBonusAdapter(getActivity());
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts at page 1 and replaces the current items.
						mIsStart = true;
						isAuto = false;
						currentPage = 1;
						new GetBonusTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});
		// Registered after the listener so that the first load goes through onPullDownToRefresh.
		mPullListView.doPullRefreshing(false, 1000);
		setLastUpdateTime();

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of the 1970 epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private class GetBonusTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads the session token on the worker thread and sends it as "userId".
			String tokenid = ((WZDApplication) mActivity.getApplicationContext()).getSession().get("tokenid");
			String result = "";
			try {

				List<NameValuePair> nameparam = new ArrayList<NameValuePair>();
				nameparam.add(new BasicNameValuePair("status", String
						.valueOf(status)));
				nameparam.add(new BasicNameValuePair("userId", tokenid));
				result = MyHttpClient.post(
						MyHttpClient.getHttpClient(mActivity),
						"http://www.p2plender.example/api/usehongbao.html", "",
						nameparam);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the request becomes the same "FAILED" marker that onPostExecute
				// checks.
				result = "FAILED";

			}
			if (result == null || "".equals(result)) {
				result = "FAILED";
			}

			// The HTTP helper's "error_connect" reply is renamed so that onPostExecute can show
			// the connection dialog.
			if (result.equals("error_connect")) {
				Log.d("SelfInvestRecordActivity", "New Work Conneted Failed");
				result = "NOTCONNECTED";
			}

			return result;
		};

		@Override
		protected void onPostExecute(String result) {
			// Call onRefreshComplete when the list has been refreshed.
			try {
				// Reset before each result, so a failure or a JSON error leaves getSucc false.
				getSucc = false;
				hasData = true;
				hasMoreData = true;

				if (result.equals("FAILED")) {
					Log.d("SelfInvestRecordActivity", "Failed");
					MyDialog.showAlertDialog(mActivity, "获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("SelfInvestRecordActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(mActivity);
				} else if (result.equals("NOTLOGIN")) {
					Log.d("SelfInvestRecordActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(mActivity);
				} else {
					// The list is cleared before the code check, so a nonzero code on a fresh load
					// leaves bonuslist empty.
					if (mIsStart) {
						bonuslist.clear();
					}
					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");
					// Only code "0" counts as success; any other code leaves the adapter unchanged
					// and getSucc false.
					if (code != null && "0".equals(code)) {
						getSucc = true;
						JSONArray listRoot = jsonObj.getJSONArray("dataList");

						if (listRoot != null && listRoot.length() > 0) {

							// Each dataList entry becomes one Bonus, so three entries add three
							// items.
							for (int i = 0; i < listRoot.length(); i++) {
								Bonus bonus = new Bonus();
								JSONObject dataRoot = listRoot.getJSONObject(i);
								bonus.setBonus(dataRoot
										.getString("hongbaoMoney"));
								bonus.setDate(dataRoot
										.getString("expiredtime"));
								bonus.setTitle(dataRoot.getString("type"));
								bonus.setDesc(dataRoot.getString("desc"));
								bonuslist.add(bonus);
							}

							if (mIsStart) {
								adapter.clearItems();
								adapter.addItems(bonuslist);
								adapter.notifyDataSetChanged();
							} else {
								adapter.addItems(bonuslist);
								adapter.notifyDataSetChanged();
							}

						} else {
							// An empty dataList clears the adapter. On a fresh load it also marks
							// the list as having no data at all.
							adapter.clearItems();
							adapter.notifyDataSetChanged();
							if (mIsStart) {
								hasData = false;
							} else {
								hasMoreData = false;
							}
						}
					}

				}
			} catch (JSONException e) {
				// Only JSON errors are caught here; the completion calls below still run, so the
				// refresh indicator stops.
				getSucc = false;
				Log.e("SelfInvestRecordActivity", "Failed to Parse Result");
			}
			mPullListView.setPullDownResult(getSucc);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();

			// With no data, the list is told to show its empty state; otherwise the "more data"
			// footer is hidden.
			if (!hasData) {
				mPullListView.setHasData(hasData);
			} else {
				mPullListView.setHasMoreData(false);
				mPullListView.setHasMoreDataVisible(View.GONE);
			}
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
