// Stand-in (small replacement) of the OpenVPN for Android service for this project: the engine
// is not rebuilt, a "connection" is a plain TCP connect to the profile's remote.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService extends VpnService {
    private static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final String EXTRA_UUID = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static final Object LOCK = new Object();
    private static Engine engine;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            stopEngine();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_UUID);
        VpnProfile profile = uuid == null ? null : ProfileManager.getInstance(this).get(uuid);
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "profile not found", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        stopEngine();
        Engine e = new Engine(profile);
        synchronized (LOCK) {
            engine = e;
        }
        new Thread(e, "openvpn-engine").start();
        return START_NOT_STICKY;
    }

    /** Stops the running connection, if any; it then reports NOPROCESS once. */
    static void stopEngine() {
        Engine e;
        synchronized (LOCK) {
            e = engine;
            engine = null;
        }
        if (e != null) e.stop();
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    private static final class Engine implements Runnable {
        private final VpnProfile profile;
        private Socket socket;
        private boolean done;

        Engine(VpnProfile profile) {
            this.profile = profile;
        }

        @Override
        public void run() {
            if (!report("CONNECTING", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, false)) return;
            Socket s = new Socket();
            synchronized (this) {
                if (done) return;
                socket = s;
            }
            try {
                // Only TCP is tried here, whatever protocol the config names, while OpenVPN itself
                // defaults to UDP.
                s.connect(new InetSocketAddress(profile.getHost(), profile.getPort()), CONNECT_TIMEOUT_MS);
            } catch (IOException | RuntimeException ex) {
                closeQuietly(s);
                synchronized (LOCK) {
                    if (engine == this) engine = null;
                }
                String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                report("NOPROCESS", msg, ConnectionStatus.LEVEL_NOTCONNECTED, true);
                return;
            }
            synchronized (this) {
                // No tunnel is built through VpnService.Builder, so no traffic is routed and no
                // byte counts follow this state.
                if (report("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED, false)) {
                    VpnStatus.setConnectedVPN(profile.getUUID().toString());
                }
            }
        }

        synchronized void stop() {
            closeQuietly(socket);
            report("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED, true);
        }

        /** Reports a state unless the engine has already ended; last = this state ends it. */
        private synchronized boolean report(String state, String msg, ConnectionStatus level, boolean last) {
            if (done) return false;
            done = last;
            VpnStatus.updateStateString(state, msg, level);
            return true;
        }
    }
}
