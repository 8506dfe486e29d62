/*
 * Two helpers that return empty text for null: one parses HTML with Jsoup and returns its text,
 * the other strips line breaks.
 */
package com.ralnevan.app.util;

import org.jsoup.Jsoup;

/**
 * Text cleaning for what the server sends as HTML.
 */
public class StringTools {

	/**
	 * HTML to plain text: tags dropped, entities decoded, white space joined.
	 */
	public static String replaceAll(String html) {
		if (html == null) {
			return "";
		}
		return Jsoup.parse(html).text();
	}

	/**
	 * 去掉换行
	 */
	public static String replaceEnter(String str) {
		if (str == null) {
			return "";
		}
		// Removes every carriage return and line feed, so "a\r\nb" becomes "ab".
		return str.replaceAll("[\r\n]", "");
	}
}
