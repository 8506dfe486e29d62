/*
 * Requests either the periodical list or the page image addresses of one periodical through
 * HttpCollect, with itself as the callback. It turns the JSON array reply into objects and hands
 * them to asycToMain under the same request code. The code passed to HttpCollect is the only way
 * onCallBack tells the two replies apart, so each post method and its branch must use matching
 * constants.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.Periodical;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期刊：列表（code 1，List<Periodical>）和一本期刊的页面图片地址（code 2，String[]）
 */
public class PeriodicalCore extends BaseCore implements INetCallBack {

	public static final int PERIODICAL_LIST_CODE = 1;
	public static final int PERIODICAL_PAGES_CODE = 2;
	public final String PERIODICAL_LIST_URL = "GetPeriodicalList";
	public final String PERIODICAL_PAGES_URL = "GetPeriodicalPages";

	public PeriodicalCore(Context context, IAsyncExcuter excuter) {
		super(context, excuter);
	}

	@Override
	public void onCallBack(String responseStr, int code) {
		try {
			// Both replies are top-level JSON arrays; a reply that is not an array throws here,
			// and nothing is handed on.
			JSONArray array = new JSONArray(responseStr);
			if (code == PERIODICAL_LIST_CODE) {
				List<Periodical> periodicals = new ArrayList<Periodical>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Periodical periodical = new Periodical();
					// getString throws when either key is missing, which aborts the whole list
					// rather than skipping one entry.
					periodical.setPeriodicalName(json.getString("PeriodicalName"));
					periodical.setPeriodicalImg(json.getString("PeriodicalImg"));
					periodicals.add(periodical);
				}
				asycToMain(PERIODICAL_LIST_CODE, periodicals);
			} else if (code == PERIODICAL_PAGES_CODE) {
				// Each element is read as a string in server order, so index i of the result is
				// element i of the reply.
				String[] urls = new String[array.length()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = array.getString(i);
				}
				asycToMain(PERIODICAL_PAGES_CODE, urls);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallError(Throwable t, int code, String msg) {

	}

	public void postPeriodcals() {
		new HttpCollect(getContext(), PERIODICAL_LIST_URL, PERIODICAL_LIST_CODE, this).post();
	}

	public void postPeriodcalLists(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		new HttpCollect(getContext(), PERIODICAL_PAGES_URL, PERIODICAL_PAGES_CODE, map, this).post();
	}
}
