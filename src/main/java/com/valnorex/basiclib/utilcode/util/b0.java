package com.valnorex.basiclib.utilcode.util;

/**
 * Size conversions.
 */
public class b0 {

    /**
     * Density-independent pixels to pixels.
     */
    public static int a(float dp) {
        return (int) (dp * AppUtils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
