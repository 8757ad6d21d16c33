/*
 * Sends debug messages to Logcat under one fixed tag.
 */
package com.fenvitia.android.log;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "albeza";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
