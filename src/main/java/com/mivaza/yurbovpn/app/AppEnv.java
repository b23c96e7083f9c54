/*
 * Answers two environment questions: the account host, read from the session in the same way as
 * the request host in ApiHelper, and a payment switch that is always off.
 */
package com.mivaza.yurbovpn.app;

import com.valnorex.framework.app.UserSession;

public class AppEnv {

    /**
     * The account services' host: the stored host setting.
     */
    public static String getAccountHost() {
        return UserSession.getCurHostUrl();
    }

    /**
     * Payment is never skipped.
     */
    public static boolean isPaymentSkipped() {
        return false;
    }
}
