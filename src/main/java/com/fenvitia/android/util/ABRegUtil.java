/*
 * Tests whether a whole input matches a regex, compiling the pattern on every call.
 */
package com.fenvitia.android.util;

import java.util.regex.Pattern;

public class ABRegUtil {

	/**
	 * 输入是否完全符合正则
	 */
	public static boolean isRegiest(CharSequence input, String regex) {
		return Pattern.matches(regex, input);
	}
}
