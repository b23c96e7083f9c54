/*
 * Forwards each GuideContract call unchanged to GuideModel; only loginDevice first asks the view
 * to show loading, so the login request is the one startup call with a visible wait.
 */
package com.mivaza.yurbovpn.code.guide;

import android.content.Context;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.Presenter;

public class GuidePresenter extends Presenter<GuideModel, BaseView> implements GuideContract {
    @Override
    public void activate() {
        getModel().activate();
    }

    @Override
    public void fetchAppConfig() {
        getModel().fetchAppConfig();
    }

    @Override
    public void fetchUserInfo(Context context) {
        getModel().fetchUserInfo(context);
    }

    @Override
    public void loginDevice() {
        getView().showLoading();
        getModel().loginDevice();
    }
}
