/*
 * Audio home item built from a JSON object. It copies category id, name, logo, cover image,
 * description and column name when present, and only the description is transformed, by
 * URL-decoding it as UTF-8.
 */
package com.ralnevan.app.beans;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYinHomeItem {

	/**分类id*/
	private String cate_id;
	/**节目名称*/
	private String name;
	/**logo*/
	private String logo;
	/**封面图*/
	private String cover_map;
	/**描述*/
	private String describe;
	/**栏目*/
	private String sname;
	
	public YuYinHomeItem(JSONObject jsonobject){
		try {
			if(jsonobject.has("cate_id")){
				cate_id = jsonobject.getString("cate_id");
			}
			if(jsonobject.has("name")){
				name = jsonobject.getString("name");
			}
			if(jsonobject.has("logo")){
				logo = jsonobject.getString("logo");
			}
			if(jsonobject.has("cover_map")){
				cover_map = jsonobject.getString("cover_map");
			}
			if(jsonobject.has("describe")){
				// Decoding turns %XX escapes into UTF-8 bytes and '+' into a space, so "a%20b+c"
				// becomes "a b c".
				String describeJson = jsonobject.getString("describe");
				try {
					describe = URLDecoder.decode(describeJson,"utf8");
				} catch (UnsupportedEncodingException e) {
					// If the charset name is rejected, describe stays null while the other fields
					// still load.
					e.printStackTrace();
				}
			}
			if(jsonobject.has("sname")){
				sname = jsonobject.getString("sname");
			}
		} catch (JSONException e) {
			// A JSONException stops parsing here, leaving later fields such as sname null.
			e.printStackTrace();
		}
	}
	
	public String getCate_id() {
		return cate_id;
	}
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getCover_map() {
		return cover_map;
	}
	public void setCover_map(String cover_map) {
		this.cover_map = cover_map;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
}
