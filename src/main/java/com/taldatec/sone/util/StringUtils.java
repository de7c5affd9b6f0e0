/*
 * Static string helpers: a regex check that must match the whole string, turning null into an
 * empty string, and wrapping a range of text in a strikethrough span for a TextView.
 */
package com.taldatec.sone.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 校验字符串s是否整体匹配正则regExp，s为null时不匹配
	 */
	public static boolean regExpVerify(String s, String regExp) {
		return s != null && Pattern.matches(regExp, s);
	}

	/**
	 * null转为空串，其他原样返回
	 */
	public static String formatNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 给s的[start, end)加删除线
	 */
	public static CharSequence strikeThrough(String s, int start, int end) {
		SpannableString span = new SpannableString(s);
		// With the exclusive-exclusive flag, text inserted later at either edge of the range is
		// not struck through.
		span.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
