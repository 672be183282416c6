/*
 * Contract for an elastic pull-down header. It exposes its layout and height, starts or clears an
 * animation, sets the tip and last-update text, shows or hides its arrow, progress bar and
 * last-update line, and switches between the four int states declared here.
 */
package com.veldazo.lib.ui;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	public static final int RELEASE_To_REFRESH = 0; // 释放刷新
	public static final int PULL_To_REFRESH = 1; // 下拉刷新
	public static final int REFRESHING = 2; // 正在刷新
	public static final int DONE = 3; // 刷新完成

	public View getElasticLayout();

	public int getElasticHeight();

	public void clearAnimation();

	public void startAnimation(Animation elasticAnimation);

	public void setLastUpdateText(String updateText);

	public void setTips(String tipsText);

	public void showArrow(int visivity);

	public void showProgressBar(int visivity);
	
	public void showLastUpdate(int visivity);
	
	public void changeElasticState(int state, boolean isBack);
}
