/*
 * Checks the storage permission against the application context and shows a bare, non-cancelable
 * dialog that explains why a permission is needed.
 */
package com.valnorex.framework.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.basiclib.utilcode.util.SizeUtils;

public class PermissionHelper {

    /**
     * True when storage is granted.
     */
    public static boolean isGranted() {
        // Uses the application context from AppUtils, so the check needs no activity.
        return ContextCompat.checkSelfPermission(AppUtils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains why a permission is needed; a tap on the message closes it and runs the listener.
     */
    public static void showRationale(Activity activity, String message, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, back and outside taps do nothing; only a tap on
        // the text closes it and runs the listener.
        dialog.setCancelable(false);
        TextView text = new TextView(activity);
        // 24 dp is converted to pixels so the padding looks the same at every screen density.
        int padding = SizeUtils.dp2px(24);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, and then the listener receives the tapped text view.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.setContentView(text);
        dialog.show();
    }
}
