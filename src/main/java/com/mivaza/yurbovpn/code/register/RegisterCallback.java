/*
 * On a successful bind, logs the session in, using the returned user's email as the account and
 * the password given to the request. It also saves the user and the response cookie and sets
 * LOGIN_STYLE_2, then hands the answer on.
 */
package com.mivaza.yurbovpn.code.register;

import com.valnorex.basiclib.mvp.BaseModel.RequestCallback;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.app.UserStore;

class RegisterCallback extends RequestCallback {
    final RegisterModel model;
    final String password;

    RegisterCallback(RegisterModel model, String reqTag, Class responseCls, String password) {
        // RequestCallback is an inner class of BaseModel, so its constructor needs the enclosing
        // model instance.
        model.super(reqTag, responseCls);
        this.model = model;
        this.password = password;
    }

    @Override
    public void onSuccess(HttpRspBean baseData) {
        UserEnitity user = baseData.getData();
        UserSession.setLogin(true);
        UserSession.setAccount(user.getEmail());
        // This is the password RegisterModel passed in at construction, the same text the user
        // typed.
        UserSession.setPassword(this.password);
        UserStore.saveUser(user);
        UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
        UserStore.saveCookie(baseData.getExtraByKey("cookie"));
        super.onSuccess(baseData);
    }
}
