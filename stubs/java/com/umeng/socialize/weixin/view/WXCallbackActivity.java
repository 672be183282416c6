/*
 * Stand-in for Umeng's WeChat callback activity (a sign-in and share service that is not
 * rebuilt here): a plain Activity that finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
