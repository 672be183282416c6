package com.veldazo.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldazo.R;
import com.veldazo.view.main.MainActivity;

/**
 * The first run's guide: one page with a button into the main screen. Leaving it records that
 * the guide was seen (isFirstIn=false in "first_pref", which SplashActivity reads).
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/** Left by its button or by back: the next start goes straight to the main screen. */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false)
					.commit();
		}
	}
}
