// Stand-in (small replacement) of the OpenVPN for Android app class for this project:
// only the process-wide "connected" flag that MainFragment reads and writes.
package de.blinkt.openvpn.core;

public class App {
    public static boolean isStart;
}
