/*
 * Shared activity base that adapts the framework's AbsActivity to the app's look and behaviour.
 * Request failures appear as toasts, and the framework's Chinese network-failure text is replaced
 * with its English equivalent. Loading dialogs read "Loading...". A top bar with id rlTopBar gets
 * white text on a transparent background. getService gives subclasses the common presenter, and
 * responses passed to onRequestError are dropped without any message.
 */
package com.mivaza.yurbovpn.base;

import android.graphics.Color;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.basiclib.utilcode.util.BarUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.view.activity.base.AbsActivity;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.code.service.CommonPresenter;

public abstract class BaseMvpActivity<P extends Presenter> extends AbsActivity<P> {

    public CommonPresenter getService() {
        return getPresenter(CommonPresenter.class);
    }

    @Override
    public void onRequestFailed(HttpRspBean response) {
        // A null message makes contains throw; the exception is printed and the toast below still
        // runs with the original value.
        try {
            if (response.getMsg().contains("网络请求失败")) {
                response.setMsg("Network request failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.show(response.getMsg());
    }

    @Override
    public void onRequestError(HttpRspBean response) {
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (loadingDialog != null) {
            loadingDialog.setMessage("Loading...");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the page restores its status bar mode; a page
        // not marked as dark gets the light bar.
        StatusBarCompat.setLightStatusBar(getWindow(), !isDarkStatusBar());
    }

    @Override
    protected void initTopBar() {
        topBar = findViewById(R.id.rlTopBar);
        if (topBar == null) {
            // Layouts without a top bar still get a transparent status bar when the page is
            // immersive.
            if (isImmersive()) {
                BarUtils.setTransparentStatusBar(this);
            }
            return;
        }

        topBar.init(this, true, isImmersive());
        // 设置后退按钮
        topBar.setBackImg(R.drawable.dl_fhui);
        topBar.setBackgroundColor(Color.TRANSPARENT);
        topBar.setTitleColor(Color.WHITE);
        topBar.setRightTextColor(Color.WHITE);
        topBar.setTitleSize(17);
        topBar.refresh();

        if (isBackHidden()) {
            topBar.setBackVisible(View.GONE);
        } else {
            topBar.setBackVisible(View.VISIBLE);
            topBar.setBackListener(this);
        }
        updateTopBar(false);
    }
}
