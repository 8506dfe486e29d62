/*
 * Built from a JSONObject with each key copied only when present, so a partial answer gives a
 * partly filled user. The no-arg constructor yields a user with every field null.
 */
package com.ralnevan.app.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the user API answers it (keys user_id, login_name, head_icon). Missing
 * keys leave their field null.
 */
public class QJUserEntity implements Serializable {

	/**
	 * Fixed, so instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String loginName;
	private String headIcon;

	public QJUserEntity() {
	}

	public QJUserEntity(JSONObject jsonObject) {
		// A null jsonObject is not caught here and throws NullPointerException.
		try {
			if (jsonObject.has("user_id")) {
				id = jsonObject.getString("user_id");
			}
			if (jsonObject.has("login_name")) {
				loginName = jsonObject.getString("login_name");
			}
			if (jsonObject.has("head_icon")) {
				headIcon = jsonObject.getString("head_icon");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}
	public String getLoginName() {
		return loginName;
	}
	public String getHeadIcon() {
		return headIcon;
	}
}
