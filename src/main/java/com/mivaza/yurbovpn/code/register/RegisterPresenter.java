/*
 * Shows the view's loading state, then forwards each call unchanged to RegisterModel, whose
 * callbacks deliver the answer under the "register" tag.
 */
package com.mivaza.yurbovpn.code.register;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.Presenter;

public class RegisterPresenter extends Presenter<RegisterModel, BaseView> implements RegisterContract {
    @Override
    public void bindEmail(String email, String pwd) {
        getView().showLoading();
        getModel().bindEmail(email, pwd);
    }

    @Override
    public void resetPassword(String phone, String code, String pwd) {
        getView().showLoading();
        getModel().resetPassword(phone, code, pwd);
    }
}
