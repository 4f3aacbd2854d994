/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the default locale and
 * time zone. formatNow gives "yyyyMMddHHmmss" with no separators, while the DateTime methods use
 * "yyyyMMdd HH:mm:ss", so formatNow text cannot be read back by parseDateTime.
 */
package com.welneto.maomaomerchant.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date Util
 */
public class DateUtil {

	public static String formatNow() {
		return formatNowWithPattern(null);
	}

	public static String formatNowWithPattern(String pattern) {
		SimpleDateFormat  df = pattern == null ? new SimpleDateFormat("yyyyMMddHHmmss") : new SimpleDateFormat(pattern);
		return df.format(new Date());
	}

	public static String formatDateTime(Date date) {
		if (date == null) {
			return null;
		}
		return formatDate(date, "yyyyMMdd HH:mm:ss");
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}

		SimpleDateFormat  df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	/**
	 * On a parse failure this returns null, which formatDate turns into null too.
	 */
	public static Date parseDate(String date, String pattern) {
		// Default parsing is lenient and may stop before the end of the text, so trailing
		// characters or out-of-range fields do not cause a failure.
		SimpleDateFormat  df = new SimpleDateFormat(pattern);
		Date parsedDate = null;

		try {
			parsedDate = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parsedDate;
	}

	public static Date parseDateTime(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		return parseDate(dateTime, "yyyyMMdd HH:mm:ss");
	}

}
