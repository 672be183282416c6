package com.veldazo.view;

import android.app.Activity;
import android.content.Intent;

/**
 * The base of most screens: gives the application as WZDApplication, and starts screens that
 * need a login after LoginActivity when there is none.
 */
public class BaseActivity extends Activity {

	private static final int REQUEST_LOGIN = 1000;

	private Intent afterLogin;

	@Override
	public WZDApplication getApplicationContext() {
		return (WZDApplication) super.getApplicationContext();
	}

	public void startActivityAfterLogin(Intent intent) {
		if ("1".equals(getApplicationContext().getSession().get("isLogin"))) {
			startActivity(intent);
		} else {
			afterLogin = intent;
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == 1 && afterLogin != null) {
			startActivity(afterLogin);
		}
		if (requestCode == REQUEST_LOGIN) {
			afterLogin = null;
		}
	}
}
