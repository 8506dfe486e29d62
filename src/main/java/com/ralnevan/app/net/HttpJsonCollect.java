/*
 * Passes the raw response text to the callback unchanged by overriding readAnswer; everything
 * else, including the request itself, is done by HttpCollect.
 */
package com.ralnevan.app.net;

import android.content.Context;

import com.ralnevan.app.interf.INetCallBack;

import java.util.Map;

/**
 * HttpCollect的json版：表单post，返回的json原样交给回调
 */
public class HttpJsonCollect extends HttpCollect {

	public HttpJsonCollect(Context context, boolean useBaseUrl, String targUrl,
			int code, Map<String, String> params, INetCallBack netCallBack) {
		super(context, useBaseUrl, targUrl, code, params, netCallBack);
	}

	@Override
	protected String readAnswer(String response) {
		return response;
	}
}
