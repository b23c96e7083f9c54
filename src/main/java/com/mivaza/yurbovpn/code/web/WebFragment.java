/*
 * Web page fragment driven by its arguments. onPageCreated reads the url, HTML content, title,
 * text size and flags and styles the top bar, and onPageResumed looks up the LoadingWebView.
 * onPageShown then loads either the url or, failing that, the inline HTML. Back presses walk the
 * web history before leaving, and the view is released on destroy only if the page was shown.
 */
package com.mivaza.yurbovpn.code.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.view.widget.LoadingWebView;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.app.ApiHelper;
import com.mivaza.yurbovpn.base.BaseFragment;

public class WebFragment extends BaseFragment {

    private LoadingWebView webView;
    /**
     * -1 means the view's default text size is kept.
     */
    private int textSize = -1;
    private String url = "";
    private String title = "";
    private String content = "";
    private boolean isBackQuit = true;

    private boolean isHasTopbar = true;
    private boolean isUseWebTitle = false;

    @Override
    protected int getLayoutId() {
        return R.layout.webview_fragment;
    }

    @Override
    protected boolean interceptBackPress() {
        // At the start url or with no history, back either goes to the default handling or, when
        // isBackQuit is false, is swallowed so back cannot leave the page. Otherwise it steps back
        // one web page.
        if (TextUtils.equals(webView.getUrl(), url) || !webView.canGoBack()) {
            if (isBackQuit) {
                return super.interceptBackPress();
            }
            return true;
        }
        webView.goBack();
        return true;
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    @Override
    public void onPageShown() {
        if (isUseWebTitle) {
            webView.setWebCallback(new LoadingWebView.WebCallback() {
                @Override
                public void onReceivedTitle(String title) {
                    // Empty titles and titles that only repeat the url are ignored, which keeps
                    // the previous top bar title.
                    if (TextUtils.isEmpty(title) || title.equals(webView.getUrl())) {
                        return;
                    }
                    topBar.setTitle(title);
                }
            });
        }
        if (textSize != -1) {
            webView.setTextSize(textSize);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.addJavascriptInterface(this, "androidJsObj");
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(content)) {
            // Reached only when url is empty or null; cached data is dropped before the inline
            // HTML is loaded.
            webView.clearCache(true);
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onPageCreated() {
        Bundle args = getArguments();
        if (args == null) {
            ToastUtils.show("网页参数为空");
            return;
        }

        webView.init();
        textSize = args.getInt("textSize", -1);
        title = args.getString("title");
        url = args.getString("url");
        content = args.getString("content");
        // without a url only the html content is shown
        if (url == null || url.startsWith("http")) {
        } else {
            // A url not starting with http is passed through ApiHelper.getFullUrl; a null url
            // stays null, and onPageShown falls back to content.
            url = ApiHelper.getFullUrl(url);
        }
        isBackQuit = args.getBoolean("isBackQuit", true);
        if (TextUtils.isEmpty(title)) {
            topBar.setTitlebarVisible(false);
        } else {
            topBar.setTitlebarVisible(true);
            topBar.setBackgroundColor(Color.WHITE);
            topBar.setBackImg(R.drawable.dl_fhui);
            topBar.setTitleColor(Color.BLACK);
            topBar.setTitle(title);
        }
        isUseWebTitle = args.getBoolean("isUseWebTitle", true);
        isHasTopbar = args.getBoolean("isHasTopbar", true);
        // With the default isHasTopbar of true, the bar is shown even when an empty title hid it
        // above, so hiding it needs both an empty title and isHasTopbar false.
        if (isHasTopbar){
            topBar.setTitlebarVisible(true);
            topBar.setBackgroundColor(Color.WHITE);
            topBar.setTitleColor(Color.BLACK);
            topBar.setBackImg(R.drawable.dl_fhui);
        }
    }

    @Override
    public void onPageResumed() {
        webView = findView(R.id.webContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageShown) {
            webView.release();
        }
    }

}
