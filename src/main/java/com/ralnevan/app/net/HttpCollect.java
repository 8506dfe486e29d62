/*
 * Sends HTTP requests through one static Volley RequestQueue shared by every instance. Each
 * instance holds a target URL, a request code, optional form parameters and a callback. get, post
 * and otherPost send string requests whose XML replies are parsed by PullParser, and the parsed
 * text goes to onCallBack. jsonPost sends the parameters as a JSON body and forwards the raw JSON
 * reply. Every call first checks connectivity, may show a CommondDialog that the response or error
 * listener dismisses, and echoes code to the callback so one callback can serve several requests.
 */
package com.ralnevan.app.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralnevan.app.beans.ResponseData;
import com.ralnevan.app.interf.IHttpCollect;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.NetWorkUtils;
import com.ralnevan.app.util.PullParser;
import com.ralnevan.app.widget.CommondDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络收集类 功能：get，post,json(提交) 备注，数据接受统一是xml
 * 
 */
public class HttpCollect implements IHttpCollect {

	/**
	 * Holds the last string request built, so that cancle can cancel it; jsonPost keeps its
	 * request in a local and does not store it here.
	 */
	private Request<String> request;
	/**
	 * 所有请求共用的队列 android自带请求的队列管理类
	 */
	private static RequestQueue mRequestQueue;
	private INetCallBack netCallBack;
	private CommondDialog dialog;
	private Context context;
	private String targUrl; // 请求的地址
	/**
	 * Passed back unchanged with every result or error so the callback can tell requests apart.
	 */
	private int code; // 请求的代码

	/**
	 * Sent as form fields by post and otherPost, and converted to the JSON body by jsonPost.
	 */
	private Map<String, String> params = null; // post发送的参数

	private boolean showDialog = true;
	/**
	 * When true, targUrl is appended to Constanse.URL; the constructors without this flag keep the
	 * default.
	 */
	private boolean useBaseUrl = true;

	/**
	 * Http收集构造方法
	 * 
	 * @param context
	 * @param targUrl
	 * @param code
	 * @param netCallBack
	 */
	public HttpCollect(Context context, String targUrl, int code,
			INetCallBack netCallBack) {
		this.context = context;
		this.targUrl = targUrl;
		this.code = code;
		this.netCallBack = netCallBack;
	}

	public HttpCollect(Context context, boolean useBaseUrl, String targUrl,
			int code, INetCallBack netCallBack) {
		this.useBaseUrl = useBaseUrl;
		this.context = context;
		this.targUrl = targUrl;
		this.code = code;
		this.netCallBack = netCallBack;
	}

	public HttpCollect(Context context, String targUrl, int code,
			Map<String, String> params, INetCallBack netCallBack) {
		this(context, targUrl, code, netCallBack);
		this.params = params;
	}

	public HttpCollect(Context context, boolean useBaseUrl, String targUrl,
			int code, Map<String, String> params, INetCallBack netCallBack) {
		this(context, targUrl, code, params, netCallBack);
		// Set after delegating, because the delegated constructor chain starts from the default
		// true and would otherwise overwrite it.
		this.useBaseUrl = useBaseUrl;
	}

	/**
	 * 设置是否采用对话框
	 * 
	 * @param showDialog
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	@Override
	public void get() {
		try {
			// The offline check comes first, so no dialog or request is created; the callback
			// receives the same text as both the Throwable and the message.
			if (!NetWorkUtils.isConnected(context)) {
				if (netCallBack != null) {
					netCallBack.onCallError(new Throwable("未连接到网络"),
							code, "未连接到网络");
				}
				return;
			}
			if (showDialog) {
				dialog = new CommondDialog(context);
			}
			// A null targUrl makes the call do nothing, with no callback at all.
			if (targUrl != null) {
				mRequestQueue = getRequestQueue(context);
				 String url;
				// The prefix and targUrl are concatenated with no separator added.
				if(useBaseUrl){
					url = Constanse.URL + targUrl;
				}else{
					url = targUrl;
				}
				request = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									try {
										// The reply is treated as XML; any parse failure is
										// reported as a server error instead of reaching
										// onCallBack.
										ResponseData data = PullParser
												.readXML(response);

										netCallBack
												.onCallBack(data.getStr(), code);
									} catch (Exception e) {
										e.printStackTrace();
										netCallBack.onCallError(new Throwable(
												"服务器错误"), code, "服务器错误");
									}

								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError e) {
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallError(e, code,
											e.getMessage());
								}
							}
						});
				// 设置超时时间
				request.setRetryPolicy(new DefaultRetryPolicy(120000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// Disk caching is turned off; together with the retry policy above, this gives a
				// 120000 ms (two minute) timeout with Volley's default retry count and backoff
				// multiplier.
				request.setShouldCache(false);
				// The dialog is shown after queueing, and Volley delivers results on the main
				// thread, so a call made from the main thread shows it before any dismiss can run.
				mRequestQueue.add(request);
				if (dialog != null) {
					dialog.show();
				}
			}
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught here; other exceptions reach the caller.
			e.printStackTrace();
		}
	}

	@Override
	public void post() {
		try {
			if (!NetWorkUtils.isConnected(context)) {
				if (netCallBack != null) {
					netCallBack.onCallError(new Throwable("未连接到网络"),
							code, "未连接到网络");
				}
				return;
			}
			if (showDialog) {
				dialog = new CommondDialog(context);
			}
			if (targUrl != null) {
				mRequestQueue = getRequestQueue(context);
				String url;
				if(useBaseUrl){
					url = Constanse.URL + targUrl;
				}else{
					url = targUrl;
				}
				request = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("", response + "!!!!!");
								if (dialog != null) {
									dialog.dismiss();
								}

								if (netCallBack != null) {
									try {
										netCallBack
												.onCallBack(readAnswer(response), code);
									} catch (Exception e) {
										e.printStackTrace();
										netCallBack.onCallError(new Throwable(
												"服务器错误"), code, "服务器错误");
									}
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								Log.e("", error.getMessage() + "!!!!!");
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallError(error, code,
											error.getMessage());
								}
							}
						}) {
					// Volley calls this to build the POST body, sending params as URL-encoded form
					// fields.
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

	/**
	 * 交给回调的内容：asmx应答根元素的文字
	 */
	protected String readAnswer(String response) throws Exception {
		// Returns the text that PullParser extracts from the XML reply; parse errors propagate,
		// and the listener turns them into a server-error callback.
		ResponseData data = PullParser.readXML(response);
		return data.getStr();
	}

