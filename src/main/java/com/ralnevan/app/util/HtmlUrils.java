/*
 * Drops script and style blocks together with their content, then every remaining tag, and trims
 * the result. Entities such as &amp; are left as they are.
 */
package com.ralnevan.app.util;

/**
 * Strips HTML tags from a text.
 */
public class HtmlUrils {

	private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?</script>";
	private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?</style>";
	private static final String REGEX_HTML = "<[^>]+>";

	/**
	 * 去掉html标签，null返回""
	 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null) {
			return "";
		}
		htmlStr = htmlStr.replaceAll("(?i)" + REGEX_SCRIPT, "");
		htmlStr = htmlStr.replaceAll("(?i)" + REGEX_STYLE, "");
		htmlStr = htmlStr.replaceAll(REGEX_HTML, "");
		return htmlStr.trim();
	}
}
