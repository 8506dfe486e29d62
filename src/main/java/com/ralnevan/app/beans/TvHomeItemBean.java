/*
 * Builds one video category for the home grid from a JSON object, copying each of four string keys
 * only when that key is present.
 */
package com.ralnevan.app.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video category on the TV home grid. The label "new" or "hot" picks a badge. The no-argument
 * form is the grid's empty header entry, with every field null.
 */
public class TvHomeItemBean {

	private String videoCateId;
	private String name;
	private String logo;
	private String label;

	public TvHomeItemBean() {
	}

	/**
	 * Each key is checked with has first, so an absent key leaves its field null instead of
	 * throwing.
	 */
	public TvHomeItemBean(JSONObject jsonObject) {
		try {
			if (jsonObject.has("video_cate_id")) {
				videoCateId = jsonObject.getString("video_cate_id");
			}
			if (jsonObject.has("name")) {
				name = jsonObject.getString("name");
			}
			if (jsonObject.has("logo")) {
				logo = jsonObject.getString("logo");
			}
			if (jsonObject.has("label")) {
				label = jsonObject.getString("label");
			}
		} catch (JSONException e) {
			// A parse failure is only logged; the object is still created with whatever fields
			// were read before it.
			e.printStackTrace();
		}
	}

	public String getVideoCateId() {
		return videoCateId;
	}
	public String getName() {
		return name;
	}
	public String getLogo() {
		return logo;
	}
	public String getLabel() {
		return label;
	}
}
