/*
 * Lazily loaded singleton over config.properties in the app assets, giving the core and client
 * server URLs.
 */
package com.albeza.bky.util;

import com.fenvitia.android.application.ABApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的服务器地址
 */
public class ConfigPorperties {

	private static ConfigPorperties instance;

	private Properties properties = new Properties();

	/**
	 * A missing or unreadable file is only logged, which leaves properties empty so both getters
	 * return null.
	 */
	private ConfigPorperties() {
		try {
			InputStream in = ABApplication.getInstance().getAssets().open("config.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized, so the file is loaded only once even when the first calls happen at the same
	 * time.
	 */
	public static synchronized ConfigPorperties getInstance() {
		if (instance == null) {
			instance = new ConfigPorperties();
		}
		return instance;
	}

	public String getCoreUrl() {
		return properties.getProperty("coreurl");
	}

	public String getClientUrl() {
		return properties.getProperty("clienturl");
	}
}
