/*
 * Keeps push and trial settings in the session storage and uses them, together with the stored
 * user, to decide whether the free trial is active.
 */
package com.mivaza.yurbovpn.app;

import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;

public class AppSettings {
    private static final String FCM_TOKEN_KEY = "fcm_token";
    /**
     * When the free trial started on this device, in epoch milliseconds; the pay page saves it.
     */
    private static final String TRY_START_TIME_KEY = "try_start_time";

    public static void setFcmToken(String token) {
        UserSession.getStorage().put(FCM_TOKEN_KEY, token);
    }

    /**
     * True while the stored user's free trial runs: from its start until remain_free_seconds have
     * passed. A clock set before the start does not count.
     */
    public static boolean isVipActive() {
        UserEnitity user = UserStore.getUser();
        long start = UserSession.getStorage().getLong(TRY_START_TIME_KEY);
        if (user == null || start <= 0) return false;
        long elapsed = System.currentTimeMillis() - start;
        // Example: with a start time t and remain_free_seconds 3600, this is true from t up to t +
        // 3,600,000 ms. The 1000L makes the product a long, so a large seconds value does not
        // overflow int.
        return elapsed >= 0 && elapsed < user.getRemain_free_seconds() * 1000L;
    }
}
