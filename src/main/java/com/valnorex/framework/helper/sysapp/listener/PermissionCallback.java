/*
 * Receives, for each permission, whether it was granted or denied.
 */
package com.valnorex.framework.helper.sysapp.listener;

public interface PermissionCallback {
    void onGranted(String permission);

    void onDenied(String permission);
}
