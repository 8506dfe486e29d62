/*
 * Each public request method names a "p/c/a" action, builds form params from key/value pairs, and
 * gives post a Parser that shapes the reply's datas into what its caller expects, such as a bean
 * list or an array of lists. post sends the form through HttpJsonCollect and checks the error
 * code. It then calls the IApiCallBack with the parsed object and the request code, which is
 * always 0 here. The static helpers post, params and list are package-visible so YuYinApiHelp
 * reuses them.
 */
package com.ralnevan.app.net;

import android.content.Context;
import android.widget.Toast;

import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.TvHomeItemBean;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.services.QjServices;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求：表单post到Constanse.API_URL + "?p=…&c=…&a=…"，返回{"code":{"errorCode","errorMsg"},"datas"}，
 * datas做成调用者要的对象后在主线程回调
 */
public class ApiHelp {

	public interface IApiCallBack {
		void onApiCallBack(Object object, int code);
	}

	/** 把datas做成回调的对象 */
	interface Parser {
		Object parse(Object datas) throws JSONException;
	}

	/** 由一条json做成bean */
	interface Maker<T> {
		T make(JSONObject json);
	}

	private static ApiHelp instance;

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static ApiHelp getInstance() {
		if (instance == null) {
			instance = new ApiHelp();
		}
		return instance;
	}

