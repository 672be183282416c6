package com.veldazo.saf.configure;

import java.util.Map;

/**
 * A configuration read from the server, its values under int keys (G.BCK_..., G.GCK_...). It is
 * ready once loaded; until then, or when loading failed, getStatus tells why not.
 */
public class ConfigManager {

	private Map<Integer, Object> values;
	private String status;

	public ConfigManager(Map<Integer, Object> values) {
		this.values = values;
		status = "已加载";
	}

	public ConfigManager(String status) {
		this.status = status;
	}

	public boolean isReady() {
		return values != null;
	}

	public String getStatus() {
		return status;
	}

	public int getInt(int key) {
		return (Integer) values.get(key);
	}

	public Object getObject(int key) {
		return values.get(key);
	}
}
