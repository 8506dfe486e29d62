/*
 * Hosts one web view that either renders stored item content through a local asset page (type 1)
 * or loads a remote url (types 2, 3 and 4). The newInstance factories only pack arguments.
 * initView configures the view and exposes WebViewCore under the name "api", and initData reads
 * the type and loads the page. For type 1, onPageFinished pushes the content, picture, title and
 * price into the page's showCoctent function. Every followed link passes through
 * shouldOverrideUrlLoading, which keeps "api" only for pages matching the start page's scheme and
 * host.
 */
package com.ralnevan.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.HistoryBean;
import com.ralnevan.app.core.WebViewCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.util.StringTools;
import com.ralnevan.app.widget.AppWebView;

public class DetailFragment extends BaseFragment {

	/**
	 * Type 1 factory for stored content; pic and price may be null, and when either is null the
	 * single-argument showCoctent call is used after loading.
	 */
	public static DetailFragment newInstance(int newId, String title,
			String content, String pic, String price) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", newId);
		bundle.putString("content", content);
		bundle.putString("title", title);
		bundle.putString("pic", pic);
		bundle.putString("price", price);
		bundle.putInt("type", 1);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Same as above, adding isLook; when it is true, opening the item adds no history record.
	 */
	public static DetailFragment newInstance(int newId, String title,
			String content, String pic, String price, boolean look) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", newId);
		bundle.putString("content", content);
		bundle.putString("title", title);
		bundle.putString("pic", pic);
		bundle.putString("price", price);
		bundle.putBoolean("isLook", look);
		bundle.putInt("type", 1);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Remote page factories: type 2 or 3 also shows the extra back and close buttons, type 4 only
	 * loads the url, and any other type loads nothing.
	 */
	public static DetailFragment newInstance(String url, int type) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("type", type);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DetailFragment newInstance(String url, int type, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("type", type);
		bundle.putString("title", title);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DetailFragment newInstance(String url, int type,
			boolean isTitleGone) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("type", type);
		bundle.putBoolean("isTitleGone", isTitleGone);
		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	AppWebView detail_webview;
	ImageView back;
	TextView title;
	/**
	 * Url of the last finished page, set in onPageFinished; the back handlers read it, so it stays
	 * null until a first page finishes.
	 */
	String currentUrl;

	int type;
	boolean isTitleGone;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_webview;
	}

