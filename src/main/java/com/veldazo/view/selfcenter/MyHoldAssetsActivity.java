/*
 * Shows a user's asset breakdown that the launching intent passes in. onCreate reads the
 * serialized UserInfo, injects the annotated views and sets up the title bar, whose back button
 * closes the screen. It then writes four amounts into the text views, each followed by the yuan
 * sign.
 */
package com.veldazo.view.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.UserInfo;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyHoldAssetsActivity extends BaseActivity {

	@ViewInject(R.id.title)					private TitleView mTitle;
	@ViewInject(R.id.self_mywhole_assets_num)		private TextView wholeassets;
	@ViewInject(R.id.self_remain_assets_num)		private TextView remainassets;
	@ViewInject(R.id.self_last_assets_num)			private TextView lastassets;
	@ViewInject(R.id.self_unuse_assets_num)			private TextView unassets;
	private UserInfo user = new UserInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_zichan);
		
		Intent intent = getIntent();
        // The starting intent must carry extras with a UserInfo under "userinfo"; if getExtras()
        // returns null this line throws.
        user = (UserInfo)intent.getExtras().getSerializable("userinfo");
        
        // Must run after setContentView and before findViews and setText, because the @ViewInject
        // fields stay null until they are injected.
        ViewUtils.inject(this); 
        findViews();
        setText(user);
	}

	private void findViews() {
		initTitle();
		
	}

	private void initTitle() {
		mTitle.setTitle(R.string.sc_wholeassets);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
			public void onClick(View view) {
				MyHoldAssetsActivity.this.finish();
			}
		});
	}

	private void setText(UserInfo user) {
		// Each amount is shown as the getter's plain string form plus the suffix, with no number
		// formatting. Note that lastassets shows the available amount and remainassets the
		// unreceived one.
		this.wholeassets.setText(user.getTotal_asset()+"元");
		this.lastassets.setText(user.getAvail_asset()+"元");
		this.remainassets.setText(user.getUnreceived_asset()+"元");
		this.unassets.setText(user.getUnavail_asset()+"元");
	}
}
