/*
 * Builds one banner entry from a JSON object by copying the "logo" and "link_address" strings.
 */
package com.ralnevan.app.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner page of the TV and voice home pages: a picture and the address a tap opens. Missing
 * keys leave their field null.
 */
public class TvHomeAdvBean {

	private String logo;
	private String linkAdress;

	public TvHomeAdvBean(JSONObject jsonObject) {
		try {
			if (jsonObject.has("logo")) {
				logo = jsonObject.getString("logo");
			}
			if (jsonObject.has("link_address")) {
				linkAdress = jsonObject.getString("link_address");
			}
		} catch (JSONException e) {
			// A JSONException is only logged, so a field read before the failure keeps its value
			// and the rest stay null.
			e.printStackTrace();
		}
	}

	public String getLogo() {
		return logo;
	}
	public String getLinkAdress() {
		return linkAdress;
	}
}
