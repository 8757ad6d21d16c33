/*
 * Keeps the running Application in a static field, so getInstance returns null until onCreate has
 * run.
 */
package com.fenvitia.android.application;

import android.app.Application;

/**
 * 基础Application，保存全局实例
 */
public class ABApplication extends Application {

	private static ABApplication instance;

	public static ABApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
