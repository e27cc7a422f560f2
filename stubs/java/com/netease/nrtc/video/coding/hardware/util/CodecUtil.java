// Stand-in for the NRTC engine's codec utilities: the Android SDK level of the device.
package com.netease.nrtc.video.coding.hardware.util;

import android.os.Build;

public final class CodecUtil {
    private CodecUtil() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
