// Stand-in for the NRTC engine's encode-mode statistics event.
package com.netease.nrtc.event.types;

public class StatsEvent {
    public final boolean swMode;
    public final int videoMode;

    public StatsEvent(boolean swMode, int videoMode) {
        this.swMode = swMode;
        this.videoMode = videoMode;
    }
}
