package com.veldazo.view;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import android.app.Application;
import android.content.SharedPreferences;

import com.veldazo.global.G;

/**
 * The application: holds the session (kept in the preferences G.PREFS_LOGIN_NAME, so that a
 * remembered login survives a restart) and the executor of the background tasks.
 */
public class WZDApplication extends Application {

	private static WZDApplication instance;

	private Session session;
	private Executor serviceTaskExecutor;

	public static WZDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		session = new Session(getSharedPreferences(G.PREFS_LOGIN_NAME, MODE_PRIVATE));
		serviceTaskExecutor = Executors.newFixedThreadPool(G.RESOURCE_THREAD_POOL_SIZE);
	}

	public Session getSession() {
		return session;
	}

	public String getSessionId() {
		return session.get("jSessionId");
	}

	public Executor getServiceTaskExecutor() {
		return serviceTaskExecutor;
	}

	/**
	 * The session's string values.
	 */
	public static class Session {

		private final SharedPreferences prefs;

		Session(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public String get(String key) {
			return prefs.getString(key, null);
		}

		public void set(String key, String value) {
			prefs.edit().putString(key, value).commit();
		}

		public void set(Map<String, String> values) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, String> e : values.entrySet()) {
				editor.putString(e.getKey(), e.getValue());
			}
			editor.commit();
		}
	}
}
