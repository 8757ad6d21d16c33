/*
 * Formats a double with exactly two decimals, rounding halves up, e.g. 1.005 gives 1.01 and 2
 * gives 2.00.
 */
package com.albeza.bky.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

	/**
	 * 保留两位小数，如 0.00
	 */
	public static String twoNumber(double number) {
		return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
