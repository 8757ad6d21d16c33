/*
 * Delegates to MD5.encodeByMD5, so the result is upper-case hex.
 */
package com.fenvitia.android.enc;

import com.fenvitia.android.util.MD5;

public class Md5 {

	public static String encode(String str) {
		return MD5.encodeByMD5(str);
	}
}
