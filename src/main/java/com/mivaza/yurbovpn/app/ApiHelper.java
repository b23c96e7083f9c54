/*
 * Builds the shared parts of every backend call. addHeaders fills a caller's header map from
 * UserStore, this class's own install id and AppUtils, and skips the channel and version-name
 * values that are unset. getFullUrl joins a path to the stored host. The install id lives in the
 * session storage, so it survives restarts.
 */
package com.mivaza.yurbovpn.app;

import android.text.TextUtils;

import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.framework.app.UserSession;

import java.util.HashMap;
import java.util.UUID;

/**
 * What every backend request carries: the session cookie, the device and the install's channel
 * and version.
 */
public class ApiHelper {
    private static final String DEVICE_ID_KEY = UserSession.userKey("deviceId");

    /**
     * Writes into the given map and overwrites any header of the same name.
     */
    public static void addHeaders(HashMap<String, String> headers) {
        String cookie = UserStore.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            // For a stored cookie "sid=abc; Path=/" the header is "sid=abc".
            headers.put("Cookie", cookie.split(";")[0]); // the value without its attributes
        }
        headers.put("device-id", getDeviceId());
        putIfSet(headers, "channel", UserStore.getChannel());
        putIfSet(headers, "sub-channel", UserStore.getSubChannel());
        putIfSet(headers, "install-channel", UserStore.getInstallChannel());
        putIfSet(headers, "channel-code", UserStore.getChannelCode());
        // This header is sent even when the package info is missing, as "0".
        headers.put("version-code", String.valueOf(AppUtils.getVersionCode()));
        putIfSet(headers, "version-name", AppUtils.getAppVersionName());
        headers.put("package-name", AppUtils.getPackageName());
    }

    /**
     * A path on the current host as an https URL.
     */
    public static String getFullUrl(String url) {
        return String.format("https://%s", UserSession.getCurHostUrl()) + (url.startsWith("/") ? url : "/" + url);
    }

    /**
     * An id made once for this install.
     */
    private static String getDeviceId() {
        // A new id is made only when nothing is stored under the key, so later calls return the
        // same id until the storage loses it.
        String id = UserSession.getStorage().getString(DEVICE_ID_KEY);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            UserSession.getStorage().put(DEVICE_ID_KEY, id);
        }
        return id;
    }

    private static void putIfSet(HashMap<String, String> headers, String name, String value) {
        if (!TextUtils.isEmpty(value)) headers.put(name, value);
    }
}
