/*
 * Hosts two pages of investment records in a swipeable pager and keeps them in step with a
 * two-button segmented control. onCreate sets the layout, then findViews sets up the title, the
 * segmented control and the pager, in that order. The segment listener reads mViewPager, which
 * initFragment assigns afterward, so that listener must not fire before initFragment has run. Page
 * 0 holds the fragment created with 1 and page 1 the fragment created with 2, which the fragment
 * maps to its two record types. Swiping checks the matching segment and tapping a segment moves
 * the pager, so each side drives the other.
 */
package com.veldazo.view.selfcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.veldazo.lib.ui.fragmentpager.MyFragmentPagerAdapter;
import com.veldazo.util.SegmentedGroup;
import com.veldazo.view.WZDApplication;

import java.util.ArrayList;

public class SelfInvestRecordActivity extends FragmentActivity {

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentsList;
	private SegmentedGroup segmentedGroup;
	private TitleView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the window title must come before setContentView; the layout supplies its own
		// TitleView instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selfinvestrecord_list);
		findViews();
	}

	private void findViews() {
		initTitle();
		initSegmented();
		initFragment();
	}

	private void initFragment() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager1);
		fragmentsList = new ArrayList<Fragment>();
		Fragment xfragment = SelfInvestRecordFragment.newInstance(1);
		Fragment tFragment = SelfInvestRecordFragment.newInstance(2);
		fragmentsList.add(xfragment);
		fragmentsList.add(tFragment);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initSegmented() {
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
		segmentedGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the first segment selects page 1, so the
						// control is treated as having exactly two segments.
						if (checkedId == R.id.segmented1) {
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(1);
						}

					}

				});
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.selfir_title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.string.back,new OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The screen width is kept in the session as a string, so parseInt needs a decimal integer
		// there; screens 500 wide or narrower get a smaller 20sp title.
		if (Integer.parseInt(((WZDApplication) getApplicationContext())
				.getSession().get("screenWidth")) <= 500) {
			((TextView) findViewById(R.id.title_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Checking a segment also runs the group's onCheckedChanged, which asks the pager for
			// the page it already shows.
			switch (index) {
			case 0:
				segmentedGroup.check(R.id.segmented1);
				break;
			case 1:
				segmentedGroup.check(R.id.segmented2);
				break;
			default:
				break;
			}

		}

	}
}
