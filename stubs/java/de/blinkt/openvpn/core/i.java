// Stand-in (small replacement) of the OpenVPN for Android profile manager for this project:
// profiles live in memory only, one manager per process.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class i {
    private static i instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private i() {
    }

    public static synchronized i d(Context c) {
        if (instance == null) instance = new i();
        return instance;
    }

    public synchronized void addProfile(VpnProfile p) {
        profiles.put(p.getName(), p);
    }

    public synchronized VpnProfile a(String name) {
        return profiles.get(name);
    }

    public synchronized VpnProfile get(String uuid) {
        for (VpnProfile p : profiles.values()) {
            if (p.getUUID().toString().equals(uuid)) return p;
        }
        return null;
    }

    public static void g(Context c) {
        OpenVPNService.stopEngine();
    }
}
