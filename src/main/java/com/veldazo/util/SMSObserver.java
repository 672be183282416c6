package com.veldazo.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收件箱变化时读取最新一条短信，取出其中的6位验证码，以 what 1 发给 handler
 */
public class SMSObserver extends ContentObserver {

	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private Context context;
	private Handler handler;
	private Uri uri;

	public SMSObserver(Context context, Handler handler, Uri uri) {
		super(handler);
		this.context = context;
		this.handler = handler;
		this.uri = uri;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher m = CODE.matcher(String.valueOf(cursor.getString(0)));
				if (m.find()) {
					handler.obtainMessage(1, m.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
