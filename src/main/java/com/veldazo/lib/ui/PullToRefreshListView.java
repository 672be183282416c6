package com.veldazo.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. With scroll loading on, a footer row tells whether more is
 * loading, there is no more or no data at all, and the list stopping at its last row while more
 * data exists loads more (onPullUpToRefresh).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private final LoadingLayout mFooter;
	private boolean mScrollLoadEnabled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new LoadingLayout(context, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		if (enabled && !mScrollLoadEnabled) {
			mRefreshableView.addFooterView(mFooter, null, false);
		} else if (!enabled && mScrollLoadEnabled) {
			mRefreshableView.removeFooterView(mFooter);
		}
		mScrollLoadEnabled = enabled;
	}

	public void setHasData(boolean hasData) {
		mFooter.setState(hasData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_DATA);
	}

	/** false: the footer says there is no more, and no more is loaded. */
	public void setHasMoreData(boolean hasMoreData) {
		mFooter.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
	}

	public void setHasMoreDataVisible(int visibility) {
		mFooter.mHint.setVisibility(visibility);
	}

	public void onPullUpRefreshComplete() {
		if (mFooter.getState() == ILoadingLayout.State.REFRESHING) {
			mFooter.setState(ILoadingLayout.State.RESET);
		}
	}

	/** Loads only while more data exists and no load or refresh runs. */
	@Override
	protected void startLoading() {
		if (mFooter.getState() == ILoadingLayout.State.RESET && !isPullRefreshing()) {
			mFooter.setState(ILoadingLayout.State.REFRESHING);
			super.startLoading();
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mFooter.getState() != ILoadingLayout.State.REFRESHING
				&& (mRefreshableView.getChildCount() == 0 || mRefreshableView.getFirstVisiblePosition() == 0
						&& mRefreshableView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		int last = mRefreshableView.getCount() - mRefreshableView.getFooterViewsCount() - 1;
		return last >= 0 && mRefreshableView.getLastVisiblePosition() >= last;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollLoadEnabled && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
