package com.valnorex.basiclib.utilcode.util;

import android.util.Log;

/**
 * Log lines under one tag; the arguments are joined with spaces.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    private static String join(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (text.length() > 0) text.append(' ');
            text.append(arg);
        }
        return text.toString();
    }
}
