/*
 * Holds a periodical's image reference and name as plain strings, with a getter and setter for
 * each and no checks.
 */
package com.ralnevan.app.beans;

/**
 * 期刊
 */
public class Periodical{

	private String periodicalImg;
	private String periodicalName;
	
	public String getPeriodicalImg() {
		return periodicalImg;
	}
	public void setPeriodicalImg(String periodicalImg) {
		this.periodicalImg = periodicalImg;
	}
	public String getPeriodicalName() {
		return periodicalName;
	}
	
	public void setPeriodicalName(String periodicalName) {
		this.periodicalName = periodicalName;
	}
	
}
