/*
 * Success callback for payment verification. It treats the returned user as a login: it sets the
 * session to logged in with LOGIN_STYLE_2 and saves the user and the "cookie" extra.
 */
package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.app.UserStore;

class VerifyPayCallback extends BaseModel.RequestCallback {
    VerifyPayCallback(PayModel model, String method, Class dataType) {
        // RequestCallback is an inner class of BaseModel, so it needs the enclosing model
        // instance.
        model.super(method,dataType);
    }

    @Override
    public void onSuccess(HttpRspBean rsp) {
        // All state is saved before super.onSuccess passes the response on, so later handling
        // reads the updated user, for example its VIP flag.
        UserEnitity user = rsp.getData();

        UserSession.setLogin(true);
        UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
        UserStore.saveUser(user);
        UserStore.saveCookie(rsp.getExtraByKey("cookie"));

        super.onSuccess(rsp);
    }
}
