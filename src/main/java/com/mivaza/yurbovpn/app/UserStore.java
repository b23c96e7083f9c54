/*
 * Thin wrapper over the session key-value store. Each field has a fixed key, a getter and a
 * setter, and every call goes straight to storage with nothing cached in memory. ApiHelper reads
 * the cookie and channel fields to build request headers, and AppSettings reads the user to judge
 * the trial.
 */
package com.mivaza.yurbovpn.app;

import com.valnorex.basiclib.storage.DataStore;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;

/**
 * The signed-in user, the session cookie and the install's channel fields, kept in the key-value
 * store.
 */
public class UserStore {
    private static final String COOKIE_KEY = UserSession.userKey("cookie");
    private static final String CHANNEL_CODE_KEY = UserSession.userKey("channelCode");
    private static final String CHANNEL_KEY = UserSession.userKey("channel");
    private static final String SUB_CHANNEL_KEY = UserSession.userKey("subChannel");
    private static final String INSTALL_CHANNEL_KEY = UserSession.userKey("installChannel");

    /**
     * The store is fetched on each call, so these methods follow whatever store UserSession hands
     * out at that moment.
     */
    private static DataStore store() {
        return UserSession.getStorage();
    }

    public static UserEnitity getUser() {
        return store().getObject(UserSession.USER_KEY, UserEnitity.class);
    }

    public static void saveUser(UserEnitity user) {
        store().put(UserSession.USER_KEY, user);
    }

    /**
     * Removes only the user entry; the cookie and the channel fields stay stored.
     */
    public static void clearUser() {
        store().remove(UserSession.USER_KEY);
    }

    public static String getCookie() {
        return store().getString(COOKIE_KEY);
    }

    /**
     * Stores the cookie as given, attributes included; ApiHelper trims them when sending.
     */
    public static void saveCookie(String cookie) {
        store().put(COOKIE_KEY, cookie);
    }

    public static String getChannelCode() {
        return store().getString(CHANNEL_CODE_KEY);
    }

    public static void saveChannelCode(String channelCode) {
        store().put(CHANNEL_CODE_KEY, channelCode);
    }

    public static String getChannel() {
        return store().getString(CHANNEL_KEY);
    }

    public static void setChannel(String channel) {
        store().put(CHANNEL_KEY, channel);
    }

    public static String getSubChannel() {
        return store().getString(SUB_CHANNEL_KEY);
    }

    public static void setSubChannel(String subChannel) {
        store().put(SUB_CHANNEL_KEY, subChannel);
    }

    public static String getInstallChannel() {
        return store().getString(INSTALL_CHANNEL_KEY);
    }

    public static void setInstallChannel(String installChannel) {
        store().put(INSTALL_CHANNEL_KEY, installChannel);
    }
}
