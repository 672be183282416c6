/*
 * Investment screen that lists loan items page by page in a pull-to-refresh list. onStart and a
 * pull-down reset paging to page 1 and run GetLoanItemListTask, which fetches that page off the
 * main thread; scrolling to the end increments currentPage and runs the same task. onPostExecute
 * either replaces the adapter's items or appends them, depending on mIsStart, then tells the list
 * whether the load succeeded and whether any data or more pages exist. Tapping a row reads the
 * item id from the row's view and opens the detail screen.
 */
package com.veldazo.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.service.GetLoanItemListService;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.view.LoanItemDetailActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.loanitemlist.LoanItemListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InvestFragment extends Fragment {

	private FragmentActivity mActivity;
	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.invest_list)
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private View mParent;
	private LoanItemListAdapter itemListAdapter;

	/**
	 * Formats the last-updated label as month-day and 24-hour time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True when the next result should replace the list, false when it should be appended to it.
	 */
	private boolean mIsStart = true;
	/**
	 * 1-based page number sent to the service; raised before a scroll load and lowered again if
	 * that load fails.
	 */
	protected int currentPage = 1;

	protected int sortType = 0;
	protected boolean isOnlyInvesting = false;
	/**
	 * These flags decide the list footer after each load; hasData false takes precedence over
	 * hasMoreData.
	 */
	private boolean getSucc = true;
	private boolean hasData = true;
	private boolean hasMoreData = true;
	public int type;

	public static InvestFragment newInstance(int num) {
		InvestFragment f = new InvestFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", num);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invest, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = this.getView();
		mActivity = this.getActivity();
		ViewUtils.inject(this, mParent);
		initTitle();
		initView();
	}

	private void initTitle() {
		mTitle.setTitle(R.string.title_invest);
		mTitle.setTitleColor();
		mTitle.hiddenLeftButton();
		// A screen width of 500 or less gets a smaller 20 sp title.
		if (Integer
				.parseInt(((WZDApplication) mActivity
						.getApplicationContext()).getSession().get(
						"screenWidth")) <= 500) {
			((TextView) mParent.findViewById(R.id.title_text))
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		}

	}

	public void initView() {

		// More items load when the list is scrolled to its end, not by pulling up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		itemListAdapter = new LoanItemListAdapter();
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(itemListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("InvestMent", "Clicked Item ID: " + id);
				// The item id is read from a TextView in the row rather than from position or id,
				// so the row layout must contain R.id.itemid.
				TextView itemid = (TextView) view.findViewById(R.id.itemid);
				String lid = itemid.getText().toString();

				Intent intent = new Intent();
				intent.setClass(mActivity, LoanItemDetailActivity.class);
				intent.putExtra("item_id", lid);
				startActivity(intent);
			}
		});
		// 下拉刷新 上接加载更多监听器
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets paging so the result replaces the list with page 1.
						hasData = true;
						hasMoreData = true;
						mIsStart = true;
						currentPage = 1;
						new GetLoanItemListTask().execute();
					}

					// 上拉
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The next page is appended; onPostExecute undoes this increment if the
						// request fails.
						mIsStart = false;
						currentPage++;
						new GetLoanItemListTask().execute();
					}
				});

		// 最后更新时间提示
		setLastUpdateTime();
	}

	/**
	 * 业务放在这里
	 */
	@Override
	public void onStart() {
		// Both flags are reset so the list footer reflects this load rather than an earlier end of
		// data; the load replaces the list with page 1, as a pull-down does.
		hasData = true;
		hasMoreData = true;
		mIsStart = true;
		currentPage = 1;
		new GetLoanItemListTask().execute();
		super.onStart();
	}

	// 设置刷新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private class GetLoanItemListTask extends
			AsyncTask<Void, Void, GetLoanItemListService.Response> {

		@Override
		protected GetLoanItemListService.Response doInBackground(Void... params) {
			// Stays null when the service throws, and onPostExecute treats null as a failed load.
			GetLoanItemListService.Response response = null;
			try {
				GetLoanItemListService service = new GetLoanItemListService(
						(WZDApplication) mActivity.getApplicationContext());
				// currentPage is set on the main thread before execute and read here on the
				// background thread.
				service.setCurrentPage(currentPage);
				Log.d("TestFragment", "currentPage:" + currentPage);
				if (isOnlyInvesting) {
					// 1 = only items still open for investment
					service.setStatus(1);
				}
				response = service.execute();
			} catch (Exception e) {
				Log.e(G.tag("InvestFragment"), ExceptionHelper.stackTraceToString(e));
			}
			return response;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(GetLoanItemListService.Response result) {

			if (null != result) {
				getSucc = true;

				Log.d(G.tag("Jordan"), "Show loan item list at here.");

				// Equality with the total ends paging; with totalPage 3, for example, loading page
				// 3 sets hasMoreData false.
				if (currentPage == result.getTotalPage()) {
					hasMoreData = false;
				}

				if (!result.getDataList().isEmpty()) {

					// 清空adapter
					if (mIsStart) {
						itemListAdapter.clearItems();
						itemListAdapter.addItems(result.getDataList());
						itemListAdapter.notifyDataSetChanged();
					} else {
						Log.d("TestFragment",
								"load:" + result.getDataList().size());
						itemListAdapter.addItems(result.getDataList());
						itemListAdapter.notifyDataSetChanged();
					}

				} else {
					// An empty first page means there is no data at all; an empty later page only
					// ends paging.
					if (mIsStart) {
						hasData = false;
						itemListAdapter.clearItems();
						itemListAdapter.notifyDataSetChanged();
					} else {
						hasMoreData = false;
					}

				}

			} else {
				getSucc = false;
				// A failed later page is requested again by the next scroll.
				if (!mIsStart) {
					currentPage--;
				}
				Log.e(G.tag("Jordan"), "Failed to load loan item list.");
			}

			// Both pull directions are completed whichever one started the load, so neither
			// indicator stays spinning.
			mPullListView.setPullDownResult(getSucc);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();

			// An empty list shows the no-data state, whatever hasMoreData says.
			if (!hasData) {
				mPullListView.setHasData(hasData);
			} else {
				mPullListView.setHasMoreData(hasMoreData);
			}

			// 更新最后刷新时间
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}
}
