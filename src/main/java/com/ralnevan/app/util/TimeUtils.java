/*
 * Converts server times given as epoch-second strings into readable dates, builds relative "time
 * ago" labels from full date strings, and names today's weekday.
 */
package com.ralnevan.app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	private static String pattern = "yyyy-MM-dd HH:mm";

	private static String minute = "HH:mm";

	public static String getFormatedDateTime(String dateTime) {

		if (dateTime == null) {
			return "";
		}
		long time;
		try {
			// Seconds become milliseconds. Null or non-numeric input returns an empty string
			// instead of throwing.
			time = Long.parseLong(dateTime) * 1000;
		} catch (NumberFormatException e) {
			return "";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		return sDateFormat.format(new java.util.Date(time));
	}

	public static String getFormatedMinute(String dateTime) {

		// There is no guard here, so null or non-numeric input throws NumberFormatException to the
		// caller.
		long time = Long.parseLong(dateTime) * 1000;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(minute);
		return sDateFormat.format(new java.util.Date(time));
	}

	public static long getLastDayTime(int dataIndex) {
		long dateTime = System.currentTimeMillis() / 1000;
		// Example: dataIndex 2 gives now minus 172800 seconds.
		return dateTime - dataIndex * seconds_of_1day;
	}

	private static final int seconds_of_1minute = 60;
	private static final int seconds_of_30minutes = 30 * 60;
	private static final int seconds_of_1hour = 60 * 60;
	public static final int seconds_of_1day = 24 * 60 * 60;
	private static final int seconds_of_15days = seconds_of_1day * 15;
	private static final int seconds_of_30days = seconds_of_1day * 30;
	/**
	 * A month counts as 30 days and a year as 360 days, so the labels are approximate.
	 */
	private static final int seconds_of_6months = seconds_of_30days * 6;
	private static final int seconds_of_1year = seconds_of_30days * 12;

	/**
	 * 根据传入的时间(mtime)得到与当前时间的间隔描述，
	 * 如"刚刚、5分钟前、3小时前、5天前、2月前、2年前"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeRange(String mTime) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());

		String dataStrNew = sdf.format(curDate);
		Date startTime = null;
		try {
			// Formatting and reparsing the current time drops its milliseconds, so both times have
			// whole-second precision before they are subtracted.
			curDate = sdf.parse(dataStrNew);
			startTime = sdf.parse(mTime);

		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		// A time in the future gives a negative result, which falls into the first branch and is
		// labelled as just now.
		long between = (curDate.getTime() - startTime.getTime()) / 1000;// 除以1000是为了转换成秒

		int elapsedTime = (int) (between);
		String value = "";

		if (elapsedTime < seconds_of_1minute) {
			value = "刚刚";
		} else if (elapsedTime < seconds_of_30minutes) {
			// Example: 1500 seconds gives 1500 / 60 = 25 minutes. From 30 to 59 minutes a fixed
			// half-hour label is used instead.
			value = elapsedTime / seconds_of_1minute + "分钟前";
		} else if (elapsedTime < seconds_of_1hour) {
			value = "半小时前";
		} else if (elapsedTime < seconds_of_1day) {
			value = elapsedTime / seconds_of_1hour + "小时前";
		} else if (elapsedTime < seconds_of_15days) {
			// Days are counted from 1 to 14. From 15 to 29 days a fixed half-month label is used.
			value = elapsedTime / seconds_of_1day + "天前";
		} else if (elapsedTime < seconds_of_30days) {
			value = "半个月前";
		} else if (elapsedTime < seconds_of_6months) {
			// Example: 90 days is 7776000 / 2592000 = 3 months.
			value = elapsedTime / seconds_of_30days + "月前";
		} else if (elapsedTime < seconds_of_1year) {
			value = "半年前";
		} else if (elapsedTime >= seconds_of_1year) {
			// Example: 400 days is 34560000 / 31104000 = 1 year.
			value = elapsedTime / seconds_of_1year + "年前";
		}
		return value;
	}

	public static String getCurWeek() {
		Calendar c = Calendar.getInstance();
		// The weekday is taken in GMT+8 whatever the device zone is. Calendar numbers Sunday as 1.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "日";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return mWay;
	}
}
