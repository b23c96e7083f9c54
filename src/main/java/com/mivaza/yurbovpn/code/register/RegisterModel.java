/*
 * Sends account requests. bindEmail posts email and password to /accounts/bind with
 * RegisterCallback, which stores the login; resetPassword posts phone, sms_code and password with
 * a plain RequestCallback and stores nothing.
 */
package com.mivaza.yurbovpn.code.register;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.helper.http.HttpManager;

public class RegisterModel extends BaseModel implements RegisterContract {
    @Override
    public void bindEmail(String email, String pwd) {
        HttpManager.api().newRequest().path("/accounts/bind").param("email", email).param("password", pwd).build().execute(new RegisterCallback(this, "register", UserEnitity.class, pwd));
    }

    @Override
    public void resetPassword(String phone, String code, String pwd) {
        // This call also uses the "register" tag, so its answers meet the same tag checks as
        // bindEmail.
        HttpManager.api().newRequest().path("/accounts/reset_password").param("phone", phone).param("sms_code", code).param("password", pwd).build().execute(new RequestCallback("register", String.class));
    }
}
