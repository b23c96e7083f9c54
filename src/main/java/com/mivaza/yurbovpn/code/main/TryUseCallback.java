/*
 * Success callback for the trial request. It marks the session as logged in with LOGIN_STYLE_2,
 * stores the returned user and the response's "cookie" extra, then passes the response on to the
 * base handling.
 */
package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.app.UserStore;

class TryUseCallback extends BaseModel.RequestCallback {
    TryUseCallback(PayModel model, String method, Class dataType) {
        // The qualified super call supplies the enclosing model that the inner RequestCallback
        // needs.
        model.super(method,dataType);
    }

    @Override
    public void onSuccess(HttpRspBean rsp) {
        // The data is read as a UserEnitity. Session, user and cookie are all stored before
        // super.onSuccess runs, so the base handling already sees the new login.
        UserEnitity user = rsp.getData();

        UserSession.setLogin(true);
        UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
        UserStore.saveUser(user);
        UserStore.saveCookie(rsp.getExtraByKey("cookie"));
        super.onSuccess(rsp);
    }
}
