/*
 * Shows a paged list of notices fetched by POST. A pull-down resets to page 1 and replaces the
 * list, a scroll load asks for the next page and appends it, and tapping a row opens its detail
 * page in an HTML screen. Each fetch runs in GetNoticeTask, whose background step turns the reply
 * into either a raw JSON body or a failure keyword, and whose UI-thread step parses it, updates
 * the adapter and tells the pull list how the load ended. The refresh listener sets mIsStart and
 * currentPage before each task starts, and the task reads them when it finishes.
 */
package com.veldazo.view.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Notice;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.BaseActivity;
import com.veldazo.view.HtmlActivity;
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

/**
 * 
 * 最新公告 
 *
 */
public class NoticeActivity extends BaseActivity {
	private String url;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TitleView mTitle;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private NoticeAdapter noticeAdapter = null;
	/**
	 * The page to request next. A pull-down resets it to 1, and scroll loading increments it
	 * before the request and steps it back when the request fails.
	 */
	protected int currentPage = 1;
	/**
	 * getSucc, hasData and hasMoreData are reset at the start of every response and then decide
	 * what the pull list is told.
	 */
	private boolean getSucc = true;
	private boolean hasData = true;				// hasData表示是否有数据
	private boolean hasMoreData = true;			// hasMoreData表示是否有更多数据

	private AlertDialog loadDlg;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True for a pull-down refresh and false for a scroll load; it decides whether results replace
	 * or extend the adapter's rows.
	 */
	private boolean mIsStart = true;
	private int method;
	private Thread mThread;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		parseUrl();
		findViews();
	}
	
	// 获取Application Context
	@Override
	public WZDApplication getApplicationContext() {
		return (WZDApplication)super.getApplicationContext();
	}
	
	// 设置请求URL
	private void parseUrl() {
		url = "http://www.lending-site.example/api/notice.html";
	}

	private void findViews() {
		// 设置Title
		initTitle();
		// Throws NumberFormatException if the session holds no screenWidth. A 480-pixel width
		// shrinks the title text to 20sp; a 720-pixel width keeps the layout's size.
		int mWidth = Integer.parseInt(getApplicationContext().getSession().get("screenWidth"));			// 获取屏幕宽度
		if(mWidth <= 500) {
			TextView titleTxt = (TextView)findViewById(R.id.title_text);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		// 获取布局
		mPullListView = (PullToRefreshListView) findViewById(R.id.noticelist);
		// 关闭上拉加载
		mPullListView.setPullLoadEnabled(false);
		// 开启滚动自动加载
		mPullListView.setScrollLoadEnabled(true);
		// 初始化adaptor
		noticeAdapter = new NoticeAdapter(this);
		// 获取ListView
		mListView = mPullListView.getRefreshableView();
		// 装载adaptor
		mListView.setAdapter(noticeAdapter);
		// 点击项跳转
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The tapped row's own notice: notices holds only the last page received.
				Notice notice = (Notice) arg0.getItemAtPosition(position);
				String noticeUrl = "http://www.lending-site.example/api/notice_detail.html?id="+ notice.getUrl();
				String title = notice.getTitle();
				Intent intent = new Intent(NoticeActivity.this, HtmlActivity.class);
				intent.putExtra("url", noticeUrl);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				// The task reads currentPage in the background, so it must be set before execute.
				currentPage = 1;
				new GetNoticeTask().execute();
			}
			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				currentPage++;
				new GetNoticeTask().execute();
			}
		});
		// 第一次显示（无动画）
		mPullListView.doPullRefreshing(false, 1000);
		setLastUpdateTime();
	}
	
	// 设置Title
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.notice_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {				//Title加入返回按钮
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// Zero yields an empty label; any other time gives month-day and hour:minute, with two
		// digits each.
		if (0 == time)
			return "";
		return mDateFormat.format(new Date(time));
	}


	private class GetNoticeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			getApplicationContext().getSession().get("tokenid");
			String result;
			try {
				List<NameValuePair> nameparam = new ArrayList<NameValuePair>();
				nameparam.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
				result = MyHttpClient.post(MyHttpClient.getHttpClient(NoticeActivity.this), url, "", nameparam);
				// Empty or missing bodies and the connect error marker become keywords that
				// onPostExecute checks first. Any other body, including a literal NOTLOGIN, is
				// passed on as it is.
				if (result == null || "".equals(result)) {
					result = "FAILED";
				} else if(result.equals("error_connect")){
					Log.d("SelfInvestRecordActivity", "New Work Conneted Failed");
					result = "NOTCONNECTED";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "FAILED";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// getSucc starts false and turns true only for a reply whose code is 0, so JSON
				// with any other code counts as a failure.
				getSucc = false;
				hasData = true;
				hasMoreData = true;
				if (result.equals("FAILED")) {
					Log.d("SelfInvestRecordActivity", "Failed");
					MyDialog.showAlertDialog(NoticeActivity.this,"获取数据失败，请稍后再试");
				} else if (result.equals("NOTCONNECTED")) {
					Log.d("SelfInvestRecordActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(NoticeActivity.this);
				} else if (result.equals("NOTLOGIN")) {
					Log.d("SelfInvestRecordActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(NoticeActivity.this);
				} else {
					// Cleared for each response so that appending notices in a scroll load adds
					// only the new page's rows.
					notices.clear();
					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");
					if (code != null && "0".equals(code)) {
						getSucc = true;
						int total = jsonObj.getInt("totalPage");
						// With totalPage 3, a reply for page 3 turns hasMoreData off; replies for
						// pages 1 and 2 leave it on.
						if(total == currentPage)
							hasMoreData = false;
						JSONArray listRoot = jsonObj.getJSONArray("data");
						if (listRoot != null && listRoot.length() > 0) {
							JSONObject dataRoot;
							for (int i = 0; i < listRoot.length(); i++) {
								dataRoot = listRoot.getJSONObject(i);
								Notice notice = new Notice();
								notice.setTitle(dataRoot.getString("title"));
								notice.setDate(dataRoot.getString("addtime"));
								notice.setUrl(dataRoot.getString("id"));
								notice.setContent(dataRoot.getString("content"));
								notices.add(notice);
							}
							if(mIsStart) {
								noticeAdapter.clearItems();
								noticeAdapter.addItems(notices);
								noticeAdapter.notifyDataSetChanged();
							}
							else {
								noticeAdapter.addItems(notices);
								noticeAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page clears the list only on a pull-down, where it means
							// there is no data at all. On a scroll load it just means there are no
							// further pages.
							if(mIsStart)
								noticeAdapter.clearItems();
							noticeAdapter.notifyDataSetChanged();
							if(mIsStart)
								hasData = false;
							else 
								hasMoreData = false;
						}
					} 
				}
			} catch (JSONException e) {
				getSucc = false;
				Log.e("SelfInvestRecordActivity", "Failed to Parse Result");
			}
			// A failed scroll-load is asked for again by the next scroll.
			if(!getSucc && !mIsStart)
				currentPage--;

			// Both completion calls run whichever kind of load this was, so the pull list leaves
			// its loading state after any result, including parse failures.
			mPullListView.setPullDownResult(getSucc);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			// setHasData runs only when a pull-down got no rows. Otherwise the more-data flag is
			// passed, which is false after the last page or an empty scroll load.
			if(!hasData)
				mPullListView.setHasData(hasData);
			else
				mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
