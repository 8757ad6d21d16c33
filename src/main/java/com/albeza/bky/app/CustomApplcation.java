/*
 * Application class that, after the base startup, listens on the local broadcast bus for the
 * ABConfig.LOG_UPLOAD action. On receipt it clears the shared UserData singleton and opens
 * LoginActivity.
 */
package com.albeza.bky.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvitia.android.application.ABApplication;
import com.fenvitia.android.util.ABConfig;
import com.albeza.bky.bean.UserData;

/**
 * 应用入口：收到重新登录广播时清空用户信息并打开登录页
 */
public class CustomApplcation extends ABApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the whole app lifetime and never unregistered here; only local broadcasts
		// reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(ABConfig.LOG_UPLOAD));
	}

	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserData.getInstance().clear();
			Intent login = new Intent(CustomApplcation.this, LoginActivity.class);
			// NEW_TASK is needed because the login screen is started from the application context,
			// not from an activity; CLEAR_TOP removes activities above an existing LoginActivity.
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login);
		}
	};

}
