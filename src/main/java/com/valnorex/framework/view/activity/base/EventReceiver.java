/*
 * Lets one owner listen for and send named in-app events through the process-wide
 * LocalBroadcastManager. The map holds at most one receiver per event name: registering again
 * first unregisters the old receiver, and unregisterAll drops every receiver this instance added.
 * Sends go through the shared manager, so receivers held by other instances hear them too.
 */
package com.valnorex.framework.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * In-app events by name, one receiver per event for each owner; a new receiver replaces the old.
 */
public class EventReceiver {

    private final LocalBroadcastManager manager;
    /**
     * Keyed by event name; this map is what lets unregisterReceiver and unregisterAll find the
     * receiver to remove.
     */
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    public EventReceiver(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public void registerReceiver(String event, BroadcastReceiver receiver) {
        unregisterReceiver(event);
        receivers.put(event, receiver);
        manager.registerReceiver(receiver, new IntentFilter(event));
    }

    public void unregisterReceiver(String event) {
        BroadcastReceiver old = receivers.remove(event);
        if (old != null) manager.unregisterReceiver(old);
    }

    public void unregisterReceivers(String... events) {
        for (String event : events) unregisterReceiver(event);
    }

    public void unregisterAll() {
        for (BroadcastReceiver receiver : receivers.values()) manager.unregisterReceiver(receiver);
        receivers.clear();
    }

    public void sendBroadcast(Intent intent) {
        manager.sendBroadcast(intent);
    }

    public void sendEvent(String action, String key, Serializable data) {
        // The data travels as a Serializable extra under key, so a receiver must read it back with
        // the same key.
        sendBroadcast(new Intent(action).putExtra(key, data));
    }

    public void sendEvent(String action) {
        sendBroadcast(new Intent(action));
    }
}
