/*
 * A WebView set up by init, which has to be called before loading: it turns on JavaScript and DOM
 * storage, installs a plain WebViewClient so links open inside this view, and a chrome client that
 * passes each page title to the optional callback.
 */
package com.valnorex.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens links in place and reports page titles.
 */
public class LoadingWebView extends WebView {

    public interface WebCallback {
        void onReceivedTitle(String title);
    }

    private WebCallback webCallback;

    public LoadingWebView(Context context) {
        super(context);
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The callback is read at call time, so one set after init still gets titles; with
                // none set, titles are dropped.
                if (webCallback != null) webCallback.onReceivedTitle(title);
            }
        });
    }

    public void setWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    public void setTextSize(int textSize) {
        getSettings().setDefaultFontSize(textSize);
    }

    public void release() {
        stopLoading();
        removeAllViews();
        // After destroy the view cannot be used again.
        destroy();
    }
}
