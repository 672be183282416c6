package com.veldazo.view.common.pager;

import android.view.View;

/** Builds the page of a BannerViewPager at an index. */
public interface PageBuilder {
	public View getPage(int index);
}
