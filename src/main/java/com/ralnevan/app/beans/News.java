/*
 * Mutable holder for one news item: an int id, and title, content, picture and time as strings.
 * Three int fields hold the show, hot and type values.
 */
package com.ralnevan.app.beans;

/**
 * 资讯. Cached in the local store, so it keeps a no-arg constructor.
 */
public class News {

	private int newId;
	private String newTitle;
	private String newContent;
	private String newPic;
	private int newIsShow;
	private int newIsHot;
	private int newType;
	/**
	 * Kept as the string it arrived as; nothing here parses it into a date.
	 */
	private String newTime;

	public News() {
	}

	public int getNewId() {
		return newId;
	}

	public void setNewId(int newId) {
		this.newId = newId;
	}

	public String getNewTitle() {
		return newTitle;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getNewPic() {
		return newPic;
	}

	public void setNewPic(String newPic) {
		this.newPic = newPic;
	}

	public void setNewIsShow(int newIsShow) {
		this.newIsShow = newIsShow;
	}

	public void setNewIsHot(int newIsHot) {
		this.newIsHot = newIsHot;
	}

	public void setNewType(int newType) {
		this.newType = newType;
	}

	public String getNewTime() {
		return newTime;
	}

	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}
}
