/*
 * Formats a Date as year-month-day text, and turns the server's "/Date(ms)/" values into that text
 * through formatDate; the current-millis getter stands apart from both.
 */
package com.ralnevan.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them, and time keys.
 */
public class DateTools {

	public static String formatDate(Date date) {
		// Each call makes a fresh formatter, so no SimpleDateFormat, which keeps mutable state, is
		// shared between threads; the device's default time zone decides which day is shown.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * The server's date is "/Date(ms)/", e.g. "/Date(1500000000000)/" gives "2017-07-14". Text
	 * without a number between the parentheses is returned as given.
	 */
	public static String splitDate(String dateJson) {
		String[] parts = dateJson.split("\\(");
		String longDate = parts[parts.length - 1].split("\\)")[0];
		try {
			return formatDate(new Date(Long.parseLong(longDate)));
		} catch (NumberFormatException e) {
			return dateJson;
		}
	}

	/**
	 * Milliseconds now: as a key suffix, keys sort by the time they were made.
	 */
	public static long getLongCurrentTime() {
		return System.currentTimeMillis();
	}
}
