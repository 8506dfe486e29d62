/*
 * Hosts a web page in an AppWebView with a JavaScript bridge named "api" backed by WebViewCore,
 * and switches between the page and a full-screen HTML5 video view. initView finds the views, then
 * initData sets up the top bar and the WebView and loads url. MyWebClient keeps same-host
 * navigation in place and records currentUrl, which onBackResume reloads when a returning fragment
 * reports code 0. MyWebChromeClient moves the page's custom video view into webVideoView in
 * landscape, keeping xCustomView and xCustomViewCallback as shared state until onHideCustomView
 * restores portrait. The back handler installed in onResume and removed in onPause chooses between
 * walking history and finishing, calling the page's save_and_back script.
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
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.core.WebViewCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.widget.AppWebView;
import com.ralnevan.app.widget.TopBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.xiao.nicevideoplayer.NiceUtil;

public class VideoListFragment extends BaseFragment {
	private AppWebView mWebView;
	private TopBar topBar;
	private boolean isVideoDailUrl;
	private boolean isFormDownload;

	/**
	 * With isVideoDailUrl true, back runs save_and_back and finishes at once instead of walking
	 * WebView history; this constructor leaves the top bar hidden and the title null.
	 */
	public VideoListFragment(String url, boolean isVideoDailUrl) {
		this.url = url;
		this.isVideoDailUrl = isVideoDailUrl;
	}

	public VideoListFragment(String url, boolean isShowTopBar, String title) {
		this.url = url;
		this.isShowTopBar = isShowTopBar;
		this.title = title;
	}

	/**
	 * isFormDownload makes goToKankan return to the caller with code 1 instead of opening
	 * TvMyDownloadFrgment.
	 */
	public VideoListFragment(String url, boolean isVideoDailUrl, boolean isFormDownload) {
		this.url = url;
		this.isVideoDailUrl = isVideoDailUrl;
		this.isFormDownload = isFormDownload;
	}

	@Override
	public void initView() {
		mWebView = (AppWebView) findViewById(R.id.tv_play_webview);
		webVideoView=(FrameLayout) findViewById(R.id.web_video_view);
		topBar=(TopBar) findViewById(R.id.yuyin_videolist_topbar);
	}

	/**
	 * Defaults to false, so only the title constructor can show the top bar.
	 */
	private boolean isShowTopBar = false;
	private String title;

	@Override
	public void initData() {
		initTopBar();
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

	private String url;
	/**
	 * Set only when onPause actually paused the WebView, so onResume resumes only a WebView it
	 * paused.
	 */
	private boolean isOnPause;
	private void initTopBar() {
		topBar.getTitleView().setText(title);
		topBar.getRightView().setVisibility(View.GONE);
		topBar.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (isShowTopBar) {
			topBar.setVisibility(View.VISIBLE);
		} else {
			topBar.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void initWebView() {
		WebSettings settings = mWebView.getSettings();
		// The existing user agent is kept and a suffix is appended after a semicolon rather than
		// replacing it.
		String userAgent = settings.getUserAgentString();
		settings.setUserAgentString(userAgent + ";appName/QJYLWAPP");
		settings.setJavaScriptEnabled(true);
		// setMixedContentMode exists only from Lollipop, hence the version check; with NEVER_ALLOW
		// an HTTPS page loads no HTTP subresources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		mWebView.requestFocusFromTouch();
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Page scripts reach WebViewCore as the global api; onPageFinished calls api.showSource
		// through it.
		mWebView.addJavascriptInterface(new WebViewCore(getActivity(),this), "api");
		mWebView.loadUrl(url);
		// Seeded with the start url so onBackResume has a page to reload even before the first
		// load finishes.
		currentUrl = url;
	}

	public class MyWebChromeClient extends  WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
									  boolean isUserGesture, Message resultMsg) {
			// A window.open or new-window request is answered with this same WebView, so the new
			// window's page loads in place instead of in a second view.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(view);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (mWebView!=null) {
				mWebView.setVisibility(View.GONE);
			}
			// 如果一个视图已经存在，那么立刻终止
			if (xCustomView != null && callback != null) {
				callback.onCustomViewHidden();
				return;
			}
			if (view!=null) {
				if (webVideoView!=null) {
					webVideoView.addView(view);
					// xCustomView is set only when the container exists, so onHideCustomView
					// treats a missing container as not being in full screen.
					xCustomView = view;
				}
			}
			// Only the first callback is kept until onHideCustomView notifies and clears it.
			if (xCustomViewCallback == null) {
				xCustomViewCallback = callback;
			}
			if (webVideoView!=null) {
				webVideoView.setVisibility(View.VISIBLE);
			} // 保证内置视频控件显示
			// 全屏展示
			fullScreen();
		}

		@Override
		public void onHideCustomView() {
			if (xCustomView == null || webVideoView == null) { // 不是全屏播放状态
				return;
			}
			// The video view is detached and hidden before the callback is notified, and only then
			// is the page shown again and the bars restored.
			webVideoView.removeView(xCustomView);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			xCustomView.setVisibility(View.GONE);
			xCustomView = null;
			webVideoView.setVisibility(View.GONE);

			if (xCustomViewCallback != null) {
				xCustomViewCallback.onCustomViewHidden();
				xCustomViewCallback = null;
			} // 恢复默认全屏播放方式（重要）
			if (mWebView!=null) {
				mWebView.setVisibility(View.VISIBLE);
			}
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			exitScreen();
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
		public void onProgressChanged(WebView view, int newProgress){
			// WebView reports progress as 0 to 100 while the window progress feature uses 0 to
			// 10000, so 50 percent becomes 5000.
			getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);// 设置进度
		}

	}

	public class MyWebClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// Cancelling leaves a page with a certificate error unloaded, with no prompt to the
			// user.
			handler.cancel(); // 证书无效时不加载
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links to the opened page's own site stay here, where the page has the "api"
			// bridge; others open outside the app.
			if (Uri.parse(url).getAuthority() != null && Uri.parse(url).getAuthority().equals(Uri.parse(VideoListFragment.this.url).getAuthority())) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(intent);
				}
			}
			// Returning true in both branches marks the URL as handled; an outside link with no
			// matching activity is dropped without any message.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Recorded on every finished page, so a later reload returns to the last page rather
			// than the start url.
			currentUrl = url;
			// Sends the page's html inner markup, wrapped in a head tag, to the bridge's
			// showSource.
			view.loadUrl("javascript:api.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// Rewrites each link whose target is _blank to target _self and prefixes its href with
			// newtab:, so such links no longer ask for a new window.
			view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank'&& link.toString().subString(0,7) != 'newtab:') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
			String titles = view.getTitle();
			// The page title replaces the constructor title only when it is non-empty.
			if (titles!=null&&!"".equals(titles)){
				topBar.getTitleView().setText(titles);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
	}

	/**
	 * Finishes with back code 1 and an empty bundle, so a VideoListFragment resumed by it does not
	 * reload its page.
	 */
	public void closeWeb() {
		Bundle b = new Bundle();
		setBackBundle(b);
		setBackCode(1);
		finish();
	}

	/**
	 * In the download flow this closes with code 1 like closeWeb; otherwise this fragment is
	 * replaced by TvMyDownloadFrgment.
	 */
	public void goToKankan() {
		if (isFormDownload) {
			Bundle b = new Bundle();
			setBackBundle(b);
			setBackCode(1);
			finish();
		}else {
			getManager().replace(new TvMyDownloadFrgment(), "TvMyDownloadFrgment");
		}
	}

	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout webVideoView;

	/**
	 * Hides the action bar and turns off status and navigation bar tint so the video fills the
	 * screen; exitScreen reverses both.
	 */
	private void fullScreen() {
		// 隐藏状态栏
		NiceUtil.hideActionBar(getActivity());
		tintManager().setStatusBarTintEnabled(false);
		tintManager().setNavigationBarTintEnabled(false);
	}

	private void exitScreen() {
		// 显示状态栏
		NiceUtil.showActionBar(getActivity());
		tintManager().setStatusBarTintEnabled(true);
		tintManager().setNavigationBarTintEnabled(true);
	}

	private SystemBarTintManager tintManager() {
		// The host must be TvPlayLibraryActivity or YuYinMainActivity, because every other
		// activity is cast to YuYinMainActivity.
		return getActivity() instanceof TvPlayLibraryActivity ? ((TvPlayLibraryActivity) getActivity()).mTintManager : ((YuYinMainActivity) getActivity()).mTintManager;
	}

	/**
	 * Without a video-dial url, back walks WebView history and then calls save_and_back, finishing
	 * only when no history is left; with one, it calls save_and_back on the current page and
	 * finishes right away.
	 */
	private IFragmentBack iFragmentBack=new IFragmentBack() {
		@Override
		public void onFragmentBack(boolean isDoBack) {
			if (!isVideoDailUrl) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					// The script call is posted to run after goBack rather than in the same step.
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:save_and_back()");
						}
					});
				} else {
					finish();
				}
			}else {
				mWebView.loadUrl("javascript:save_and_back()");
				finish();
			}   
		}
	};
	private String currentUrl;  
	@Override
	public void onBackResume(int backCode, Bundle bundle) {
		super.onBackResume(backCode, bundle);
		// Code 0 reloads the last finished page; closeWeb and goToKankan use code 1, which skips
		// the reload.
		if (backCode==0) {
			mWebView.loadUrl(currentUrl);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setOnFragmentBack(iFragmentBack);
		try {
			if (isOnPause) {
				if (mWebView!=null) {
					// WebView.onResume is called by reflection; if that throws, the error is
					// printed and isOnPause stays true, so the next onResume tries again.
					mWebView.getClass().getMethod("onResume").invoke(mWebView,(Object[])null);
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
		// Removing the handler stops back presses from reaching this fragment while it is paused.
		getActivity().setOnFragmentBack(null);
		try {
			if (mWebView!=null) {
				mWebView.getClass().getMethod("onPause").invoke(mWebView,(Object[])null);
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
			// Zoom controls are enabled and the view hidden, then destroy waits for the
			// zoom-controls timeout; mWebView is cleared only inside that runnable, so calls made
			// before it runs still see the WebView.
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setVisibility(View.GONE);
			long delayTime = ViewConfiguration.getZoomControlsTimeout();
			getActivity().getUiHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 停止播放视频
					mWebView.destroy();
					mWebView = null;
				}
			}, delayTime);
		}
		isOnPause = false;
	}
}
