/*
 * Shows a web page in an AppWebView with JavaScript on and a WebViewCore bridge registered as
 * "api", and handles back navigation, pause and resume, fullscreen video and teardown. initView
 * must run before initData, which configures the view and loads url. MyWebClient keeps links to
 * the starting host inside the view, hands other links to another app, tracks currentUrl and,
 * after each page, sends the page's html to api.showSource. MyWebChromeClient moves fullscreen
 * video into webVideoView, changing orientation and the bar tint of the host, which must be a
 * TvPlayLibraryActivity. The back handler is installed in onResume and cleared in onPause, so only
 * a resumed fragment takes back presses.
 */
package com.ralnevan.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vellalor.fragment.interf.IFragmentBack;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.core.WebViewCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.widget.AppWebView;
import com.xiao.nicevideoplayer.NiceUtil;

public class YuYinShouTingFragment extends BaseFragment {
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private AppWebView mWebView;
	private FrameLayout webVideoView;
	private String url;
	private String currentUrl;
	/**
	 * When true, back runs save_and_back and closes the fragment at once instead of stepping back
	 * through web history.
	 */
	private boolean isVideoDailUrl;
	/**
	 * When true, goToKankan closes with back code 1 instead of opening the download list.
	 */
	private boolean isFormDownload;

	/**
	 * Set once the WebView has been paused, so onResume resumes it only after a matching pause.
	 */
	private boolean isOnPause;

	public YuYinShouTingFragment(String url, boolean isVideoDailUrl) {
		this.url = url;
		this.isVideoDailUrl = isVideoDailUrl;
	}

	public YuYinShouTingFragment(String url, boolean isVideoDailUrl,
			boolean isFormDownload) {
		this.url = url;
		this.isVideoDailUrl = isVideoDailUrl;
		this.isFormDownload = isFormDownload;
	}

	@Override
	public void initView() {
		mWebView = (AppWebView) findViewById(R.id.tv_play_webview);
		webVideoView = (FrameLayout) findViewById(R.id.web_video_view);
	}

	@Override
	public void initData() {
		initWebView();
	}

	@Override
	public void initListener() {

	}

	@Override
	public ICore initCore() {
		return null;
	}

