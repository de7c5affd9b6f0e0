/*
 * Formats amounts and does adding, subtracting and multiplying in BigDecimal, built from each
 * double's shortest string form.
 */
package com.taldatec.sone.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额工具：显示格式为两位小数（无千分位、无货币符号，调用方自己加"￥"），
 * 加减乘用BigDecimal计算，避免double误差
 */
public class PriceUtil {

	/**
	 * 两位小数，四舍五入，例如 12.5 -> "12.50"
	 */
	public static String formatGeneral(double value) {
		// valueOf uses the double's shortest string, so 2.675 stays 2.675 and becomes "2.68".
		// toPlainString avoids exponent notation.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static double addPrice(double a, double b) {
		// Example: 0.1 + 0.2 gives 0.3, not 0.30000000000000004.
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	/**
	 * a - b，结果可能为负
	 */
	public static double subtractPrice(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double multiplyPrice(double price, int count) {
		return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).doubleValue();
	}
}
