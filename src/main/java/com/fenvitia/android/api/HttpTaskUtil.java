/*
 * Runs each Task on a new background thread with HttpURLConnection and delivers the outcome on the
 * main thread. The response body goes to onComplete, while any exception, including an HTTP error
 * status, leads to onException. Parameters are URL-encoded as form pairs and sent in the body for
 * POST or appended to the URL for GET.
 */
package com.fenvitia.android.api;

import android.os.Handler;
import android.os.Looper;

import com.fenvitia.android.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在子线程请求，在主线程回调
 */
public class HttpTaskUtil {

	private static HttpTaskUtil instance;

	public static synchronized HttpTaskUtil getInstance() {
		if (instance == null) {
			instance = new HttpTaskUtil();
		}
		return instance;
	}

	public void doHttpTask(final Task task, final RequestCallBack callBack) {
		// Created per call on the main looper, so callbacks may touch views.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					result = request(task);
				} catch (Exception e) {
					LogUtils.d("请求失败 " + task.url + " " + e);
				}
				final String body = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null body means request threw; an empty body still goes to onComplete.
						if (body == null) {
							callBack.onException(task.tag);
						} else {
							callBack.onComplete(body, task.tag);
						}
					}
				});
			}
		}.start();
	}

	private String request(Task task) throws Exception {
		StringBuilder params = new StringBuilder();
		// Keys and values are encoded as UTF-8, e.g. a=1 and b="x y" become a=1&b=x+y.
		for (Map.Entry<String, Object> entry : task.params.entrySet()) {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		// For GET the query string is appended to task.url as is; no separator is added here.
		HttpURLConnection conn = (HttpURLConnection) new URL(task.isPost ? task.url : task.url + params).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (task.isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for HTTP error codes, which ends in onException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on both success and failure, releasing the connection.
			conn.disconnect();
		}
	}
}