	@Override
	public int getContentViewId() {
		return R.layout.tv_webview;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void initWebView() {

		WebSettings ws = mWebView.getSettings();

		String ua = ws.getUserAgentString();

		// Every request from this view carries ";appName/QJYLWAPP" appended to the stock user
		// agent.
		ws.setUserAgentString(ua + ";appName/QJYLWAPP");
		ws.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content mode exists only from API 21. On those versions, http resources inside
			// https pages are blocked.
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		mWebView.requestFocusFromTouch();
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// The page's scripts reach WebViewCore as window.api, and onPageFinished relies on this to
		// call api.showSource.
		mWebView.addJavascriptInterface(
				new WebViewCore(getActivity(), this), "api");
		mWebView.loadUrl(url);
		// currentUrl starts at url and follows each finished page, so onBackResume reloads the
		// last page the user reached.
		currentUrl = url;
	}

	public void closeWeb() {
		// Closes with back code 1 and an empty bundle.
		Bundle bundle = new Bundle();
		setBackBundle(bundle);
		setBackCode(1);
		finish();
	}

	public void goToKankan() {
		if (isFormDownload) {
			Bundle bundle = new Bundle();
			setBackBundle(bundle);
			setBackCode(1);
			finish();
		} else {
			getManager().replace(new TvMyDownloadFrgment(),
					"TvMyDownloadFrgment");
		}
	}

	private void fullScreen() {
		NiceUtil.hideActionBar(this.getActivity());
		((TvPlayLibraryActivity) getActivity()).mTintManager
				.setStatusBarTintEnabled(false);
		((TvPlayLibraryActivity) getActivity()).mTintManager
				.setNavigationBarTintEnabled(false);
	}

	private void exitScreen() {
		NiceUtil.showActionBar(this.getActivity());
		((TvPlayLibraryActivity) getActivity()).mTintManager
				.setStatusBarTintEnabled(true);
		((TvPlayLibraryActivity) getActivity()).mTintManager
				.setNavigationBarTintEnabled(true);
	}

	@Override
	public void onBackResume(int resultCode, Bundle backBundle) {
		super.onBackResume(resultCode, backBundle);
		// Only result code 0 reloads the last page; any other code leaves the page as it is.
		if (resultCode == 0) {
			mWebView.loadUrl(currentUrl);
		}
	}

	private IFragmentBack iFragmentBack = new IFragmentBack() {

		@Override
		public void onFragmentBack(boolean isGoHome) {
			// When history exists, the save_and_back script is posted, so it runs after goBack has
			// been issued rather than on the page being left. Without history the fragment just
			// closes.
			if (!isVideoDailUrl) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl("javascript:save_and_back()");
						}
					});

				} else {
					finish();
				}
			} else {
				mWebView.loadUrl("javascript:save_and_back()");
				finish();

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setOnFragmentBack(iFragmentBack);
		try {
			if (isOnPause) {
				if(mWebView!=null){
					// WebView.onResume is called by reflection, and any exception is printed and
					// swallowed. If the call throws, isOnPause stays true and the next onResume
					// tries again.
					mWebView.getClass()
					.getMethod("onResume").invoke(mWebView, (Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().setOnFragmentBack(null);
		try {
			if(mWebView!=null){
				mWebView.getClass()
				.getMethod("onPause").invoke(mWebView, (Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The view is hidden at once, but destroy waits for the zoom-controls timeout on the
			// activity's UI handler. After that, mWebView is null.
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			getActivity().getUiHandler().postDelayed(new Runnable() {
				public void run() {
					mWebView.destroy();
					mWebView = null;

				}
			}, timeout);
		}
		isOnPause = false;
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);

		}

		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			// Any new window is served by this same WebView, so pages that open a window load in
			// place.
			WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
			trans.setWebView(view);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
			}
			// If a custom view is already shown, the new one is refused by calling its callback
			// straight away. Otherwise the view goes into webVideoView in landscape, and the
			// host's bar tint is turned off.
			if (xCustomView != null && callback != null) {
				callback.onCustomViewHidden();
			} else {
				if (view != null && webVideoView != null) {
					webVideoView.addView(view);
					xCustomView = view;
				}
				xCustomViewCallback = callback;

				if (webVideoView != null) {
					webVideoView.setVisibility(View.VISIBLE);
				}
				fullScreen();
			}
		}

		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView only when a custom view is showing. It returns to
			// portrait, notifies the saved callback, shows the WebView again and turns the tint
			// back on.
			if (xCustomView != null && webVideoView != null) {

				webVideoView.removeView(xCustomView);
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				xCustomView = null;
				webVideoView.setVisibility(View.GONE);
				if (xCustomViewCallback != null) {
					xCustomViewCallback.onCustomViewHidden();
				}
				if (mWebView != null) {
					mWebView.setVisibility(View.VISIBLE);
				}
				mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				exitScreen();

			}
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getVideoLoadingProgressView() {
			return null;
		}

		@Override
		public void onProgressChanged(final WebView view, int progress) {
			// WebView progress runs 0–100 and the window's progress feature runs 0–10000, so 50
			// becomes 5000.
			getActivity().getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS, progress * 100);
		}

	}

	public class MyWebClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such pages never show.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only pages of the site this page came from load here, beside the api bridge; a link
			// to any other site opens in the browser.
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(YuYinShouTingFragment.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// If no installed app can open the link, the tap is dropped; the method returns
				// true either way, so the WebView never loads it by itself.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(intent);
				}
			}
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			currentUrl = url;
			// Sends the document's html, wrapped in head tags, to the bridge's showSource. The
			// next script gives each link that has target _blank a "newtab:" prefix and retargets
			// it to _self, so those links come back through shouldOverrideUrlLoading.
			view.loadUrl("javascript:api.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// 对网页中的a标签进行分析设置
			view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank'&& link.toString().subString(0,7) != 'newtab:') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}

}
