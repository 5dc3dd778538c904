/*
 * A pull-to-refresh WebView where the loaded page's JavaScript decides whether a pull may start.
 * createWebView registers a JsBridge under the name "ptr". Each readiness check loads a
 * javascript: URL that calls isReadyForPullDown or isReadyForPullUp in the page. The page reports
 * back through the bridge setters, which write two AtomicBooleans that the checks then read.
 */
package com.zalrevio.pulltorefresh.library.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.pulltorefresh.library.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebViewPullToRefresh extends PullToRefreshWebView {

	static final String JS_IS_READY_PULL_DOWN = "javascript:isReadyForPullDown();";
	static final String JS_INTERFACE_NAME = "ptr";
	static final String JS_IS_READY_PULL_UP = "javascript:isReadyForPullUp();";

	/**
	 * Both flags start false, so no pull is allowed until the page first reports. JavaScript
	 * interface methods run on a background thread while the checks run on the UI thread, which is
	 * why these are atomic.
	 */
	private final AtomicBoolean pullDownReady = new AtomicBoolean(false);
	private final AtomicBoolean pullUpReady = new AtomicBoolean(false);

	private JsBridge jsBridge;

	public WebViewPullToRefresh(Context context) {
		super(context);
	}

	public WebViewPullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewPullToRefresh(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createWebView(context, attrs);
	}

	@Override
	protected WebView createWebView(Context context, AttributeSet attrs) {
		WebView webView = super.createWebView(context, attrs);

		// The bridge must exist before the page loads, or the page's callbacks to "ptr" have
		// nothing to reach.
		jsBridge = new JsBridge();
		webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);

		return webView;
	}

	@Override
	protected boolean isReadyForPullDown2() {
		((WebView) getRefreshableView()).loadUrl(JS_IS_READY_PULL_DOWN);
		// loadUrl only queues the script, so this returns the value the page last reported, not
		// the answer to this call.
		return pullDownReady.get();
	}

	@Override
	protected boolean isReadyForPullUp2() {
		((WebView) getRefreshableView()).loadUrl(JS_IS_READY_PULL_UP);
		return pullUpReady.get();
	}

	final class JsBridge {

		/**
		 * Called from JavaScript.
		 */
		@JavascriptInterface
		public void setReadyForPullUp(boolean isReadyPullUp) {
			pullUpReady.set(isReadyPullUp);
		}

		/**
		 * Called from JavaScript.
		 */
		@JavascriptInterface
		public void setReadyForPullDown(boolean isReadyPullDown) {
			pullDownReady.set(isReadyPullDown);
		}

	}

}
