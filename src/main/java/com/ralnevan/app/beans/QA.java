/*
 * Pair of question text and answer text, each stored and returned unchanged.
 */
package com.ralnevan.app.beans;

/**
 * 客服问答
 */
public class QA {
	
	private String Qcontent;
	private String Acontent;
	
	public String getQcontent() {
		return Qcontent;
	}
	public void setQcontent(String qcontent) {
		Qcontent = qcontent;
	}
	public String getAcontent() {
		return Acontent;
	}
	public void setAcontent(String acontent) {
		Acontent = acontent;
	}
	
}
