package com.veldazo.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldazo.R;
import com.veldazo.view.LoginActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.fragment.FragmentIndicator;
import com.veldazo.view.fragment.HomeFragment;
import com.veldazo.view.fragment.InvestFragment;
import com.veldazo.view.fragment.SelfCenterFragment;

/**
 * The main screen: the chosen tab's fragment (home, invest, my account) above the tab bar. The
 * account tab needs a login: without one, LoginActivity opens, and the tab shows once it comes
 * back with a login.
 */
public class MainActivity extends FragmentActivity {

	private static final int REQUEST_LOGIN = 1;
	private static final int TAB_ACCOUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentIndicator indicator = (FragmentIndicator) findViewById(R.id.indicator);
		indicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
			@Override
			public void onIndicate(View v, int which) {
				if (which == TAB_ACCOUNT && !hasLogin()) {
					startActivityForResult(new Intent(MainActivity.this, LoginActivity.class),
							REQUEST_LOGIN);
				} else {
					showTab(which);
				}
			}
		});
		showTab(0);
	}

	public boolean hasLogin() {
		return "1".equals(((WZDApplication) getApplicationContext()).getSession().get("isLogin"));
	}

	private void showTab(int which) {
		Fragment fragment;
		if (which == 0) {
			fragment = HomeFragment.newInstance(which);
		} else if (which == 1) {
			fragment = InvestFragment.newInstance(which);
		} else {
			fragment = SelfCenterFragment.newInstance(which);
		}
		FragmentIndicator.setIndicator(which);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	/** The screens that go home (去首页) bring this screen back with CLEAR_TOP: it shows the home tab. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showTab(0);
	}

	/** LoginActivity gives 1 after a successful login. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == 1) {
			showTab(TAB_ACCOUNT);
		}
	}
}
