/*
 * Carries one request's URL, int tag, POST flag and parameters; the parameters keep the order they
 * were first added in, and adding a key again replaces its value without moving it.
 */
package com.fenvitia.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次网络请求：地址、标识、是否POST及参数
 */
public class Task {

	String url;
	int tag;
	boolean isPost;
	Map<String, Object> params = new LinkedHashMap<String, Object>();

	public Task(String url, int tag, boolean isPost) {
		this.url = url;
		this.tag = tag;
		this.isPost = isPost;
	}

	public void addParam(String key, Object value) {
		params.put(key, value);
	}
}
