/*
 * Shows the splash layout, records the screen size, and after a fixed delay opens either a
 * first-run guide or the main screen. The choice comes from the boolean "isFirstIn" in the
 * "first_pref" preferences, which defaults to true when it is absent. Each onStart reads that
 * flag, queues a delayed GOTO_NEXT message on mHandler, creates a folder on external storage if it
 * is missing, and stores the screen size in the session; onStop removes the pending message. A
 * separate Runnable builds a device-info form and posts it to a URL taken from the global
 * configuration.
 */
package com.veldazo.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

import com.veldazo.R;
import com.veldazo.domain.RemoteAction;
import com.veldazo.global.G;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends BaseActivity {

	/**
	 * Set in init just before GOTO_NEXT is queued, so gotoNext routes on the value read during the
	 * current start.
	 */
	private boolean isFirstIn = false;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Static, so other classes can read the size without an instance; each onCreate overwrites
	 * both values with the default display's width and height.
	 */
	public static int width ;
	public static int height ;
	
	private static final int CHECK_CONFIG = 1001;
	private static final int GOTO_NEXT = 1002;
	
	/**
	 * Time from each onStart until gotoNext runs.
	 */
	private static final long SPLASH_DELAY_MILLIS = 1500;
	private static final long WAIT_DELAY_MILLIS = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(G.tag("Morgan"), "This is splash activity.");

		setContentView(R.layout.activity_splash);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// init runs on every onStart, so each return to the foreground queues a delayed GOTO_NEXT;
		// onStop removes it.
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the user leaves within the 1500 ms delay, no navigation happens; the next onStart
		// queues a new message.
		mHandler.removeMessages(GOTO_NEXT);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * gotoNext runs on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what){

			case GOTO_NEXT:
				gotoNext();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void init(){
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		
		mHandler.sendEmptyMessageDelayed(GOTO_NEXT, SPLASH_DELAY_MILLIS);
		
		
		// File.mkdir creates only the last path component, so the external storage root must
		// already exist for this to succeed.
		String strFolderPath = Environment.getExternalStorageDirectory().getPath()+G.SPLASHFILEDIR;
		File folder = new File(strFolderPath);
		if(!folder.exists())
			folder.mkdir();
		
		getScreenSize();
	}
	
	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
	
	private void gotoNext() {
		if(isFirstIn)
			goGuide();
		else
			goHome();
	}
	
	private void goGuide(){
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}	
	
	@SuppressWarnings("deprecation")
	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int W = dm.widthPixels;// 获取屏幕分辨率宽度
		int H = dm.heightPixels;

		HashMap<String, String> vals = new HashMap<String, String>();
		vals.put("screenWidth", ""+W);
		vals.put("screenHeight", ""+H);
		
		getApplicationContext().getSession().set(vals);
	}
	/**
	 * 获取版本名
	 * @return 当前应用的版本名
	 */
	private String getVersionName() throws Exception
	{
	    // 获取packagemanager的实例
	    PackageManager packageManager = getPackageManager();
	    // getPackageName()是当前应用的包名
	    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	    // getPackageInfo can throw a checked NameNotFoundException, so the caller has to handle
	    // it; the Runnable below does this with its catch.
	    String version = packInfo.versionName;
	    return version;
	}
	
	/**
	 * Unless the global config manager reports ready, it only logs; otherwise it takes the URL
	 * from the action registered under G.GCK_API_POST_DEVICE_INFO.
	 */
	Runnable uploadDevInfo= new Runnable(){
		@Override
		public void run() {
			Log.d("SplashActivity", "Uplode Dev Info Thread Start");
			if(getApplicationContext().getGlobalConfigManager().isReady()) {
				Log.d("SplashActivity", "Get Url With Configuration.");
				RemoteAction ra = getApplicationContext().getAction(G.GCK_API_POST_DEVICE_INFO);
				ra.getMethod();
				String url = ra.getUrl();
				Log.d("SplashActivity", "Get Url: "+url);
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// One try wraps every field, so if a lookup throws, the fields already added are
				// still posted and the later ones are dropped.
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					data.add(new BasicNameValuePair("device_id", tm.getDeviceId()));
					data.add(new BasicNameValuePair("uid",getApplicationContext().getSession().get("userId")));
					data.add(new BasicNameValuePair("os", "android"));
					data.add(new BasicNameValuePair("release","android-" + Build.VERSION.RELEASE));
					data.add(new BasicNameValuePair("version",getVersionName()));
					data.add(new BasicNameValuePair("last_login_time", getApplicationContext().getSession().get("loginTime")));
				}catch(Exception e){
					Log.d("SplashActivity", "Failed To Get App Version");
					e.printStackTrace();
				}
				
				// The post result only chooses a log message; nothing is stored or retried.
				String result = MyHttpClient.post(MyHttpClient.getHttpClient(SplashActivity.this), url, "",data);
				Log.d("SplashActivity", "Get Result: "+result);
				
				if(result.equals("error_connect")){
					Log.d("SplashActivity", "New Work Conneted Failed");
				}else if(result == null || result.equals("")){
					Log.d("SplashActivity", "New Work Conneted Success");
				}else {
					Log.d("SplashActivity", "Get Result Success");
				}
			}else {
				Log.e("SplashActivity", "Failed To Get Url");
			}
			Log.d("WZDApplication", "Uplode Dev Info Thread End");
		}
	};
}
