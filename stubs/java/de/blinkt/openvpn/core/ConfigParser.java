// Stand-in (small replacement) of the OpenVPN for Android config parser for this project:
// it reads only the first remote; every other directive is accepted and ignored.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

public final class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private ConfigParser() {
    }

    /**
     * The real parser is an object fed through parseConfig and then convertProfile, and it keeps
     * the other directives; this static call keeps only the first remote.
     */
    public static VpnProfile parse(String name, String configText) throws ConfigParseError {
        if (configText == null || configText.trim().isEmpty()) {
            throw new ConfigParseError("empty config");
        }
        String host = null;
        int port = 1194;
        String blockEnd = null;
        for (String raw : configText.split("\r\n|\r|\n")) {
            String line = raw.trim();
            if (blockEnd != null) {
                if (line.equals(blockEnd)) blockEnd = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                blockEnd = "</" + line.substring(1);
                continue;
            }
            String[] args = line.split("\\s+");
            if (args[0].equals("remote") && args.length > 1 && host == null) {
                host = args[1];
                if (args.length > 2) port = parsePort(args[2]);
            }
        }
        if (host == null) throw new ConfigParseError("no remote in config");
        return new VpnProfile(name, host, port);
    }

    private static int parsePort(String text) throws ConfigParseError {
        try {
            int port = Integer.parseInt(text);
            if (port > 0 && port <= 65535) return port;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ConfigParseError("bad port in remote");
    }
}
