// Stand-in (small replacement) of the OpenVPN for Android service binder interface for this
// project: only in-process binding is supported (a remote binder gives null).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
    /**
     * The real AIDL interface also declares protect, userPause and other calls.
     */
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder b) {
            if (b == null) return null;
            IInterface local = b.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenVPNServiceInternal) return (IOpenVPNServiceInternal) local;
            return b instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) b : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
