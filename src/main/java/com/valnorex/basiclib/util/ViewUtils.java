/*
 * Moves a view to a Y position through View.setY, which changes translation, not layout.
 */
package com.valnorex.basiclib.util;

import android.view.View;

public class ViewUtils {
    public static void setPositionY(View view, float y) {
        view.setY(y);
    }
}
