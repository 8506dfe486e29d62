/*
 * Sends voice-section requests using ApiHelp's package helpers. Each method names a "voice/c/a"
 * action and passes its form values as key/value pairs, together with a Parser for datas. All of
 * them go through one private post that always shows the dialog and passes no onError value, so a
 * failed voice request never reaches the callback.
 */
package com.ralnevan.app.net;

import android.content.Context;

import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.YuYinHomeItem;
import com.ralnevan.app.beans.YuYinListGroupBean;
import com.ralnevan.app.beans.YuYinTopModle;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.net.ApiHelp.IApiCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音版的接口请求，同ApiHelp（p=voice）
 */
public class YuYinApiHelp {

	private static YuYinApiHelp instance;

	/**
	 * Created on the first call and shared after that; the instance holds no state.
	 */
	public static YuYinApiHelp getInstance() {
		if (instance == null) {
			instance = new YuYinApiHelp();
		}
		return instance;
	}

	/**
	 * datas must be a JSONArray of objects, each turned into a YuYinVoiceBean.
	 */
	private static List<YuYinVoiceBean> voices(Object datas) throws JSONException {
		return ApiHelp.list(datas, YuYinVoiceBean::new);
	}

	private static void post(Context context, String action, ApiHelp.Parser parser, IApiCallBack callBack,
			String... params) {
		// The varargs are read as key, value pairs in order, so each key must be followed by its
		// value.
		ApiHelp.post(context, true, action, ApiHelp.params(params), parser, null, callBack);
	}

	/** [0]广告TvHomeAdvBean，[1]顶部模块YuYinTopModle，[2]分类YuYinHomeItem */
	public void indexVoice(Context context, IApiCallBack callBack, String userId, int page) throws JSONException {
		// All three arrays must be present; a missing one throws JSONException, and the request
		// ends as an error with no callback.
		post(context, "voice/index/Index", datas -> new List[] {
				ApiHelp.list(((JSONObject) datas).getJSONArray("adv"), TvHomeAdvBean::new),
				ApiHelp.list(((JSONObject) datas).getJSONArray("model"), YuYinTopModle::new),
				ApiHelp.list(((JSONObject) datas).getJSONArray("cate"), YuYinHomeItem::new) }, callBack,
				"user_id", userId, "page", String.valueOf(page));
	}

	public void getVoiceListByCateId(Context context, IApiCallBack callBack, String userId, String cateId, int page)
			throws JSONException {
		// page is sent as decimal text, e.g. 2 becomes "2".
		post(context, "voice/voice/ListByCate", YuYinApiHelp::voices, callBack, "user_id", userId, "cate_id", cateId,
				"page", String.valueOf(page));
	}

	/** 分类的选集 */
	public void groupVoiceBy(Context context, IApiCallBack callBack, String userId, String cateId, int type)
			throws JSONException {
		// Here datas itself is the array, not an object that holds one.
		post(context, "voice/voice/Group", datas -> ApiHelp.list(datas, YuYinListGroupBean::new), callBack,
				"user_id", userId, "cate_id", cateId);
	}

	/** [0]热门，[1]搜索结果 */
	public void search(Context context, IApiCallBack callBack, String userId, String keyword, int page)
			throws JSONException {
		post(context, "voice/voice/Search", datas -> new List[] { voices(((JSONObject) datas).getJSONArray("hot")),
				voices(((JSONObject) datas).getJSONArray("list")) }, callBack, "user_id", userId, "keyword", keyword,
				"page", String.valueOf(page));
	}

	public void getMyCollectVoice(Context context, IApiCallBack callBack, String userId, int page)
			throws JSONException {
		post(context, "voice/collect/List", YuYinApiHelp::voices, callBack, "user_id", userId, "page",
				String.valueOf(page));
	}

	/** 删除收藏，ids为逗号分隔 */
	public void deleteVoice(Context context, IApiCallBack callBack, String userId, String collectIds,
			String voiceIds, int type) throws JSONException {
		// datas is passed through unchanged, so the callback gets whatever JSON value the server
		// returned.
		post(context, "voice/collect/Delete", datas -> datas, callBack, "user_id", userId, "collect_ids", collectIds,
				"voice_ids", voiceIds);
	}

	/** action为collect或cancel，回调改后的YuYinVoiceBean */
	public void collectVoice(Context context, IApiCallBack callBack, String userId, String voiceId, String action,
			int type) throws JSONException {
		// datas must be a JSON object here.
		post(context, "voice/collect/Collect", datas -> new YuYinVoiceBean((JSONObject) datas), callBack,
				"user_id", userId, "voice_id", voiceId, "action", action);
	}

	/** 最新推荐 */
	public void getNewestTJ(Context context, IApiCallBack callBack, String userId, int page) throws JSONException {
		post(context, "voice/voice/Newest", YuYinApiHelp::voices, callBack, "user_id", userId, "page",
				String.valueOf(page));
	}
}
