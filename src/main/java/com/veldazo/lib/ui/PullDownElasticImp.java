package com.veldazo.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldazo.R;

/**
 * The pull-down header of PullDownScrollView: an arrow, a progress bar, the tips that name the
 * state, and the time of the last update.
 */
public class PullDownElasticImp implements IPullDownElastic {

	private final View layout;
	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView tips;
	private final TextView lastUpdate;
	private final int height;

	public PullDownElasticImp(Context context) {
		layout = LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		arrow = (ImageView) layout.findViewById(R.id.head_arrow);
		progress = (ProgressBar) layout.findViewById(R.id.head_progress);
		tips = (TextView) layout.findViewById(R.id.head_tips);
		lastUpdate = (TextView) layout.findViewById(R.id.head_last_update);
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		height = layout.getMeasuredHeight();
	}

	@Override
	public View getElasticLayout() {
		return layout;
	}

	@Override
	public int getElasticHeight() {
		return height;
	}

	@Override
	public void clearAnimation() {
		arrow.clearAnimation();
	}

	@Override
	public void startAnimation(Animation elasticAnimation) {
		arrow.startAnimation(elasticAnimation);
	}

	@Override
	public void setLastUpdateText(String updateText) {
		lastUpdate.setText(updateText);
	}

	@Override
	public void setTips(String tipsText) {
		tips.setText(tipsText);
	}

	@Override
	public void showArrow(int visivity) {
		arrow.setVisibility(visivity);
	}

	@Override
	public void showProgressBar(int visivity) {
		progress.setVisibility(visivity);
	}

	@Override
	public void showLastUpdate(int visivity) {
		lastUpdate.setVisibility(visivity);
	}

	/**
	 * The arrow points down while pulling and up once a release would refresh, so a pull turned
	 * back (isBack) turns it down again.
	 */
	@Override
	public void changeElasticState(int state, boolean isBack) {
		showArrow(state == REFRESHING || state == DONE ? View.GONE : View.VISIBLE);
		showProgressBar(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setRotation(state == RELEASE_To_REFRESH ? 180 : 0);
		switch (state) {
		case RELEASE_To_REFRESH:
			setTips("松开刷新");
			break;
		case PULL_To_REFRESH:
			setTips("下拉刷新");
			break;
		case REFRESHING:
			setTips("正在刷新...");
			break;
		case DONE:
			setTips("刷新完成");
			break;
		}
	}
}
