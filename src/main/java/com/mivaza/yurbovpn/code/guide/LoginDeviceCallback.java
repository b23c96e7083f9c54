/*
 * After a successful login request, marks the session logged in with LOGIN_STYLE_2 and stores the
 * returned user and the response's cookie before handing the answer on. GuideActivity then picks
 * the next page from the stored user.
 */
package com.mivaza.yurbovpn.code.guide;

import com.valnorex.basiclib.mvp.BaseModel.RequestCallback;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.app.UserStore;

class LoginDeviceCallback extends RequestCallback {
    final GuideModel model;

    LoginDeviceCallback(GuideModel model, String reqTag, Class responseCls) {
        model.super(reqTag, responseCls);
        this.model = model;
    }

    @Override
    public void onSuccess(HttpRspBean baseData) {
        UserEnitity user = baseData.getData();
        UserSession.setLogin(true);
        UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
        UserStore.saveUser(user);
        // The cookie comes from the response extras, not the body.
        UserStore.saveCookie(baseData.getExtraByKey("cookie"));
        super.onSuccess(baseData);
    }
}
