/*
 * Named group of voice entries built from a JSON object, turning each element of voice_list into a
 * YuYinVoiceBean.
 */
package com.ralnevan.app.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuYinListGroupBean {
	private  String group_name;
	private  List<YuYinVoiceBean>  list;
	
	
	
	public YuYinListGroupBean(JSONObject jsonobject){
		try {
			if(jsonobject.has("group_name")){
				group_name = jsonobject.getString("group_name");
			}
			if(jsonobject.has("voice_list")){
				// The list is created only when voice_list exists, so getList returns null for a
				// group without that key and an empty list for an empty array.
				list = new ArrayList<YuYinVoiceBean>();
				JSONArray jsonarray = jsonobject.getJSONArray("voice_list");
				int size = jsonarray.length();
				for(int i=0;i<size ;i++){
					JSONObject object = jsonarray.getJSONObject(i);
					YuYinVoiceBean voiceBean = new YuYinVoiceBean(object);
					list.add(voiceBean);
				}
			}
		} catch (JSONException e) {
			// A failing element stops the loop, and entries parsed before it stay in the list.
			e.printStackTrace();
		}
	}
	
	
	
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public List<YuYinVoiceBean> getList() {
		return list;
	}
	public void setList(List<YuYinVoiceBean> list) {
		this.list = list;
	}
	
}
