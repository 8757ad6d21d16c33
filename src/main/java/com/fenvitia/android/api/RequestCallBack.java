/*
 * Callback for request results: success carries the result text and method code, failure only the
 * code.
 */
package com.fenvitia.android.api;

public interface RequestCallBack {
	public void onComplete(String result, int method);

	public void onException(int method);
}
