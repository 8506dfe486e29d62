/*
 * Serializable question record with answer text, time and an answered flag. Static helpers load
 * the saved list under the "question" key and append to it.
 */
package com.ralnevan.app.beans;

import android.content.Context;

import com.ralnevan.app.db.DbHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable{
	
	private String Qcontent;
	private String Acontent;
	private String questionTime;
	private boolean questionAnswer;
	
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
	public String getQuestionTime() {
		return questionTime;
	}
	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}
	public boolean isQuestionAnswer() {
		return questionAnswer;
	}
	public void setQuestionAnswer(boolean questionAnswer) {
		this.questionAnswer = questionAnswer;
	}
	public static List list;
	public static List<Question> getList(Context context){
        DbHelper dh = DbHelper.getInstance(context);
        // The stored value is read as an ArrayList. When nothing comes back an empty list is used
        // instead, and the result is also kept in the static list field.
        list = (List)dh.getObject("question", ArrayList.class);
        if (list == null) {
                list = new ArrayList<Question>();
        }
        return list;
	}
	//添加问题并保存
    public static void addQuestion(Context context, Question question) {
        DbHelper dh = DbHelper.getInstance(context);
        list = getList(context);
        list.add(question);
        // The whole list, new item included, is written back under the same key, and duplicates
        // are not checked.
        dh.put("question", list);
    }
}
