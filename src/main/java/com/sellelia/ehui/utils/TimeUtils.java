package com.sellelia.ehui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式处理。Server times look like "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Normalises a date string for display: null or "null" gives "", a trailing ".0" (database
	 * timestamp) and trailing seconds are dropped, so "2013-05-01 09:00:00.0" gives
	 * "2013-05-01 09:00". Anything else is returned as it is.
	 */
	public static String checkDate(String date) {
		if (date == null || "null".equals(date)) {
			return "";
		}
		date = date.trim();
		if (date.endsWith(".0")) {
			date = date.substring(0, date.length() - 2);
		}
		if (date.matches(".*\\d{1,2}:\\d{1,2}:\\d{1,2}")) {
			date = date.substring(0, date.lastIndexOf(':'));
		}
		return date;
	}

	/**
	 * 将时间转换为"刚刚"、"x分钟前"、"x小时前"、"x天前"; 30 days or more show the date. A time that
	 * cannot be parsed is returned as it is.
	 */
	public static String getTimeAgo(String time) {
		String ago = getTimeAgo2(time);
		return ago == null ? time : ago;
	}

	/**
	 * Same text as getTimeAgo, but null when the time is missing or cannot be parsed; the chat
	 * screen hides its time row then.
	 */
	public static String getTimeAgo2(String time) {
		if (time == null) {
			return null;
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
