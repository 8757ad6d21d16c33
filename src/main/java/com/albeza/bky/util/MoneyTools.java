/*
 * Validates amounts: "0.00" fails the sign check, while ".5" and "1.234" fail the pattern.
 */
package com.albeza.bky.util;

import java.math.BigDecimal;

/**
 * 金额校验
 */
public class MoneyTools {

	/**
	 * 大于0且最多两位小数的金额
	 */
	public static boolean isAmount(String amount) {
		if (amount == null || !amount.matches("^\\d+(\\.\\d{1,2})?$")) {
			return false;
		}
		return new BigDecimal(amount).signum() > 0;
	}
}
