// Stand-in (small replacement) of the OpenVPN for Android connection levels for this project.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    /**
     * The real enum has more levels, such as LEVEL_AUTH_FAILED.
     */
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED
}
