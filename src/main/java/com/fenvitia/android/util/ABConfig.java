/*
 * Holds shared constants: the preference and file cache names, the re-login broadcast action and
 * the inactivity timeout.
 */
package com.fenvitia.android.util;

public class ABConfig {

	public static final String PREFERENCE_CACHE_NAME = "albeza";

	public static final String FILE_CACHE_PATH = "albeza";

	public static final String LOG_UPLOAD = "com.albeza.box.login.upload";


	/**
	 *10分钟倒计时
	 */
	public static final int LOGIN_BACK = 1000 * 60 * 10;

}
