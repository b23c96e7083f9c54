// Stand-in (small replacement) of the OpenVPN for Android launcher activity for this project:
// it asks for the VPN permission and then starts OpenVPNService for the profile in the intent.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.ProfileManager;

public class LaunchVPN extends Activity {
    private static final String EXTRA_UUID = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int REQUEST_VPN_PERMISSION = 70;

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uuid = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_UUID);
        if (uuid == null || ProfileManager.getInstance(this).get(uuid) == null) {
            VpnStatus.updateStateString("NOPROCESS", "unknown profile", ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
            return;
        }
        // The real launcher may also ask for a user name and password first; here only the VPN
        // permission is asked for.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION);
        } else {
            startVpnService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VPN_PERMISSION) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == RESULT_OK) {
            startVpnService();
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
        }
    }

    private void startVpnService() {
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.putExtra(EXTRA_UUID, uuid);
        startService(intent);
        finish();
    }
}
