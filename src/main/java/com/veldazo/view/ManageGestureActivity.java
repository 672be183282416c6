/*
 * Lets the user turn a gesture lock on or off, keeping the choice as the boolean "gpw_flag" in the
 * shf_guestPW preferences. At start, setContext sets the switch and the "set gesture" row from
 * that flag. Flipping the switch then updates the flag and the row, and when turning it on with no
 * saved pattern it opens CreateGesturePasswordActivity instead of setting the flag. Tapping the
 * row always opens the creation screen.
 */
package com.veldazo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.veldazo.util.SwitchButton;
import com.veldazo.util.SwitchButton.OnChangeListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ManageGestureActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TitleView mTitle;
	
	@ViewInject(R.id.btn_switch)
	private SwitchButton btnSwitch;
	
	@ViewInject(R.id.rl_set_gesture)
	private RelativeLayout rlSetGesture;
	
	private SharedPreferences sp; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_manage);
		ViewUtils.inject(this);
		sp = getSharedPreferences(getString(R.string.shf_guestPW),
				Context.MODE_PRIVATE);
		initTitle();
		setListener();
		setContext();
	}
	
	private void initTitle() {
		mTitle.setTitle(R.string.gesture_manage);
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.left_btn, new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void setListener() {
		btnSwitch.setOnChangeListener(new OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(state){
					// With no saved pattern the flag is not written here, so it stays as it was,
					// while the row is still shown.
					if (!WZDApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
						Intent i = new Intent(ManageGestureActivity.this,
								CreateGesturePasswordActivity.class);
						startActivity(i);
					} else {
						sp.edit().putBoolean("gpw_flag", true).commit();
					}
					rlSetGesture.setVisibility(View.VISIBLE);
				}else{
					// commit() writes synchronously, so the flag is stored before the row is
					// hidden.
					sp.edit().putBoolean("gpw_flag", false).commit();
					rlSetGesture.setVisibility(View.GONE);
				}
			}
		});
		rlSetGesture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ManageGestureActivity.this,CreateGesturePasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setContext() {
		// A missing key reads as false, so on first use the switch starts off and the row is
		// hidden.
		if(sp.getBoolean("gpw_flag", false)){
			btnSwitch.setInitSwitch(true);
			rlSetGesture.setVisibility(View.VISIBLE);
		}else{
			btnSwitch.setInitSwitch(false);
			rlSetGesture.setVisibility(View.GONE);
		}
	}

}
