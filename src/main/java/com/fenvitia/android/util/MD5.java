/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 upper-case hex digits.
 */
package com.fenvitia.android.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5摘要(UTF-8)，返回大写十六进制字符串
	 */
	public static String encodeByMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives a value from 0 to 255, so each byte prints as exactly two digits.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
