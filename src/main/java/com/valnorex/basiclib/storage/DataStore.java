/*
 * The persistent key-value store contract behind UserSession.getStorage(). UserStore, AppSettings
 * and ApiHelper keep the user, cookie, channels, device id and trial start in it.
 */
package com.valnorex.basiclib.storage;

/**
 * A key-value store that outlives the process. Serializable objects are stored whole.
 */
public interface DataStore {
    /**
     * Stores a String, Boolean, Integer, Long, Float or Serializable value; null removes the key.
     */
    void put(String key, Object value);

    String getString(String key);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInteger(String key);

    long getLong(String key);

    <T> T getObject(String key, Class<T> cls);

    void remove(String key);

    void clear();
}
