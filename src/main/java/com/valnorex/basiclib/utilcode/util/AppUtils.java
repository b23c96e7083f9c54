/*
 * Static helpers that read the app's package name, label, meta-data and version from the
 * PackageManager, all through the Application stored by init. Until init runs, every helper throws
 * IllegalStateException from getApp.
 */
package com.valnorex.basiclib.utilcode.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the running app. init(..) hands the utilities their context; the Application calls
 * it first.
 */
public class AppUtils {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) throw new IllegalStateException("AppUtils.init(application) was not called");
        return app;
    }

    public static String getPackageName() {
        return getApp().getPackageName();
    }

    public static String getAppName() {
        return String.valueOf(getApp().getApplicationInfo().loadLabel(getApp().getPackageManager()));
    }

    /**
     * The application's meta-data value under key as text, or null.
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = getApp().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Any type is turned into text, so an integer 5 gives "5"; a missing key or bundle
            // gives null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The version name.
     */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // Gives "" when the package info cannot be read, and ApiHelper then leaves out the
        // version-name header.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 ask for the basic fields only, which include the version name and code.
            return getApp().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
