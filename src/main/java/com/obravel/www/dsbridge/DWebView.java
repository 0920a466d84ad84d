/*
 * WebView whose constructors turn on JavaScript and DOM storage and install a plain WebViewClient,
 * so links followed in a page load in this view rather than in another app.
 */
package com.obravel.www.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5 页面容器：开启 JavaScript，页面内的跳转留在本 WebView 中
 */
public class DWebView extends WebView {

    public DWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
