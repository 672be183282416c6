/*
 * Shows the account's transaction log page by page in a pull-to-refresh list. A pull-down and each
 * onStart reset to page 1 and replace the rows; a pull-up, while more pages remain, moves
 * currentPage forward and appends. Each load runs GetRecordListTask. Its background step fetches
 * the page with the session id and turns each failure into the marker NOTCONNECTED, NOTLOGIN or
 * FAILED, passing the raw JSON through on success. onPostExecute shows a dialog for a marker, or
 * parses dataList into TranscationDetail rows for the adapter, and then updates the list's data
 * flags. The listener and the task share state through currentPage, mIsStart, hasData, hasMoreData
 * and getSucc.
 */
package com.veldazo.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.veldazo.R;
import com.veldazo.domain.TranscationDetail;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.TimeUtil;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranscationDetailActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.transcation_detail_list)
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	public int type;
	private TranscationDetailAdapter recordAdapter;
	/**
	 * Holds only the page being parsed, because it is cleared before each non-empty page is
	 * filled; the adapter keeps the accumulated rows.
	 */
	private ArrayList<TranscationDetail> invests = new ArrayList<TranscationDetail>();
	private String itemid;
	/**
	 * Formats the last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * True when a load should replace the list (page 1), false when it should append the next
	 * page.
	 */
	private boolean mIsStart = true;
	protected int currentPage = 1;
	protected int totalPage = 0;
	protected int sortType = 0;
	/**
	 * Result of the last task; it feeds setPullDownResult and decides whether a pull-up's page
	 * increment is rolled back.
	 */
	private boolean getSucc = true;
	/**
	 * False only when page 1 comes back empty; hasMoreData turns false on the last page or on an
	 * empty appended page.
	 */
	private boolean hasData = true;
	private boolean hasMoreData = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transcation_detail);
		ViewUtils.inject(this);
		initTitle();
		initView();
		setContext();
	}
	
	private void initTitle(){
		mTitle.setTitle("交易明细");
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});		
	}
	
	public void initView() {
		
		// Pulling up by gesture is off; scrolling to the end of the list fires onPullUpToRefresh
		// instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		recordAdapter = new TranscationDetailAdapter(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(recordAdapter);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						mIsStart = true;
						 currentPage = 1;
						 hasMoreData = true;
						 invests.clear();
						
						new GetRecordListTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						
						// Once the last page is loaded, further pull-ups start no task.
						if(hasMoreData!=true)
							return;
						
						mIsStart = false;
						currentPage ++;
						new GetRecordListTask().execute();
					}
				});
		setLastUpdateTime();

		mPullListView.doPullRefreshing(true, 500);
	}

	private void setContext(){
		// Reads the "baseId" extra after initView has already started the first refresh.
		itemid = getIntent().getStringExtra("baseId");
	}
	/**
	 * Each time the activity becomes visible, the flags are reset and page 1 replaces the list,
	 * in addition to the refresh started in initView.
	 */
	public void onStart(){
		hasData = true;
		hasMoreData = true;
		mIsStart = true;
		currentPage = 1;
		new GetRecordListTask().execute();
		super.onStart();
	}

	private class GetRecordListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result;
			
			try{

				// The query carries the page number and accountType=0; the session id goes to
				// MyHttpClient as a separate argument.
				String url = "https://www.loanhub.example/api/moneyLog.html"+ "?currentPage="+currentPage+"&accountType=0";
				result = MyHttpClient.get(MyHttpClient.getHttpClient(TranscationDetailActivity.this), url, getApplicationContext().getSessionId());
				Log.d("InvestRecordActivity", "result:"+result);
				// The "error_connect" string returned by MyHttpClient becomes NOTCONNECTED, so
				// onPostExecute shows the connection dialog.
				if(result.equals("error_connect")){
					Log.d("InvestRecordActivity", "New Work Conneted Failed");
					result = "NOTCONNECTED";
				}else
					try{
						JSONObject root = new JSONObject(result);
						// A code of -1 means not logged in, any other nonzero code means FAILED,
						// and 0 leaves the raw JSON in result; a missing "code" field throws a
						// JSONException and so also gives FAILED.
						int ret_code = root.getInt("code");
						if(ret_code == -1){
							Log.d("InvestRecordActivity", "Not Login");
							result = "NOTLOGIN";
						}else if(ret_code != 0){
							Log.e("InvestRecordActivity", "Failed To Get Result:" + result);
							result = "FAILED";
						}
					}catch(JSONException e){
						Log.e("InvestRecordActivity", "Failed To Parse Json Of Result:"+result);
						result = "FAILED";
					}
			}catch(Exception e){
				Log.e("InvestRecordActivity", ExceptionHelper.stackTraceToString(e));
				result = "FAILED";
			}
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {

			try {
				// Starts as false and becomes true only in the branch where the result is data
				// rather than a marker.
				getSucc = false;
				if(result.equals("FAILED")){
					Log.d("WithDrawListActivity", "Failed");
					MyDialog.showAlertDialog(TranscationDetailActivity.this, "获取数据失败，请稍后再试");
				}else if(result.equals("NOTCONNECTED")){
					Log.d("WithDrawListActivity", "NOTCONNECTED");
					MyDialog.showConNetDialog(TranscationDetailActivity.this);
				}else if(result.equals("NOTLOGIN")){
					Log.d("WithDrawListActivity", "NOTLOGIN");
					MyDialog.showReloginDialog(TranscationDetailActivity.this);
				}else {
				getSucc = true;
				if(mIsStart) invests.clear();
		    	 
    			// An empty body is handled like an empty page.
    			if(!"".equals(result)){
    				JSONObject root = new JSONObject(result);
    			
    				JSONArray dataArray = root.getJSONArray("dataList");
    				if(dataArray.length()>0){
    					hasData = true;
    					invests.clear();
    					totalPage = root.getInt("totalPage");
    					// For example, with totalPage 3, loading page 3 turns off further
    					// pull-ups.
    					if(currentPage == totalPage){
    						hasMoreData = false;
    					}
	    				for(int j = 0; j < dataArray.length(); j ++) {
	    					JSONObject dataRoot = dataArray.getJSONObject(j);

	    					TranscationDetail wdinfo = new TranscationDetail();
	    					wdinfo.setDate(TimeUtil.getStrTime(dataRoot.getString("dealTime")));
	    					// Amounts are shown with two decimals, so 12.5 becomes "12.50".
	    					wdinfo.setOperateMoney(String.format("%.2f",dataRoot.getDouble("operateMoney")));
	    					wdinfo.setWholeMoney(String.format("%.2f",dataRoot.getDouble("totalMoney")));
	    					wdinfo.setType(dataRoot.getString("type"));
	    					
	    					invests.add(wdinfo);
	    				}
	    				if (mIsStart) {
	    					recordAdapter.clearItems();
	    					recordAdapter.setItems(invests);
	    					recordAdapter.notifyDataSetChanged();
	    				} else {
	    					recordAdapter.addItems(invests);
	    					recordAdapter.notifyDataSetChanged();
	    				}
    				}else {
    					// An empty first page shows the no-data state, while an empty later page
    					// just ends paging.
    					if (mIsStart) {
							hasData = false;
						} else {
							hasMoreData = false;
						}
    				}
    			}else {
    				if (mIsStart) {
						hasData = false;
					} else {
						hasMoreData = false;
					}
    			}
				}
			} catch (JSONException e) {
				getSucc = false;
				Log.e("WithDrawListActivity", "Failed to Parse Result");
			}
			// A failed pull-up takes its page back, so the next pull-up asks for it again.
			if(!getSucc && !mIsStart)
				currentPage --;
			// Both indicators are completed whichever direction started the load.
			mPullListView.setPullDownResult(getSucc);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			
			// hasData is passed on only when it is false; otherwise the list receives the
			// more-data flag.
			if(!hasData)
				mPullListView.setHasData(hasData);
			else 
				mPullListView.setHasMoreData(hasMoreData);
			
			setLastUpdateTime();
			super.onPostExecute(result);

		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
