/*
 * Shows the user's bonuses in two tabs, each a MyBonusFragment page in a ViewPager, created with
 * arguments 1 and 2. Tab colours are kept in step from two sides: tapping a tab text moves the
 * pager and recolours, and swiping fires onPageSelected, which recolours too. userId is read from
 * the application session's "tokenid", which LoginActivity stores after a successful sign-in.
 */
package com.veldazo.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.veldazo.lib.ui.fragmentpager.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的红包：未使用 / 已使用 两个标签页
 */

public class MyBonusActivity extends  FragmentActivity {
	
	
	/**
	 * 顶部title
	 */
	private TitleView mTitle;

	
	
	
	private TextView tab1;

	private TextView tab2;
	
	//标题数组
	private String titles[]={"未使用","已使用"};
	
	
	
	private ViewPager mViewPager;

	private PagerAdapter mPagerAdapter;

	private ArrayList<Fragment> fragmentsList;
	
	
	
	/**
	 * Static, so every instance shares it; it holds the value read by the most recent onCreate.
	 */
	private static String userId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_bonus);
		
		initTitle();
		
		tab1=(TextView)findViewById(R.id.tab1);//初始化控件
		tab1.setText(titles[0]);//设置文本
		// The initial colours match page 0, which is selected below.
		tab1.setTextColor(getResources().getColorStateList(R.color.theme_orange));//设置字体颜色
		tab1.setOnClickListener(mTabClickListener);
		
		tab2=(TextView)findViewById(R.id.tab2);//初始化控件
		tab2.setText(titles[1]);//设置文本
		tab2.setTextColor(getResources().getColorStateList(R.color.login_tip_txt));//设置字体颜色
		tab2.setOnClickListener(mTabClickListener);
		
		
		
		
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager1); 
		
		//将fragment装进列表中  
        fragmentsList = new ArrayList<Fragment>();  
        // Page index 0 gets argument 1 and index 1 gets argument 2; the list order sets the page
        // order.
        Fragment xfragment = MyBonusFragment.newInstance(1);  
        Fragment tFragment = MyBonusFragment.newInstance(2);  
        fragmentsList.add(xfragment);  
        fragmentsList.add(tFragment);  
        //设置ViewPage的适配器  
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList)); 
		 //设置ViewPage当前页  
        mViewPager.setCurrentItem(0);  
		
		//设置填充ViewPager页面的事件监听器  
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());  
        
        // The cast requires the application object to be a WZDApplication.
        userId = ((WZDApplication)getApplicationContext()).getSession().get("tokenid");
        
	}
	
	/**
	 * 初始化顶部Title栏
	 */
	private void initTitle() {
		// Needs setContentView to have run first, since it looks the title view up.
		mTitle =  (TitleView)findViewById(R.id.title);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setTitle(R.string.mybonus);
	}
	
	
	/**
	 * Only positions 0 and 1 are handled; any other position leaves the colours unchanged.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener  {
		
		
	
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {	
			
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {  
		        case 0:  
		            tab1.setTextColor(getResources().getColorStateList(R.color.theme_orange));//设置字体颜色
		            tab2.setTextColor(getResources().getColorStateList(R.color.login_tip_txt));//设置字体颜色
		            break;  
		        case 1:  
		            tab1.setTextColor(getResources().getColorStateList(R.color.login_tip_txt));//设置字体颜色
		            tab2.setTextColor(getResources().getColorStateList(R.color.theme_orange));//设置字体颜色
		            break;
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	
	private OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			
			// When the page actually changes, setCurrentItem also fires onPageSelected, so the
			// colours are set twice; tapping the tab already shown recolours only here.
			if (v.getId()==R.id.tab1) {// 点击tab1
				mViewPager.setCurrentItem(0);
				tab1.setTextColor(getResources().getColorStateList(R.color.theme_orange));//设置字体颜色
				tab2.setTextColor(getResources().getColorStateList(R.color.login_tip_txt));//设置字体颜色
				
				
			}else if (v.getId()==R.id.tab2) {// 点击tab2
				mViewPager.setCurrentItem(1);
				tab1.setTextColor(getResources().getColorStateList(R.color.login_tip_txt));//设置字体颜色
				tab2.setTextColor(getResources().getColorStateList(R.color.theme_orange));//设置字体颜色
			}
		} 
	};
	
	
}
