/*
 * Asks for the storage permission at runtime and passes each answer to a callback. with() stores
 * the newest helper in a static field. onPermission reports permissions that are already granted
 * at once and asks the system for the rest. The activity forwards the system's answer to the
 * static onRequestPermissionsResult, which hands it to that same helper's callback. release()
 * drops the static reference.
 */
package com.valnorex.framework.helper.sysapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valnorex.framework.helper.sysapp.listener.PermissionCallback;

/**
 * Runtime permission requests for one activity at a time: with(activity).checkPermissions()
 * .onPermission(callback). The activity hands its permission results to onRequestPermissionsResult.
 */
public class SysAppHelper {

    public static final int REQUEST_PERMISSIONS = 0x5A;
    /**
     * Holds only the most recent helper, so a second with() replaces it and results meant for the
     * earlier one are no longer delivered.
     */
    private static SysAppHelper current;

    private final Activity activity;
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    private SysAppHelper(Activity activity) {
        this.activity = activity;
    }

    public static SysAppHelper with(Activity activity) {
        current = new SysAppHelper(activity);
        return current;
    }

    /**
     * Asks for storage.
     */
    public SysAppHelper checkPermissions() {
        // Replaces any earlier list; nothing is checked until onPermission runs.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return this;
    }

    /**
     * Reports each granted permission at once and requests the others from the user.
     */
    public void onPermission(PermissionCallback callback) {
        this.callback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted(permission);
            } else {
                // Each missing permission is requested on its own, all with the request code that
                // the result handler filters on.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSIONS);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results are ignored unless they carry this request code, come from the activity that
        // created the current helper, and a callback is set.
        if (requestCode != REQUEST_PERMISSIONS || current == null || current.activity != activity || current.callback == null) return;
        // Bounding the loop by both arrays keeps a length mismatch from indexing past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                current.callback.onGranted(permissions[i]);
            } else {
                current.callback.onDenied(permissions[i]);
            }
        }
    }

    public static void release() {
        current = null;
    }
}
