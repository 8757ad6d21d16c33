/*
 * Reads and writes one private SharedPreferences file named by ABConfig, reached through the
 * ABApplication instance. ABApplication.onCreate must therefore have run first.
 */
package com.fenvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvitia.android.application.ABApplication;

/**
 * 本地缓存(SharedPreferences)
 */
public class ABPreferenceUtils {

	private static SharedPreferences getPreferences() {
		return ABApplication.getInstance().getSharedPreferences(ABConfig.PREFERENCE_CACHE_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringParam(String key) {
		// A missing key reads as an empty string.
		return getPreferences().getString(key, "");
	}

	public static int getIntParam(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void saveParam(String key, String value) {
		// apply updates the in-memory value at once and writes to disk in the background.
		getPreferences().edit().putString(key, value).apply();
	}
}
