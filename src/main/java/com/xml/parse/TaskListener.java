/*
 * Progress callbacks; inputStream2Bytes calls only onChangeInt, passing the bytes read so far.
 */
package com.xml.parse;

public interface TaskListener {
	public void onCheckAbort();
	public void onChangeInt(int progress);
	public void onChangeMsg(String msg,long timeMillis);
	public void onComplete();
}
