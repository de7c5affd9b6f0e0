/*
 * Converts dates between strings and timestamps with SimpleDateFormat; each method catches every
 * exception and falls back to a default instead of throwing.
 */
package com.taldatec.sone.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 格式化时间
	 *
	 * @param fromTime   ："2014-10-22 10:00:26"
	 * @param fromFormat "yyyy-MM-dd HH:mm:ss"
	 * @param toFormat   ："yyyy-MM-dd HH:mm"
	 * @return 2014-10-22 10:00
	 */
	public static String formatDate(String fromTime, String fromFormat, String toFormat) {
		try {
			SimpleDateFormat sdfFrom = new SimpleDateFormat(fromFormat);
			SimpleDateFormat sdfTo = new SimpleDateFormat(toFormat);
			Date date = sdfFrom.parse(fromTime);
			fromTime = sdfTo.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A parse or pattern failure returns the original string unchanged.
		return fromTime;
	}

	/**
	 * 格式化时间
	 *
	 * @param fromTime 如：1414292146000
	 * @param toFormat ：yyyy-MM-dd HH:mm
	 * @return 格式化后的时间，失败时返回原时间戳
	 */
	public static String formatDate(long fromTime, String toFormat) {
		String toTime = "";
		try {
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			SimpleDateFormat sdfTo = new SimpleDateFormat(toFormat);
			toTime = sdfTo.format(fromTime);
		} catch (Exception e) {
			e.printStackTrace();
			toTime = fromTime + "";
		}
		return toTime;
	}

	/**
	 * Returns epoch milliseconds, or 0 when the text or pattern is invalid, so 0 doubles as the
	 * error value.
	 */
	public static long parse(String fromTime, String fromFormat) {
		long toTime = 0;
		try {
			SimpleDateFormat sdfTo = new SimpleDateFormat(fromFormat);
			toTime = sdfTo.parse(fromTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toTime;
	}
}
