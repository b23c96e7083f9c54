// Stand-in (small replacement) of the githang status bar helper for this project: it only
// switches the light status bar flag.
package com.githang.statusbar;

import android.view.View;
import android.view.Window;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (window == null) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
