// Stand-in for the NRTC engine's network type probe: holds the type that it is given.
package com.netease.nrtc.utility;

public final class NetworkType {
    private static volatile int current;

    private NetworkType() {
    }

    public static int current() {
        return current;
    }

    public static void set(int type) {
        current = type;
    }
}
