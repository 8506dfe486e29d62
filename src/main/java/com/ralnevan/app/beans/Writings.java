/*
 * Article record with title, time, author, content, and integer id, type and show flag. It only
 * stores and returns these values, with no validation.
 */
package com.ralnevan.app.beans;

public class Writings {
	
	private String writingsTitle;
	private String writingsTime;
	private String writer;
	private String writingsContent;
	/**
	 * The three int fields read 0 until they are set; nothing here marks a missing value.
	 */
	private int writingsId;
	private int writingsType;
	/**
	 * The show flag is kept as a raw int, and no code here interprets it.
	 */
	private int writingsIsShow;
	
	public String getWritingsTitle() {
		return writingsTitle;
	}
	public void setWritingsTitle(String writingsTitle) {
		this.writingsTitle = writingsTitle;
	}
	public String getWritingsTime() {
		return writingsTime;
	}
	public void setWritingsTime(String writingsTime) {
		this.writingsTime = writingsTime;
	}
	public String getWriter() {
		return writer;
	}
	public void setWriter(String writer) {
		this.writer = writer;
	}
	public String getWritingsContent() {
		return writingsContent;
	}
	public void setWritingsContent(String writingsContent) {
		this.writingsContent = writingsContent;
	}
	public int getWritingsId() {
		return writingsId;
	}
	public void setWritingsId(int writingsId) {
		this.writingsId = writingsId;
	}
	public int getWritingsType() {
		return writingsType;
	}
	public void setWritingsType(int writingsType) {
		this.writingsType = writingsType;
	}
	public int getWritingsIsShow() {
		return writingsIsShow;
	}
	public void setWritingsIsShow(int writingsIsShow) {
		this.writingsIsShow = writingsIsShow;
	}
}
