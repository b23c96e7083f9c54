/*
 * Sends the account requests (SMS code, code login, OAuth login, email bind, password reset and
 * config) through HttpManager and records their results. Each request carries a string tag such as
 * "login" or "getConfig" that travels with its response, so listeners can tell the calls apart.
 * The login and config callbacks write into the shared UserSession and UserStore before they call
 * the base onSuccess. That shared state covers the login flag, login style, user, account,
 * password, config and cookie.
 */
package com.mivaza.yurbovpn.code.account;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.ConfigEnitity;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.helper.http.HttpManager;
import com.mivaza.yurbovpn.app.AppEnv;
import com.mivaza.yurbovpn.app.UserStore;

public class AccountModel extends BaseModel implements AccountService {

    @Override
    public void sendVerifyCode(String phone, String type) {
        // The SMS and reset requests use the plain base callback, so nothing is stored and only
        // the tag ("getVerifyCode" here) identifies the response.
        HttpManager.api().newRequest().param("phone", phone).baseUrl(AppEnv.getAccountHost()).path("/accounts/send_sms_code").param("action", type).build().execute(new BaseModel.RequestCallback("getVerifyCode"));
    }

    @Override
    public void loginByCode(String phone, String code) {
        // The phone is passed into the callback so it can be saved as the session account once the
        // login succeeds.
        HttpManager.api().newRequest().baseUrl(AppEnv.getAccountHost()).path("/accounts/sms_code_login").param("phone", phone).param("sms_code", code).build().execute(new LoginByCodeCallback("loginByCode", UserEnitity.class, phone));
    }


    @Override
    public void loginByThirdParty(String account, String userId) {
        // userId is sent as the "code" parameter and account as "oauth_from". The tag is spelled
        // "loginByThrid", and listeners must match it exactly.
        HttpManager.api().newRequest().baseUrl(AppEnv.getAccountHost()).path("/accounts/oauth_login").param("oauth_from", account).param("code", userId).build().execute(new ThirdLoginCallback("loginByThrid", UserEnitity.class));
    }

    @Override
    public void login(String account, String password) {
        // Unlike the SMS, OAuth and reset requests, this one sets no base URL of its own. The
        // account and password go into the callback so they are written to the session only after
        // the server accepts them.
        HttpManager.api().newRequest().path("/accounts/bind").param("email", account).param("password", password).build().execute(new LoginCallback("login", UserEnitity.class, account, password));
    }

    @Override
    public void getConfig() {
        // The response is parsed as ConfigEnitity and stored by ConfigCallback. LoginGuideFragment
        // and ProtocolFragment later read it through UserSession.getConfig().
        HttpManager.api().newRequest().path("/config").build().execute(new ConfigCallback("getConfig", ConfigEnitity.class));
    }

    @Override
    public void resetPassword(String phone, String code, String password) {
        HttpManager.api().newRequest().baseUrl(AppEnv.getAccountHost()).path("/accounts/reset_password").param("phone", phone).param("sms_code", code).param("password", password).build().execute(new BaseModel.RequestCallback("resetPwd"));
    }

    /**
     * Stores the config and the response's "cookie" extra, then hands the response on.
     */
    class ConfigCallback extends BaseModel.RequestCallback {

        ConfigCallback(String reqTag, Class reqRsClass) {
            super(reqTag, reqRsClass);
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            ConfigEnitity data = httpRspBean.getData();
            UserSession.setConfig(data);
            String cookie = httpRspBean.getExtraByKey("cookie");
            UserStore.saveCookie(cookie);
            super.onSuccess(httpRspBean);
        }
    }

    /**
     * Marks the session logged in with LOGIN_STYLE_2 and saves the user and cookie. Unlike the
     * code and email callbacks, it sets no account or password.
     */
    class ThirdLoginCallback extends BaseModel.RequestCallback {
        ThirdLoginCallback(String reqTag, Class reqRsClass) {
            super(reqTag, reqRsClass);
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            UserEnitity data = httpRspBean.getData();
            UserSession.setLogin(true);
            UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
            UserStore.saveUser(data);
            String cookie = httpRspBean.getExtraByKey("cookie");
            UserStore.saveCookie(cookie);
            super.onSuccess(httpRspBean);
        }
    }

    class LoginByCodeCallback extends RequestCallback {
        private final String phone;

        LoginByCodeCallback(String reqTag, Class reqRsClass, String phone) {
            super(reqTag, reqRsClass);
            this.phone = phone;
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            UserEnitity data = httpRspBean.getData();
            UserSession.setLogin(true);
            UserSession.setAccount(phone);
            // Code login supplies no password, so the constant UserSession.PASSWORD_KEY is stored
            // in its place.
            UserSession.setPassword(UserSession.PASSWORD_KEY);
            UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
            UserStore.saveUser(data);
            String cookie = httpRspBean.getExtraByKey("cookie");
            UserStore.saveCookie(cookie);
            super.onSuccess(httpRspBean);
        }
    }

    /**
     * Keeps the email and password given to login until the response arrives.
     */
    class LoginCallback extends BaseModel.RequestCallback {

        private final String account;
        private final String password;

        LoginCallback(String reqTag, Class reqRsClass, String account, String password) {
            super(reqTag, reqRsClass);
            this.account = account;
            this.password = password;
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            UserEnitity data = httpRspBean.getData();
            UserSession.setLogin(true);
            UserSession.setAccount(account);
            UserSession.setPassword(password);
            UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
            UserStore.saveUser(data);
            String cookie = httpRspBean.getExtraByKey("cookie");
            UserStore.saveCookie(cookie);
            // Every session and store write happens before this call, so any handling of the
            // "login" response already sees the new user and cookie.
            super.onSuccess(httpRspBean);
        }
    }
}
