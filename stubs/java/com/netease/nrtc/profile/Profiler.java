// Stand-in for the NRTC engine's profiler; records nothing.
package com.netease.nrtc.profile;

public final class Profiler {
    private static final Profiler INSTANCE = new Profiler();

    public static Profiler getInstance() {
        return INSTANCE;
    }

    public void record(String category, String name, String key, String value, int sampleRate) {
    }
}
