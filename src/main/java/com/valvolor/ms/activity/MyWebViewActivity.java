/*
 * Gives the web screens one shared WebView setup: a subclass inflates its own WebView and passes
 * it to setupWebView or configWebView before loading a page.
 */
package com.valvolor.ms.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvolor.ms.base.BaseActivity;

/**
 * Base of the screens that show pages in a WebView (WebActivity, ShoppingActivity); each brings
 * its own layout and sets the WebView up here.
 */
public class MyWebViewActivity extends BaseActivity {

    /**
     * Turns on what the pages need: JavaScript, DOM storage, pages fitted to the width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and then zooms out until that width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public void setupWebView(WebView webView) {
        // Only forwards to configWebView, so either name gives the same settings.
        configWebView(webView);
    }
}
