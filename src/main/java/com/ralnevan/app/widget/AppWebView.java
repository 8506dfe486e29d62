/*
 * Configures the WebView once in the constructor: JavaScript and DOM storage are turned on, and a
 * client keeps all navigation inside the view.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript on that opens the links of its pages in itself rather than in a
 * browser. Callers may set their own clients over these defaults.
 */
public class AppWebView extends WebView {

	public AppWebView(Context context) {
		this(context, null);
	}

	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the page in this view instead of
				// handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
}
