/*
 * Adapts PullToRefreshBase to a WebView: the readiness checks ask the WebView whether it can
 * scroll further up or down, and createWebView is the single place the WebView is built.
 */
package com.zalrevio.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Pull to refresh around a WebView: pull down at the page top, pull up at its end. Subclasses
 * may make the WebView themselves through createWebView.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    /** The WebView is made without the layout's attributes, which belong to this holder. */
    protected WebView createWebView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown2() {
        // -1 asks about scrolling toward the top; a page that cannot scroll at all is ready in
        // both directions.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp2() {
        return !getRefreshableView().canScrollVertically(1);
    }
}
