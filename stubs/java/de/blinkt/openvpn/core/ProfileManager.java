// Stand-in (small replacement) of the OpenVPN for Android profile manager for this project:
// profiles live in memory only, one manager per process.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context c) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public synchronized void addProfile(VpnProfile p) {
        // Keyed by name here, while the real manager keys by UUID, so a second profile with the
        // same name replaces the first.
        profiles.put(p.getName(), p);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public synchronized VpnProfile get(String uuid) {
        for (VpnProfile p : profiles.values()) {
            if (p.getUUID().toString().equals(uuid)) return p;
        }
        return null;
    }

    public static void setConntectedVpnProfileDisconnected(Context c) {
        // The real method only clears the stored last profile and does not stop the service.
        OpenVPNService.stopEngine();
    }
}
