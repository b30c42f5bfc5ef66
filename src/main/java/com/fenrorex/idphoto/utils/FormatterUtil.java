/*
 * Formats values for display: integers with thousands separators, and epoch milliseconds as year,
 * month and day joined with localized unit strings.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;

import com.fenrorex.idphoto.R;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FormatterUtil {

	/**
	 * 숫자 3자리씩 비교를 하여 쉼표를 넣어준다.
	 */
	public static String CommaSetting(String countStr) {
		String result = "";
		DecimalFormat myFormatter = new DecimalFormat("#,###,###");

		if (countStr != null && !countStr.equalsIgnoreCase("")) {
			// parseInt throws NumberFormatException for non-numeric text or values beyond int
			// range; "1234567" becomes "1,234,567".
			result = myFormatter.format(Integer.parseInt(countStr));
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 밀리초를 년 월 일 형식의 문자열로 변환
	 */
	public static String millToDateDay(Context context, long milli) {
		// Zero or negative milliseconds mean no date and return the no_date string.
		if(milli <= 0)
			return context.getResources().getString(R.string.no_date);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Timestamp ts = new Timestamp(milli);

		String time = formatter.format(ts);
		// Splitting the "yyyy-MM-dd" text on dashes gives year, month and day, each followed by
		// its unit string and separated by spaces.
		String[] substr = time.split("-");

		return substr[0] + context.getResources().getString(R.string.year) + " " + substr[1] + context.getResources().getString(R.string.month) + " " + substr[2] + context.getResources().getString(R.string.day);
	}
}
