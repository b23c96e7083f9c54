/*
 * Account actions for email binding and password reset.
 */
package com.mivaza.yurbovpn.code.register;

public interface RegisterContract {
    void bindEmail(String email, String pwd);

    void resetPassword(String phone, String code, String pwd);
}
