package com.valnorex.framework.data.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valnorex.basiclib.storage.DataStore;
import com.valnorex.basiclib.utilcode.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's DataStore on SharedPreferences. Objects are stored Java-serialized and kept in memory
 * once read, so repeated reads return the same instance.
 */
public class KeyValueStore implements DataStore {

    private static final String PREFS_NAME = "key_value_store";
    private static final KeyValueStore STORE = new KeyValueStore();

    private final Map<String, Object> objects = new HashMap<>();
    private Application owner;

    public static KeyValueStore getStore() {
        return STORE;
    }

    private synchronized SharedPreferences prefs() {
        Application app = AppUtils.getApp();
        if (app != owner) { // a new application: objects read for the old one do not carry over
            owner = app;
            objects.clear();
        }
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        objects.remove(key);
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, serialize((Serializable) value));
            objects.put(key, value);
        }
        editor.apply();
    }

    @Override
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    @Override
    public int getInteger(String key) {
        return prefs().getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return prefs().getLong(key, 0);
    }

    @Override
    public synchronized <T> T getObject(String key, Class<T> cls) {
        SharedPreferences prefs = prefs(); // first: a new application drops the objects read before
        Object value = objects.get(key);
        if (value == null) {
            String text = prefs.getString(key, null);
            value = text == null ? null : deserialize(text);
            if (value != null) objects.put(key, value);
        }
        return cls.isInstance(value) ? cls.cast(value) : null;
    }

    @Override
    public synchronized void remove(String key) {
        objects.remove(key);
        prefs().edit().remove(key).apply();
    }

    @Override
    public synchronized void clear() {
        objects.clear();
        prefs().edit().clear().apply();
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot store " + value.getClass().getName(), e);
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            return null; // an older form of the class: read as absent
        }
    }
}
