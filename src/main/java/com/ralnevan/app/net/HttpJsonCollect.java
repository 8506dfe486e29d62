package com.ralnevan.app.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.NetWorkUtils;
import com.ralnevan.app.widget.CommondDialog;

import java.util.Map;

/**
 * HttpCollect的json版：表单post，返回的json原样交给回调
 */
public class HttpJsonCollect {

	private Request<String> request;
	private RequestQueue mRequestQueue;
	private INetCallBack netCallBack;
	private CommondDialog dialog;
	private Context context;
	private String targUrl; // 请求的地址
	private int code; // 请求的代码

	private Map<String, String> params = null; // post发送的参数

	private boolean useBaseUrl;
	private boolean showDialog = true;

	public HttpJsonCollect(Context context, boolean useBaseUrl, String targUrl,
			int code, Map<String, String> params, INetCallBack netCallBack) {
		this.context = context;
		this.useBaseUrl = useBaseUrl;
		this.targUrl = targUrl;
		this.code = code;
		this.params = params;
		this.netCallBack = netCallBack;
	}

	/**
	 * 设置是否采用对话框
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void post() {
		try {
			if (!NetWorkUtils.isConnected(context)) {
				netCallBack.onCallError(new Throwable("未连接到网络"),
						code, "未连接到网络");
			}
			if (showDialog) {
				dialog = new CommondDialog(context);
			}
			if (targUrl != null) {
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(context
							.getApplicationContext());
				}
				String url;
				if (useBaseUrl) {
					url = Constanse.URL + targUrl;
				} else {
					url = targUrl;
				}
				request = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallBack(response, code);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallError(error, code,
											error.getMessage());
								}
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return params;
					}
				};
				// 设置超时时间
				request.setRetryPolicy(new DefaultRetryPolicy(120000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				request.setShouldCache(false);
				mRequestQueue.add(request);
				if (dialog != null) {
					dialog.show();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
}
