/*
 * Home screen fragment that shows a rotating banner and the first listed loan item.
 * onActivityCreated injects views, hooks up pull-down refresh and calls initBanner, which loads
 * the banner configuration on the application's service executor and signals the handler; the
 * handler then builds the pager through BannerHelper, which is given this fragment as page and dot
 * builder. onStart schedules PagerTask every sleepTime seconds to advance the banner through the
 * same handler, and runs GetDataTask, whose JSON result fills the loan card views and sets bidId.
 * Both click targets need a non-empty bidId to open the detail screen.
 */
package com.veldazo.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.global.G;
import com.veldazo.lib.ui.PullDownElasticImp;
import com.veldazo.lib.ui.PullDownScrollView;
import com.veldazo.lib.ui.TasksCompletedView;
import com.veldazo.resource.Banner;
import com.veldazo.saf.configure.ConfigManager;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.HtmlActivity;
import com.veldazo.view.LoanItemDetailActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.common.RemoteImageView;
import com.veldazo.view.common.pager.BannerHelper;
import com.veldazo.view.common.pager.BannerViewPager;
import com.veldazo.view.common.pager.DotBuilder;
import com.veldazo.view.common.pager.PageBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment  implements PageBuilder,DotBuilder,PullDownScrollView.RefreshListener {
	/**
	 * Filled by loadBanner from the banner configuration; getPage indexes into it, so it has to be
	 * set before the pager asks for pages.
	 */
	private List<Banner> banner_data;
	private BannerHelper banner_pager;
	private FragmentActivity mActivity;
	private View mParent;
	@ViewInject(R.id.refresh_root)
	private PullDownScrollView mPullDownScrollView;
	@ViewInject(R.id.tasks_view)
	private TasksCompletedView mTasksView;
	@ViewInject(R.id.home_dayleast)
	private TextView dayleast;
	@ViewInject(R.id.home_moneyleast)
	private TextView moneyleast;
	@ViewInject(R.id.home_ltype_pic)
	private ImageView ltypepic;
	@ViewInject(R.id.btn_goto_buy)
	private Button btn_goto_buy;
	/**
	 * Replaced with a new instance in onStart and onResume and shut down in onPause and onStop; a
	 * shut-down executor cannot run new tasks, so each restart needs a fresh one.
	 */
	private ScheduledExecutorService scheduledExecutor;
	/**
	 * Seconds between banner advances, used as both the initial delay and the period.
	 */
	private int sleepTime = 3;
	/**
	 * Pager height that loadBanner computes from the configured aspect ratio.
	 */
	private int banner_height;
	private String ltype = "";
	/**
	 * Empty until GetDataTask parses a first item; clickBtn opens the detail screen only when it
	 * is non-empty.
	 */
	private String bidId = "";
	/**
	 * Set in onActivityCreated, which the lifecycle runs before onStart first starts GetDataTask.
	 */
	private String getBidInfoUrl;
	@ViewInject(R.id.bid_title)
	private TextView titleText;
	/**
	 * Handler message codes; PagerTask sends 0, which matches neither of them.
	 */
	private static final int SIGNAL_LOAD_BANNER = 1001;
	private static final int SIGNAL_LOAD_BANNER_FAILED = 1002;

	/**
	 * SIGNAL_LOAD_BANNER builds the pager. SIGNAL_LOAD_BANNER_FAILED does nothing, so the banner
	 * stays hidden. Any other code, including the 0 sent by PagerTask, shows the next page once the
	 * pager is built.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == SIGNAL_LOAD_BANNER) {
				loadBanner();
			} else if (msg.what == SIGNAL_LOAD_BANNER_FAILED) {

			} else if (banner_pager != null) {
				banner_pager.addCurrentIndex();
				banner_pager.setCurrentBanner();

			}

		}
	};

	private Paint paint;
	private Canvas canvas;
	private Bitmap baseBitmap;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Create a new instance of HomeFragment, providing "num" as the "index"
	 * argument.
	 */
	public static HomeFragment newInstance(int num) {
		// The index is kept in the arguments bundle so getShownIndex can read it back after the
		// system recreates the fragment.
		HomeFragment f = new HomeFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", num);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		// Falls back to 0 when the key is absent; getArguments must be non-null, which holds for
		// instances made by newInstance.
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("Home", "call onActivityCreated");
		mActivity = this.getActivity();
		mParent = this.getView();
		// Screen size comes from the application session; parseInt throws if either value is
		// missing or not numeric.
		screenWidth = Integer.parseInt(((WZDApplication) mActivity
				.getApplicationContext()).getSession().get("screenWidth"));
		screenHeight = Integer.parseInt(((WZDApplication) mActivity
				.getApplicationContext()).getSession().get("screenHeight"));
		// Injection has to come before the listener setup below, since the @ViewInject fields stay
		// null until then.
		ViewUtils.inject(this, mParent);
		mPullDownScrollView.setRefreshListener(this);

		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(
				mActivity));

		// initBanner does not use the URL set below; the pager is only built later, when the
		// handler receives the load signal.
		initBanner();
		getBidInfoUrl = "https://www.loanapp.example/api/getIndexList.html?appSource=android&appVersion=" + G.APPVERSION;
	}

	@OnClick({ R.id.btn_goto_buy,R.id.tasks_view })
	public void clickBtn(View view) {
		// Both targets behave the same way: they open the detail screen for bidId, or only log
		// when no item has loaded yet.
		switch (view.getId()) {
		case R.id.tasks_view:
			if (!"".equals(bidId)) {
				Intent intent = new Intent(mActivity,
						LoanItemDetailActivity.class);
				intent.putExtra("item_id", bidId);
				mActivity.startActivity(intent);

			} else {
				Log.d("Home", "bid:" + bidId);
			}
			break;
		case R.id.btn_goto_buy:
			if (!"".equals(bidId)) {
				Intent intent = new Intent(mActivity,
						LoanItemDetailActivity.class);
				intent.putExtra("item_id", bidId);
				mActivity.startActivity(intent);
			} else {
				Log.d("Home", "bid:" + bidId);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public View getPage(int index) {

		// Builds one banner page; the link is stored as the view's tag and the title as its
		// content description, so banner_click_listener can read both back.
		final RemoteImageView img_view = new RemoteImageView(
				mActivity, null);

		Banner banner = banner_data.get(index);

		img_view.setContentDescription(banner.getTitle());
		img_view.setImageRemoteResource(banner.getImage());
		// Banners with a null or empty link get no click listener, so tapping them does nothing.
		if (banner.getLink() != null && !"".equals(banner.getLink())) {

			img_view.setOnClickListener(banner_click_listener);
			img_view.setTag(banner.getLink());

		}
		return img_view;
	}

	@Override
	public ImageView getDot(int index) {
		// Each dot is a clickable image with 15 px side padding, centred horizontally in its row.
		ImageView img_view = new ImageView(mActivity);
		img_view.setImageResource(R.drawable.dot);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		img_view.setLayoutParams(lp);
		img_view.setClickable(true);
		img_view.setPadding(15, 0, 15, 0);

		return img_view;
	}

	private void setBannerVisible(boolean visible) {
		if (visible) {
			// GONE also removes the banner's space from the layout, not just its drawing.
			mParent.findViewById(R.id.banner).setVisibility(View.VISIBLE);
		} else {
			mParent.findViewById(R.id.banner).setVisibility(View.GONE);
		}
	}

	public View.OnClickListener banner_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the link and title that getPage stored on the tapped view in HtmlActivity.
			Intent intent = new Intent(mActivity, HtmlActivity.class);
			intent.putExtra("url", (String) v.getTag());
			intent.putExtra("title", v.getContentDescription());
			startActivity(intent);
		}

	};

	private void initBanner() {
		// Hidden first so nothing shows until loadBanner has built and sized the pager.
		setBannerVisible(false);
		((WZDApplication) mActivity.getApplicationContext())
				.getServiceTaskExecutor().execute(new Runnable() {

					@Override
					public void run() {
						((WZDApplication) mActivity.getApplicationContext())
								.loadBannerConfig();

						ConfigManager banner_config = ((WZDApplication) mActivity
								.getApplicationContext())
								.getBannerConfigManager();

						if (banner_config != null && banner_config.isReady()) {
							Log.d("FragmentHome", "init banner now");
							handler.sendEmptyMessage(SIGNAL_LOAD_BANNER);

						} else {
							Log.e("FragmentHome", "Banner not ready!!!!!!!");
							// The handler ignores this code, so the banner stays hidden; the lines
							// below only log why.
							handler.sendEmptyMessage(SIGNAL_LOAD_BANNER_FAILED);
							if (banner_config == null) {
								Log.e("FragmentHome",
										"Banner configuration is empty!!!!!!!");
							} else {
								Log.d("FragmentHome",
										"Banner Configuration Status: "
												+ banner_config.getStatus());
							}
						}
					}
				});

	}

	private void loadBanner() {
		Log.d("MainActivity", "Load banner");
		ConfigManager banner_config = ((WZDApplication) mActivity
				.getApplicationContext()).getBannerConfigManager();
		// Width over height gives the aspect ratio, for example 720 by 240 gives 3.0; the division
		// is done in double, so a height of 0 does not throw.
		int banner_width = banner_config.getInt(G.BCK_BANNER_WIDTH);
		int banner_height = banner_config.getInt(G.BCK_BANNER_HEIGHT);

		// The stored object is cast to a list of Banner without a check.
		banner_data = (List<Banner>) banner_config
				.getObject(G.BCK_BANNER_DATA);

		BannerViewPager viewPager = (BannerViewPager) mParent
				.findViewById(R.id.viewpager);
		// The page count comes from banner_data, and the dot views go into the R.id.ll container.
		banner_pager = new BannerHelper(viewPager, this, banner_data.size(),
				this, (LinearLayout) mParent.findViewById(R.id.ll), this);

		banner_pager.initViews();
		banner_pager.setPagerHeight(banner_width * 1.0 / banner_height);
		this.banner_height = banner_pager.getHeight(banner_width * 1.0
				/ banner_height);
		// Shown only after the pager is built and sized.
		setBannerVisible(true);

	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// A pull-down always reloads the loan card; the banner is retried only when no config
		// manager exists, not when one exists but is not ready.
		new GetDataTask().execute();
		ConfigManager banner_config = ((WZDApplication) mActivity
				.getApplicationContext()).getBannerConfigManager();
		if (banner_config == null) {
			initBanner();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Home", "call start");
		FragmentIndicator.setIndicator(0);
		// Any executor left from an earlier start is shut down first, so an old schedule does not
		// keep running alongside the new one.
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdown();
		}
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

		scheduledExecutor.scheduleAtFixedRate(new PagerTask()// 根据轮换图片更改时间刷新界面
				, sleepTime, sleepTime, TimeUnit.SECONDS);
		// Reloads the loan card on every start, so coming back to this screen refreshes it.
		new GetDataTask().execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause shut the rotation down; a pause without a stop restarts it here.
		if (scheduledExecutor != null && scheduledExecutor.isShutdown()) {
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutor.scheduleAtFixedRate(new PagerTask(), sleepTime, sleepTime, TimeUnit.SECONDS);
		}
	}

	@Override
	public void onPause() {
		Log.d("Home", "call pause");
		super.onPause();
		// 如果轮换线程池不为空，就销毁线程池
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdown();
		}

	}

	@Override
	public void onStop() {
		Log.d("Home", "call stop");
		super.onStop();
		// onPause has normally shut it down already; calling shutdown again has no effect.
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdown();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Kept when the request throws; it is not JSON, so onPostExecute hits its
			// JSONException path and only ends the refresh.
			String result = "error";
			try {

				result = MyHttpClient.get(MyHttpClient
						.getHttpClient(HomeFragment.this.mActivity),
						getBidInfoUrl,
						((WZDApplication) mActivity.getApplicationContext())
								.getSessionId());
				if (result.equals("error_connect")) {
					Log.d("HomeFragment", "New Work Conneted Failed");
					result = "error_connect";
				}
				Thread.sleep(1000);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("HomeFragment", "Failed To Get User Bank Info");
				result = "error";
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.d("HomeFragment", "execute result:" + result);
				// Any non-JSON result, such as the error strings, throws here; finishRefresh below
				// still runs after the catch.
				JSONObject root = new JSONObject(result);
				if (root.has("dataList")) {
					JSONArray dataList = root.getJSONArray("dataList");
					// Only the first entry is shown; an empty dataList throws here, leaving bidId
					// and all views unchanged.
					JSONObject data = dataList.getJSONObject(0);

					bidId = data.getString("id");
					ltype = data.getString("borrowUse");
					// The trimmed borrowUse value picks the type badge: two specific values have
					// their own images, and any other value uses the hot image.
					if ("体验标".equals(ltype.trim())) {
						ltypepic.setBackgroundResource(R.drawable.fuli_pic);
					} else if ("渝融宝".equals(ltype.trim())) {
						ltypepic.setBackgroundResource(R.drawable.roo_pic);
					} else {
						ltypepic.setBackgroundResource(R.drawable.hot_pic);
					}

					if (data.has("title")) {
						String title = data.getString("title");
						int ts = 18;
						if (title != null) {
							titleText.setText(title);
							// Titles under 10 characters stay at 18 sp; a 12-character title, for
							// example, drops to 12 sp.
							if (title.length() < 10) {
								ts = 18;
							} else {
								ts = 12;
							}
							titleText.setTextSize(ts);

						}
						Log.d("title", data.getString("title"));
					}

					// A missing apr throws here, after bidId, badge and title are set but before
					// progress, term, amount and status are updated.
					double apr = data.getDouble("apr");
					if (data.has("scales")) {
						// scales is a fraction: 0.35, for example, becomes 35.0 for the progress
						// view.
						double progress = data.getDouble("scales") * 100.00;
						mTasksView.setProgress(progress, apr, true, true);
					}

					if (data.has("datalimit")) {
						dayleast.setText(data.getString("datalimit"));
					}
					if (data.has("lowestAccount")) {
						moneyleast.setText(data.getString("lowestAccount")
								+ "元");
					}
					if (data.has("borrowStatus")) {
						btn_goto_buy.setText(data.getString("borrowStatus"));
						// Any status text other than the one compared here switches the button to
						// the no-buy background.
						if(!"立即投标".equals(data.getString("borrowStatus"))){
							btn_goto_buy.setBackgroundResource(R.drawable.detail_btn_nobuy);
						}
						
					}

				} else {
					Log.e("HomeFragment", "No Key dataView");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on success and failure alike, so the pull-down indicator always closes; the
			// label uses a 12-hour hh:mm:ss time.
			mPullDownScrollView.finishRefresh("上次更新 "
					+ new SimpleDateFormat("hh:mm:ss").format(new Date()));
		}
	}

	/**
	 * Runs on the scheduled executor's thread. It leaves advancing the index and showing the page
	 * to the handler.
	 */
	private class PagerTask implements Runnable {

		@Override
		public void run() {

			handler.sendEmptyMessage(0);

		}

	}

}
