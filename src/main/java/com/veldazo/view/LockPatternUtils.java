/*
 * saveLockPattern stores the hash under pattern_hash, and checkPattern hashes a new drawing the
 * same way and compares the two. savedPatternExists tells whether a pattern was ever saved.
 */
package com.veldazo.view;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The gesture password: only the SHA-256 hash of the pattern's point indexes (0..8, row by row)
 * is kept, in private preferences.
 */
public class LockPatternUtils {

	private static final String KEY = "pattern_hash";

	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
	}

	public boolean savedPatternExists() {
		return prefs.contains(KEY);
	}

	public void saveLockPattern(List<Integer> pattern) {
		prefs.edit().putString(KEY, hash(pattern)).commit();
	}

	public boolean checkPattern(List<Integer> pattern) {
		// With nothing saved, getString gives null, and no hash equals null, so the check fails.
		return hash(pattern).equals(prefs.getString(KEY, null));
	}

	private static String hash(List<Integer> pattern) {
		byte[] points = new byte[pattern.size()];
		for (int i = 0; i < points.length; i++) {
			// Each index from 0 to 8 fits in one byte, and the bytes keep the drawing's order, so
			// 0,1,2 and 2,1,0 hash differently.
			points[i] = pattern.get(i).byteValue();
		}
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(points), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
