/*
 * Static facade over the key-value store returned by KeyValueStore.getStore. It keeps login state,
 * credentials, the host URL, the config and the keyboard height under keys prefixed with "user_",
 * plus an in-memory map that is never persisted and an ID counter. Each stored-value accessor
 * fetches the store again through getStorage and reads or writes one key. logout clears the store
 * but carries the account and host URL across.
 */
package com.valnorex.framework.app;

import com.valnorex.basiclib.storage.DataStore;
import com.valnorex.framework.data.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

public class UserSession {
    protected static int idCounter = 0;
    /**
     * The key fields below join this prefix once, during class initialization, so changing it
     * later leaves them as they are; TOKEN_KEY stays "user_token".
     */
    protected static String KEY_PREFIX = "user_";

    public static String TOKEN_KEY = KEY_PREFIX + "token";
    public static String IS_LOGIN_KEY = KEY_PREFIX + "isLogin";
    public static String LOGIN_STYLE_KEY = KEY_PREFIX + "loginStyle";
    public static int LOGIN_STYLE_0 = 0;
    public static int LOGIN_STYLE_1 = 1;
    public static int LOGIN_STYLE_2 = 2;

    public static String FIRST_LOGIN_KEY = KEY_PREFIX + "isFirstLogin";
    public static String ACCOUNT_KEY = KEY_PREFIX + "account";

    public static String PASSWORD_KEY = KEY_PREFIX + "password";

    public static String CUR_HOST_URL_KEY = KEY_PREFIX + "curHostUrl";

    public static String KEYBOARD_HEIGHT_KEY = KEY_PREFIX + "keybdHeight";

    public static String USER_KEY = KEY_PREFIX + "user";

    public static String USER_ID_KEY = KEY_PREFIX + "userId";

    public static String CONFIG_KEY = KEY_PREFIX + "config";




    /**
     * Prefixes a key with the stored account, so values differ per account; for example, account
     * abc and key draft give abc_draft.
     */
    public static String scopeKey(String key) {
        return getAccount() + "_" + key;
    }
    /**
     * userKey("x") gives "user_x", the same form as the fixed keys above.
     */
    public static String userKey(String key) {
        return KEY_PREFIX + key;
    }
    public static DataStore getStorage() {
        return KeyValueStore.getStore();
    }
    public static void removeStored(String key) {
        getStorage().remove(key);
    }

    public static boolean isLogin() {
        return getStorage().getBoolean(IS_LOGIN_KEY);
    }
    public static void setLogin(Boolean isLogin) {
        getStorage().put(IS_LOGIN_KEY, isLogin);
    }
    /**
     * Reports true while the key is absent, such as after logout has cleared the store.
     */
    public static boolean isFirstLogin() {
        return getStorage().getBoolean(FIRST_LOGIN_KEY, true);
    }
    public static void setFirstLogin(boolean isFirstLogin) {
        getStorage().put(FIRST_LOGIN_KEY, isFirstLogin);
    }

    public static String getCurHostUrl() {
        return getStorage().getString(CUR_HOST_URL_KEY);
    }
    public static void setCurHostUrl(String curHostUrl) {
        getStorage().put(CUR_HOST_URL_KEY, curHostUrl);
    }

    public static Integer getLoginStyle() {
        return getStorage().getInteger(LOGIN_STYLE_KEY);
    }
    public static void setLoginStyle(Integer loginStyle) {
        getStorage().put(LOGIN_STYLE_KEY, loginStyle);
    }


    public static String getAccount() {
        return getStorage().getString(ACCOUNT_KEY);
    }
    public static void setAccount(String account) {
        getStorage().put(ACCOUNT_KEY, account);
    }


    public static String getPassword() {
        return getStorage().getString(PASSWORD_KEY);
    }
    public static void setPassword(String password) {
        getStorage().put(PASSWORD_KEY, password);
    }

    public static String getToken() {
        return getStorage().getString(TOKEN_KEY);
    }
    public static void setToken(String token) {
        getStorage().put(TOKEN_KEY, token);
    }

    public static ConfigEnitity getConfig() {
        return getStorage().getObject(CONFIG_KEY, ConfigEnitity.class);
    }
    public static void setConfig(ConfigEnitity config) {
        getStorage().put(CONFIG_KEY, config);
    }
    public static int getKeyboardHeight() {
        return getStorage().getInteger(KEYBOARD_HEIGHT_KEY);
    }

    public static void setKeyboardHeight(int keyboardHeight) {
        getStorage().put(KEYBOARD_HEIGHT_KEY, keyboardHeight);
    }

    /**
     * Pre-increments, so the first call returns 1; AppConstants draws four IDs from it during its
     * own initialization.
     */
    public static int nextId() {
        return ++idCounter;
    }
    /**
     * Reads the account and host URL before clear and writes them back afterwards, so only those
     * two keys survive. If a step throws, the stack trace is printed and the remaining steps are
     * skipped, so a failure after clear leaves the two keys unrestored.
     */
    public static void logout() {
        try {
            String account = getAccount();
            String curHostUrl = getCurHostUrl();
            getStorage().clear();
            setAccount(account);
            setCurHostUrl(curHostUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // in memory
    private static Map<String, Object> memoryCache;
    /**
     * The map is created on the first putCache, so before that hasCache reports false and
     * takeCache returns null; logout does not touch the map.
     */
    public static boolean hasCache(String key) {
        if (memoryCache == null) return false;
        return memoryCache.containsKey(key);
    }
    public static void putCache(String key, Object value) {
        if (memoryCache == null) {
            memoryCache = new HashMap<>();
        }
        memoryCache.put(key, value);
    }
    public static Object takeCache(String key) {
        if (memoryCache == null) return null;
        return memoryCache.remove(key);
    }
    /**
     * Returns the stored value whenever the key is present, even when that value is null, and
     * returns the default only when the key is absent or no map exists yet; unlike takeCache, it
     * leaves the entry in place.
     */
    public static <T> T getCacheOrDefault(String key, Class<T> cls, T defaultVal) {
        if (memoryCache == null) return defaultVal;
        try {
            if (memoryCache.containsKey(key)) {
                return (T) memoryCache.get(key);
            }
        } catch(Exception e) {}
        return defaultVal;
    }
}
