// Stand-in (small replacement) of the OpenVPN for Android status hub for this project:
// it keeps the last state and passes state and byte-count updates to the registered listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final String TAG = "VpnStatus";
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    private VpnStatus() {
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.addIfAbsent(listener);
        String state;
        String message;
        ConnectionStatus level;
        synchronized (VpnStatus.class) {
            state = lastState;
            message = lastMessage;
            level = lastLevel;
        }
        // Here localizedResId is always 0, while the real hub passes a string resource id.
        listener.updateState(state, message, 0, level);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        // The real hub calls the new listener at once with the last counts, and it passes later
        // counts on; nothing here ever calls updateByteCount.
        byteListeners.addIfAbsent(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteListeners.remove(listener);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void updateStateString(String state, String msg, ConnectionStatus level) {
        synchronized (VpnStatus.class) {
            lastState = state;
            lastMessage = msg;
            lastLevel = level;
        }
        for (StateListener l : stateListeners) {
            l.updateState(state, msg, 0, level);
        }
    }

    static void setConnectedVPN(String uuid) {
        for (StateListener l : stateListeners) {
            l.setConnectedVPN(uuid);
        }
    }
}
