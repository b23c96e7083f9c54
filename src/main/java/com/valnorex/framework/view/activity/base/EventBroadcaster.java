/*
 * Contract for a page that registers broadcast receivers under event names, sends broadcasts or
 * serializable event payloads, and gets a callback when an event arrives.
 */
package com.valnorex.framework.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;

import java.io.Serializable;

public interface EventBroadcaster {
    void registerReceiver(String event,BroadcastReceiver receiver);
    void unregisterReceiver(String event);
    void unregisterReceivers(String... events);

    void sendBroadcast(Intent intent);

    void onEventReceived(String event,Intent intent);

    void sendEvent(String action,String key,Serializable data);

}
