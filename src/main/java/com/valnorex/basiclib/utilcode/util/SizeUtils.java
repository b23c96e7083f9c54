package com.valnorex.basiclib.utilcode.util;

/**
 * Size conversions.
 */
public class SizeUtils {

    /**
     * Density-independent pixels to pixels.
     */
    public static int dp2px(float dp) {
        return (int) (dp * AppUtils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