	/**
	 * post到action（"p/c/a"）。出错时提示服务器的消息，datas有值（如sendMsg的2）仍回调，
	 * 否则只在onError不为null时以它回调（网络出错也是）。parser为null时回调原始的json字符串
	 */
	static void post(final Context context, boolean showDialog, String action, Map<String, String> params,
			final Parser parser, final Object onError, final IApiCallBack callBack) {
		// The action must have at least three parts: "tv/video/Hot" gives p=tv, c=video and a=Hot.
		// Fewer parts throw ArrayIndexOutOfBoundsException before any request is sent.
		String[] pca = action.split("/");
		String url = Constanse.API_URL + "?p=" + pca[0] + "&c=" + pca[1] + "&a=" + pca[2];
		// useBaseUrl is false because the full URL is built above; the code 0 given here is the
		// code every callback receives.
		HttpJsonCollect collect = new HttpJsonCollect(context, false, url, 0, params, new INetCallBack() {
			@Override
			public void onCallBack(String response, int code) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject codeJson = json.getJSONObject("code");
					Object datas = json.opt("datas");
					// A missing errorCode counts as -1, which is treated as an error.
					if (codeJson.optInt("errorCode", -1) != 0) {
						Toast.makeText(context, codeJson.optString("errorMsg", "服务器错误"), Toast.LENGTH_SHORT).show();
						// opt returns null for an absent key and JSONObject.NULL for an explicit
						// null, so both checks are needed to tell a missing datas from a real
						// value.
						if (datas == null || datas == JSONObject.NULL) {
							// Routing through onCallError means the onError value, if there is
							// one, is the only thing the caller gets after the error toast.
							onCallError(null, code, null);
							return;
						}
					}
					callBack.onApiCallBack(parser == null ? response : parser.parse(datas), code);
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON and a parser's JSONException both end on the same path as a
					// network error.
					onCallError(e, code, "服务器错误");
				}
			}

			@Override
			public void onCallError(Throwable e, int code, String msg) {
				// With a null onError, a failure produces no callback at all, so a caller must not
				// wait on one.
				if (onError != null) {
					callBack.onApiCallBack(onError, code);
				}
			}
		});
		collect.setShowDialog(showDialog);
		collect.post();
	}

	/** 表单参数：键，值，键，值… */
	static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Values are read in pairs; an odd trailing key has no value and is dropped, and a
		// repeated key keeps its last value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	static <T> List<T> list(Object datas, Maker<T> maker) throws JSONException {
		List<T> list = new ArrayList<T>();
		// datas must be a JSONArray of objects; an element that is not an object makes
		// getJSONObject throw JSONException.
		JSONArray array = (JSONArray) datas;
		for (int i = 0; i < array.length(); i++) {
			list.add(maker.make(array.getJSONObject(i)));
		}
		return list;
	}

	private static List<VideoBean> videos(Object datas) throws JSONException {
		return list(datas, VideoBean::new);
	}

	private static Integer number(Object datas) {
		// Parses the text form of datas, so a numeric 1 and a string "1" both give 1; non-numeric
		// text throws NumberFormatException.
		return Integer.valueOf(datas.toString());
	}

	/** [0]广告TvHomeAdvBean，[1]分类TvHomeItemBean */
	public void getTvHomeIndex(Context context, IApiCallBack callBack) throws JSONException {
		// The parser returns a raw List array, so callers cast each element to its bean list type
		// by index.
		post(context, true, "tv/index/Index", params(), datas -> new List[] {
				list(((JSONObject) datas).getJSONArray("adv"), TvHomeAdvBean::new),
				list(((JSONObject) datas).getJSONArray("cate"), TvHomeItemBean::new) }, null, callBack);
	}

	public void getHotVideo(Context context, IApiCallBack callBack) throws JSONException {
		post(context, true, "tv/video/Hot", params(), ApiHelp::videos, null, callBack);
	}

	/** [0]搜索结果，[1]猜你喜欢 */
	public void findVideoBy(Context context, IApiCallBack callBack, String keyword) throws JSONException {
		post(context, true, "tv/video/Search", params("keyword", keyword), datas -> new List[] {
				videos(((JSONObject) datas).getJSONArray("list")),
				videos(((JSONObject) datas).getJSONArray("love")) }, null, callBack);
	}

	public void getVideoPlayList(Context context, IApiCallBack callBack, String userId) throws JSONException {
		post(context, true, "tv/video/PlayList", params("user_id", userId), ApiHelp::videos, null, callBack);
	}

	/** 上传播放记录 */
	public void videoPlay(Context context, IApiCallBack callBack, String userId, List<VideoBean> videos)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (VideoBean video : videos) {
			// Each played video becomes one JSON object, and the whole array is sent as a single
			// "videos" form string.
			array.put(new JSONObject().put("video_id", video.getVideoId()).put("name", video.getName())
					.put("logo", video.getLogo()).put("video_address", video.getVideoAdress())
					.put("goto_url", video.getWebUrl()).put("last_see", video.getPlayTime()));
		}
		post(context, false, "tv/video/Play", params("user_id", userId, "videos", array.toString()), ApiHelp::number,
				null, callBack);
	}

	public void deletePlay(Context context, IApiCallBack callBack, String userId, List<VideoBean> videos)
			throws JSONException {
		StringBuilder ids = new StringBuilder();
		for (VideoBean video : videos) {
			// Joins the ids with commas and no spaces, e.g. ids 5 and 9 give "5,9"; an empty list
			// sends an empty string.
			ids.append(ids.length() > 0 ? "," : "").append(video.getVideoId());
		}
		post(context, true, "tv/video/DeletePlay", params("user_id", userId, "video_ids", ids.toString()),
				ApiHelp::number, null, callBack);
	}

	/** 预约直播节目，回调1为成功 */
	public void reserve(Context context, IApiCallBack callBack, String userId, String videoLiveId, String videoName,
			String startTime) throws JSONException {
		post(context, true, "tv/live/Reserve", params("user_id", userId, "video_live_id", videoLiveId),
				ApiHelp::number, null, callBack);
	}

	/** 我的预约，同时存入QjServices.myYuYueTvList */
	public void getLiveReserve(Context context, boolean showDialog, IApiCallBack callBack, String userId)
			throws JSONException {
		// The parser also replaces the shared static list in QjServices, so that list changes even
		// if the caller ignores the callback.
		post(context, showDialog, "tv/live/ReserveList", params("user_id", userId),
				datas -> QjServices.myYuYueTvList = videos(datas), null, callBack);
	}

	/** 一天的节目单，出错时回调空列表 */
	public void getProgramList(Context context, boolean showDialog, IApiCallBack callBack, String dateTime,
			String userId) throws JSONException {
		// A new empty list is created for each call, so the list a caller receives on error is not
		// shared with other calls.
		post(context, showDialog, "tv/live/ProgramList", params("date_time", dateTime, "user_id", userId),
				ApiHelp::videos, new ArrayList<VideoBean>(), callBack);
	}

	/** 下载完成后上报 */
	public void upLoadVideo(Context context, IApiCallBack callBack, String userId, String videoId)
			throws JSONException {
		post(context, false, "tv/video/Download", params("user_id", userId, "video_id", videoId), ApiHelp::number,
				null, callBack);
	}

	/** 登录成功保存用户并回调QJUserEntity */
	public void loginIn(Context context, IApiCallBack callBack, String loginName, String password,
			String deviceToken) throws JSONException {
		post(context, true, "tv/user/Login",
				params("login_name", loginName, "password", password, "device_token", deviceToken), datas -> {
					QJUserEntity user = new QJUserEntity((JSONObject) datas);
					// The user is saved before the callback runs, so the callback can already read
					// it from PreferenceManager.
					PreferenceManager.getInstance().saveUser(user);
					return user;
				}, null, callBack);
	}

	public void register(Context context, IApiCallBack callBack, String mobile, String smsCode, String password)
			throws JSONException {
		post(context, true, "tv/user/Register", params("mobile", mobile, "sms_code", smsCode, "password", password),
				datas -> new QJUserEntity((JSONObject) datas), null, callBack);
	}

	public void reSetPwd(Context context, IApiCallBack callBack, String mobile, String password, String smsCode)
			throws JSONException {
		post(context, true, "tv/user/Reset", params("mobile", mobile, "password", password, "sms_code", smsCode),
				ApiHelp::number, null, callBack);
	}

	/** 发送验证码，回调2为失败 */
	public void sendMsg(Context context, IApiCallBack callBack, String mobile, String sendType)
			throws JSONException {
		post(context, true, "tv/user/SendMsg", params("mobile", mobile, "send_type", sendType), ApiHelp::number,
				null, callBack);
	}

	/** 版本检查，回调原始的json字符串 */
	public void getQJAppVersion(Context context, IApiCallBack callBack, String versionName, int type)
			throws JSONException {
		post(context, false, "tv/app/Version", params("version", versionName, "type", String.valueOf(type)), null,
				null, callBack);
	}
}
