// Stand-in (small replacement) of the Umeng analytics agent for this project: page events are
// only written to the log, nothing is sent anywhere.
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "page end: " + pageName);
    }
}
