/*
 * Enables JavaScript in a WebView's settings and suppresses the lint warning for that call.
 */
package com.weldatra.web;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewSetup {
	/**
	 * 支付页面需要JavaScript
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void configure(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
