// Stand-in (small replacement) of the OpenVPN for Android profile class for this project:
// only the name, a random UUID and the first remote (host, port) are kept.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final String host;
    private final int port;

    public VpnProfile(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * The real class has no such getter; its remote is kept in its connection entries.
     */
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
