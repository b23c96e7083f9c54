/*
 * Runs the config import as a one-shot AsyncTask. The callback supplies the text, and
 * doInBackground parses it and registers the profile. Its return value, null or an error message,
 * decides which callback method onPostExecute calls.
 */
package com.mivaza.yurbovpn.code.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Turns a node's OpenVPN config text into the VPN profile named after the device model, off the
 * main thread, then reports on the main thread.
 */
public class ConnectTask extends AsyncTask<Void, Void, String> {

    public interface ConnectCallback {
        void onConfigError(String err);

        void onConfigReady();

        String getConfigText();
    }

    private final Context context;
    private final ConnectCallback callback;

    public ConnectTask(Context context, ConnectCallback callback) {
        // Keeps the application context, so a task that is still running does not hold a screen's
        // context.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Null when the profile is stored, else the reason the text is not a usable config.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            // getConfigText is called on the background thread. Every run uses the same profile
            // name, Build.MODEL.
            VpnProfile profile = ConfigParser.parse(Build.MODEL, callback.getConfigText());
            ProfileManager.getInstance(context).addProfile(profile);
            return null;
        } catch (ConfigParser.ConfigParseError e) {
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            callback.onConfigReady();
        } else {
            callback.onConfigError(error);
        }
    }
}
