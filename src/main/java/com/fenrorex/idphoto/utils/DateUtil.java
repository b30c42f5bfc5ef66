/*
 * Formats epoch milliseconds with a caller-given SimpleDateFormat pattern, using the Korean locale
 * and the default time zone.
 */
package com.fenrorex.idphoto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
	public static final String STR_THOUSAND = "000";
	public static final String NON_DATE_MILL = "0000000000000";

	/**
	 * @param format "yyyy.MM.dd", "yyyy-MM-dd" "yyyyMMdd"
	 */
	public static String timeToString(long millisecond, String format)
	{
		SimpleDateFormat formatter;
		Date date;

		// A fresh formatter per call means callers share no SimpleDateFormat state.
		formatter = new SimpleDateFormat(format, Locale.KOREA);
		date = new Date(millisecond);
		return formatter.format(date);
	}
}
