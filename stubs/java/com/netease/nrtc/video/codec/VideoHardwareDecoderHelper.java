// Stand-in for the NRTC engine's hardware video decoder probe: keeps the enabled and supported flags and the codec list.
package com.netease.nrtc.video.codec;

import java.util.ArrayList;
import java.util.List;

public final class VideoHardwareDecoderHelper {
    private static volatile boolean enabled = true;
    private static volatile boolean supported = true;
    private static volatile List<String> codecs = new ArrayList<>();

    private VideoHardwareDecoderHelper() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** True when the device has the decoder and it is enabled. */
    public static boolean isSupported() {
        return enabled && supported;
    }

    public static List<String> getSupportedCodecs() {
        return new ArrayList<>(codecs);
    }

    public static void setSupported(boolean deviceSupport, List<String> deviceCodecs) {
        supported = deviceSupport;
        codecs = new ArrayList<>(deviceCodecs);
    }
}
