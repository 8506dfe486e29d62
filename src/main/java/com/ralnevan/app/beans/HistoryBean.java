/*
 * Fixed once built through the six-argument constructor; the no-arg constructor leaves every field
 * at its default, with null strings.
 */
package com.ralnevan.app.beans;

/**
 * 浏览记录: a detail page the user has seen.
 */
public class HistoryBean {

	private int id;
	private String title;
	private String content;
	private String pic;
	/**
	 * Null when the page had no price; HistoryAdapter then hides the detail line.
	 */
	private String price;
	private boolean look;

	public HistoryBean() {
	}

	public HistoryBean(int id, String title, String content, String pic,
			String price, boolean look) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.pic = pic;
		this.price = price;
		this.look = look;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public boolean isLook() {
		return look;
	}
}
