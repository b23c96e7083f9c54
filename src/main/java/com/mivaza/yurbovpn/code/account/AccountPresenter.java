/*
 * Front for AccountModel that the views call. Every method except getConfig first shows the view's
 * loading indicator and then forwards the same arguments to the model, whose tagged responses come
 * back through the base framework. getConfig forwards without showing any loading.
 */
package com.mivaza.yurbovpn.code.account;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.Presenter;

public class AccountPresenter extends Presenter<AccountModel, BaseView> implements AccountService {

    @Override
    public void sendVerifyCode(String phone, String type) {
        getView().showLoading();
        getModel().sendVerifyCode(phone, type);
    }

    @Override
    public void loginByCode(String phone, String code) {
        getView().showLoading();
        getModel().loginByCode(phone, code);
    }

    @Override
    public void loginByThirdParty(String account, String userId) {
        getView().showLoading();
        getModel().loginByThirdParty(account, userId);
    }

    @Override
    public void login(String account, String password) {
        getView().showLoading();
        getModel().login(account, password);
    }

    @Override
    public void getConfig() {
        getModel().getConfig();
    }

    @Override
    public void resetPassword(String phone, String code, String password) {
        getView().showLoading();
        getModel().resetPassword(phone, code, password);
    }
}
