package com.veldazo.view.common.pager;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Fills a BannerViewPager with the pages of a PageBuilder and a row of dots from a DotBuilder,
 * the dot of the shown page marked. addCurrentIndex and setCurrentBanner turn the banner on (the
 * fragment's three-second rotation). It reads the screen through the pager's own resources, so a
 * banner that arrives after its fragment has left still builds.
 */
public class BannerHelper {

	private final BannerViewPager pager;
	private final PageBuilder pageBuilder;
	private final int count;
	private final DotBuilder dotBuilder;
	private final LinearLayout dots;
	private final List<View> pages = new ArrayList<View>();
	private volatile int currentIndex;

	public BannerHelper(BannerViewPager pager, PageBuilder pageBuilder, int count,
			DotBuilder dotBuilder, LinearLayout dots, Fragment fragment) {
		this.pager = pager;
		this.pageBuilder = pageBuilder;
		this.count = count;
		this.dotBuilder = dotBuilder;
		this.dots = dots;
	}

	public void initViews() {
		dots.removeAllViews();
		for (int i = 0; i < count; i++) {
			final int index = i;
			pages.add(pageBuilder.getPage(i));
			ImageView dot = dotBuilder.getDot(i);
			dot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			dots.addView(dot);
		}
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				markDot(position);
			}
		});
		markDot(0);
	}

	/** The pager's height for a banner of that width/height ratio shown across the screen. */
	public int getHeight(double ratio) {
		return (int) (pager.getResources().getDisplayMetrics().widthPixels / ratio);
	}

	public void setPagerHeight(double ratio) {
		ViewGroup.LayoutParams lp = pager.getLayoutParams();
		lp.height = getHeight(ratio);
		pager.setLayoutParams(lp);
	}

	/** Moves to the next page, after the last back to the first; runs on the rotation's thread. */
	public void addCurrentIndex() {
		currentIndex = (currentIndex + 1) % count;
	}

	/** Shows the page of the current index. */
	public void setCurrentBanner() {
		pager.setCurrentItem(currentIndex);
	}

	private void markDot(int index) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
		}
	}
}
