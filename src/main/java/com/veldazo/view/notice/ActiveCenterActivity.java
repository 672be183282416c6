/*
 * Shows a screen with a title bar, whose back button closes the screen, and a single image. Its
 * views are wired by annotation injection after the layout is set.
 */
package com.veldazo.view.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActiveCenterActivity extends Activity {

	@ViewInject(R.id.activitypic)
	private ImageView activitypic ;
	@ViewInject(R.id.title)
	private TitleView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android rejects the feature request. inject in
		// turn needs the layout to be set so the annotated fields can be found, and the init
		// methods need those fields.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activitys);
		ViewUtils.inject(this);
		initTitle();
		initData();
	}
	
	private void initData() {
		activitypic.setBackgroundResource(R.drawable.activitypic);
		
	}

	private void initTitle() {
		mTitle.setTitle(R.string.activecenter_title);
		mTitle.setTitleColor();
		

		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {					// Title加入返回按钮
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
	}

	@OnClick({R.id.talert})
	public void clickBtn(View view) {
		switch(view.getId()) {
		
		}
	}

}
