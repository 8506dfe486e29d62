/*
 * One mutable string field holding the text of a web service answer; it is null until set.
 */
package com.ralnevan.app.beans;

/**
 * The text of a web service answer, as PullParser reads it.
 */
public class ResponseData {

	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