	@SuppressLint("JavascriptInterface")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initView() {
		detail_webview = (AppWebView) findViewById(R.id.detail_webview);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		// Mixed content mode exists only from Lollipop on; with NEVER_ALLOW, secure pages never
		// load insecure resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			detail_webview.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		WebSettings settings = detail_webview.getSettings();
		String userAgent = settings.getUserAgentString();
		// Appends a marker to the user agent so pages can tell they are running inside this app.
		settings.setUserAgentString(userAgent + ";appName/DEMOAPP"); // 给浏览器设置个标识
		detail_webview.setWebViewClient(new MyWebClient());
		detail_webview.setWebChromeClient(new MyWebChromeClient());
		settings.setJavaScriptEnabled(true);
		detail_webview.addJavascriptInterface(new WebViewCore(getActivity(),
				this), "api");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back walks the web view history, but closes the fragment when there is no
				// history or the current page is the insurance list page.
				if (detail_webview.canGoBack()
						&& !currentUrl
								.contains("https://www.kangyuan.example/mobile/insurance/list")) {
					detail_webview.goBack();
				} else {
					finish();
				}
			}
		});

	}

	@Override
	public void initData() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			Log.e("lym", "detail fragment bundle is null");
		}
		// The type chooses the mode; a missing int reads as 0, which matches no branch, so no page
		// is loaded.
		type = bundle.getInt("type");
		if (type== 2 || type==3) {
			String url = bundle.getString("url");
			detail_webview.loadUrl(url);
			back_tx = findViewById(R.id.back_tx);
			close_tx = findViewById(R.id.close_tx);
			back_tx.setVisibility(View.VISIBLE);
			close_tx.setVisibility(View.VISIBLE);
			back_tx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (detail_webview.canGoBack()
							&& !currentUrl
									.contains("https://www.kangyuan.example/mobile/insurance/list")) {
						detail_webview.goBack();
					} else {
						finish();
					}
				}
			});
			close_tx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});

		} else if (type == 1) {
			if (!bundle.getBoolean("isLook")) {
				int id = bundle.getInt("id");
				String content = bundle.getString("content");
				content = StringTools.replaceEnter(content);
				String pic = bundle.getString("pic");
				String price = bundle.getString("price");
				String title = bundle.getString("title");
				HistoryBean bean = new HistoryBean(id, title, content, pic,
						price, true);
				DbHelper dbHelper = DbHelper.getInstance(getActivity());
				// Each opening stores a new record keyed by the current time, so opening the same
				// item twice yields two entries.
				dbHelper.put("history:" + DateTools.getLongCurrentTime(), bean);
			}
			// The asset page loads without content; the content is injected later through
			// showCoctent once onPageFinished fires.
			detail_webview.loadUrl("file:///android_asset/introduction.html");
		} else if (type == 4) {
			String url = bundle.getString("url");
			detail_webview.loadUrl(url);
		}
		isTitleGone = bundle.getBoolean("isTitleGone");
		if (isTitleGone) {
			setTitleGone();
		}
	}

	View back_tx;
	View close_tx;

	@Override
	public void initListener() {

	}

	@Override
	public ICore initCore() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setBannerVisibility(View.GONE);
			((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
		}
		// The title is reset from the arguments on every resume; for non-type-1 pages
		// onReceivedTitle replaces it again when a page title arrives.
		title.setText(getArguments().getString("title"));
	}

	public void setTitleGone() {
		View titleLayout = findViewById(R.id.webview_title_layout);
		titleLayout.setVisibility(View.GONE);
	}

	public interface RalneVan {
	}

	/**
	 * 通过该方法可以关闭WebView对象，并返回到相应的“原生”页面
	 */
	public void closeWeb() {
		finish();
	}

	/**
	 * 转义单引号和反斜杠，使文本可安全放入JS单引号字符串中；javascript:网址载入时先解码%序列，故%写作%25
	 */
	static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: it's becomes it\'s and 50% becomes 50%25, which decodes back to
		// 50% inside the string.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
	}

	/**
	 * 与起始页同源（同协议、同主机）的网址；本地页只认assets目录
	 */
	private boolean isTrusted(String url) {
		// With no url argument the start defaults to the asset folder, so only asset pages pass.
		// Otherwise scheme and authority must both match: if the start has scheme https and
		// authority a, a link with https and a passes, while one with http or another authority
		// fails.
		Uri start = Uri.parse(getArguments().getString("url", "file:///android_asset/"));
		if ("file".equals(start.getScheme())) {
			return url.startsWith("file:///android_asset/");
		}
		Uri uri = Uri.parse(url);
		return start.getScheme().equals(uri.getScheme())
				&& TextUtils.equals(start.getAuthority(), uri.getAuthority());
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// 新窗口请求直接在当前WebView中打开
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			// sendToTarget hands the transport back to the WebView, and returning true tells it
			// the window request was handled.
			transport.setWebView(view);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d("ANDROID_LAB", "TITLE=" + title);
			// Type 1 keeps the title from its arguments; every other type shows the page's own
			// title.
			if (type != 1) {
				DetailFragment.this.title.setText(title);
			}
		}
	}

	public class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只有与起始页同源的页面才能调用本地接口
			if (isTrusted(url)) {
				view.addJavascriptInterface(new WebViewCore(getActivity(),
						DetailFragment.this), "api");
			} else {
				view.removeJavascriptInterface("api");
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set before the type check, so the back handlers get the current url in every mode.
			DetailFragment.this.currentUrl = url;
			if (DetailFragment.this.getArguments() != null
					&& DetailFragment.this.getArguments().getInt("type") == 1) {
				String content = DetailFragment.this.getArguments().getString(
						"content");
				// The content is sent Base64-encoded, and NO_WRAP keeps it on one line, so it
				// needs no quote escaping; the other fields go through escapeJs instead.
				content = Base64.encodeToString(content.getBytes(),
						Base64.NO_WRAP);
				String pic = DetailFragment.this.getArguments().getString(
						"pic");
				String price = DetailFragment.this.getArguments().getString(
						"price");
				String title = DetailFragment.this.getArguments().getString(
						"title");
				if (pic != null && price != null) {
					detail_webview.loadUrl("javascript:showCoctent('" + content
							+ "','" + escapeJs(pic) + "','" + escapeJs(title) + "','" + escapeJs(price)
							+ "');");
				} else {
					detail_webview.loadUrl("javascript:showCoctent('" + content
							+ "');");
				}
				view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank'"
						+ "&& link.toString().subString(0,7) != 'newtab:') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