	/**
	 * Dismisses the dialog and cancels the last string request; once cancelled, Volley delivers
	 * neither the response nor the error, so the callback is not called.
	 */
	public void cancle() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * Creates the shared queue once, from the application context so that the static field holds
	 * no Activity. Every call also queues a ClearCacheRequest on the volley cache directory, which
	 * wipes the disk cache before each request.
	 */
	private RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context
					.getApplicationContext());
			mRequestQueue.start();
		}

		File cacheDir = new File(context.getCacheDir(), "volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		mRequestQueue.add(new ClearCacheRequest(cache, null));
		return mRequestQueue;
	}

	/**
	 * JSON 提交
	 */
	public void jsonPost() {
		// Unlike the other methods, no retry policy or setShouldCache call is applied, so Volley's
		// defaults hold, and the reply is passed on as JSON text without XML parsing.
		try {
			if (!NetWorkUtils.isConnected(context)) {
				if (netCallBack != null) {
					netCallBack.onCallError(new Throwable("未连接到网络"),
							code, "未连接到网络");
				}
				return;
			}
			if (showDialog) {
				dialog = new CommondDialog(context);
			}
			if (targUrl != null) {
				mRequestQueue = getRequestQueue(context);
				String url;
				if(useBaseUrl){
					url = Constanse.URL + targUrl;
				}else{
					url = targUrl;
				}
				// Each params entry becomes a string member of the JSON body.
				JSONObject jsonObject = new JSONObject(params);
				JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
						Request.Method.POST, url, jsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.e("", "response -> " + response.toString());
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallBack(response.toString(), code);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("", error.getMessage(), error);
								if (dialog != null) {
									dialog.dismiss();
								}
								if (netCallBack != null) {
									netCallBack.onCallError(error, code,
											error.getMessage());
								}
							}
						}) {
					// Declares a JSON body and a JSON reply; this sets the request's headers.
					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type",
								"application/json; charset=UTF-8");
						return headers;
					}
				};

				mRequestQueue.add(jsonRequest);
				if (dialog != null) {
					dialog.show();
				}
			}
		} catch (OutOfMemoryError e) {
		e.printStackTrace();
	}
	}

	/**
	 * 直接地址段
	 */
	public void otherPost() {
		// Works like post except that targUrl is always used as given, ignoring useBaseUrl, and
		// the reply is parsed inline rather than through readAnswer.
		try {
			if (!NetWorkUtils.isConnected(context)) {
				if (netCallBack != null) {
					netCallBack.onCallError(new Throwable("未连接到网络"),
							code, "未连接到网络");
				}
				return;
			}
			if (showDialog) {
				dialog = new CommondDialog(context);
			}
			if (targUrl != null) {
				mRequestQueue = getRequestQueue(context);

				request = new StringRequest(Request.Method.POST, targUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e("", response + "!!!!!");
								if (dialog != null) {
									dialog.dismiss();
								}

								if (netCallBack != null) {
									try {
										ResponseData data = PullParser
												.readXML(response);

										netCallBack
												.onCallBack(data.getStr(), code);
									} catch (Exception e) {
										e.printStackTrace();
										netCallBack.onCallError(new Throwable(
												"服务器错误"), code, "服务器错误");
									}
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								Log.e("", error.getMessage() + "!!!!!");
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
