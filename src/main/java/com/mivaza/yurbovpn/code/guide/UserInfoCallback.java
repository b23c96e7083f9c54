/*
 * Runs the same storing steps for the userinfo answer: the session becomes logged in with
 * LOGIN_STYLE_2, and the returned user and the response's "cookie" extra are saved.
 */
package com.mivaza.yurbovpn.code.guide;

import com.valnorex.basiclib.mvp.BaseModel.RequestCallback;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.app.UserStore;

class UserInfoCallback extends RequestCallback {
    final GuideModel model;

    UserInfoCallback(GuideModel model, String reqTag, Class responseCls) {
        model.super(reqTag, responseCls);
        this.model = model;
    }

    @Override
    public void onSuccess(HttpRspBean baseData) {
        UserEnitity user = baseData.getData();
        UserSession.setLogin(true);
        UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
        // Saving before super.onSuccess means anything that call triggers already reads the new
        // user.
        UserStore.saveUser(user);
        UserStore.saveCookie(baseData.getExtraByKey("cookie"));
        super.onSuccess(baseData);
    }
}
