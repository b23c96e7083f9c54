/*
 * Fragment base that gives a page broadcast-event support by forwarding every EventBroadcaster
 * call to a single EventReceiver helper. The helper is built in onActivityCreated and told to
 * unregister everything in onDestroyView, so registering, sending and unregistering work between
 * those two callbacks.
 */
package com.valnorex.framework.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnorex.basiclib.mvp.MvpFragment;
import com.valnorex.basiclib.mvp.Presenter;

import java.io.Serializable;

public abstract class EventPageFragment<P extends Presenter> extends MvpFragment<P> implements EventBroadcaster {




    private EventReceiver eventReceiver;


    @Override
    public void registerReceiver(String event, BroadcastReceiver receiver) {
        eventReceiver.registerReceiver(event, receiver);
    }

    @Override
    public void unregisterReceiver(String event) {
        eventReceiver.unregisterReceiver(event);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs the field is null, so any call on this class made earlier fails with a
        // NullPointerException.
        eventReceiver = new EventReceiver(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventReceiver.unregisterAll();
    }

    @Override
    public void unregisterReceivers(String... events) {
        eventReceiver.unregisterReceivers(events);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        eventReceiver.sendBroadcast(intent);
    }


    @Override
    public void sendEvent(String action, String key, Serializable data) {
        eventReceiver.sendEvent(action,key,data);
    }

    public void sendEvent(String action) {
        eventReceiver.sendEvent(action);
    }

    /**
     * Empty by default; subclasses override it to react to events.
     */
    @Override
    public void onEventReceived(String event, Intent intent) {

    }


}
