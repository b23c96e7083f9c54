package com.mivaza.yurbovpn.code.account;

/**
 * Each call only starts a request. The model's callbacks report results under their own tags
 * instead of returning them.
 */
public interface AccountService {
    /**
     * 发送验证码
     */
    void sendVerifyCode(String phone, String type);

    /**
     * 手机号 验证码 登录
     */
    void loginByCode(String phone, String code);

    /**
     * 重置密码
     */
    void resetPassword(String phone, String code, String password);

    /**
     * 第三方登录
     */
    void loginByThirdParty(String account, String userId);

    /**
     * 用户登录（邮箱登录）
     *
     * @param account = email
     * @param password = password
     */
    void login(String account, String password);

    /**
     * Fetches the app config; the model stores it in UserSession on success.
     */
    void getConfig();
}
