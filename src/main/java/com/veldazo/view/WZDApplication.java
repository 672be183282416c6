package com.veldazo.view;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import android.app.Application;
import android.content.SharedPreferences;

import com.veldazo.domain.RemoteAction;
import com.veldazo.global.G;
import com.veldazo.resource.Banner;
import com.veldazo.resource.RemoteResource;
import com.veldazo.saf.configure.ConfigManager;
import com.veldazo.util.MyHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: holds the session (kept in the preferences G.PREFS_LOGIN_NAME, so that a
 * remembered login survives a restart) and the executor of the background tasks.
 */
public class WZDApplication extends Application {

	private static WZDApplication instance;

	private Session session;
	private Executor serviceTaskExecutor;
	private volatile ConfigManager bannerConfigManager;
	private final ConfigManager globalConfigManager = new ConfigManager("未加载");
	private LockPatternUtils lockPatternUtils;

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
	 * Fetches the home page's banner config from the server. The image paths it gives are
	 * resolved against the app's own host (G.URL_PREFIX); a failed load leaves a config that is
	 * not ready and tells why.
	 */
	public void loadBannerConfig() {
		String result = MyHttpClient.get(MyHttpClient.getHttpClient(this),
				G.URL_GET_HOME_BANNER_INFO, getSessionId());
		try {
			JSONObject root = new JSONObject(result);
			JSONArray rows = root.getJSONArray("banners");
			List<Banner> banners = new ArrayList<Banner>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String image = URI.create(G.URL_PREFIX).resolve(row.getString("image")).toString();
				banners.add(new Banner(row.getString("title"), new RemoteResource(image),
						row.optString("link")));
			}
			Map<Integer, Object> values = new HashMap<Integer, Object>();
			values.put(G.BCK_BANNER_WIDTH, root.getInt("width"));
			values.put(G.BCK_BANNER_HEIGHT, root.getInt("height"));
			values.put(G.BCK_BANNER_DATA, banners);
			bannerConfigManager = new ConfigManager(values);
		} catch (JSONException e) {
			bannerConfigManager = new ConfigManager(e.getMessage());
		}
	}

	/** The banner config, null until loadBannerConfig has run. */
	public ConfigManager getBannerConfigManager() {
		return bannerConfigManager;
	}

	/** The global config, which nothing loads here, so it is never ready. */
	public ConfigManager getGlobalConfigManager() {
		return globalConfigManager;
	}

	/** The server call of the global config under that key (G.GCK_API_...). */
	public RemoteAction getAction(int key) {
		return (RemoteAction) globalConfigManager.getObject(key);
	}

	/** The gesture password's store, made at first use. */
	public synchronized LockPatternUtils getLockPatternUtils() {
		if (lockPatternUtils == null) {
			lockPatternUtils = new LockPatternUtils(this);
		}
		return lockPatternUtils;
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
