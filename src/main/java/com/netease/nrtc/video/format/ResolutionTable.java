/*
 * Holds a fixed list of levels 1 to 11, each a VideoFormat at 15 fps, with pixel area rising with
 * the level. Lookups go either by level or by nearest area. Both lookups build the list lazily on
 * first use through a synchronized initializer.
 */
package com.netease.nrtc.video.format;

import android.util.SparseArray;

public class ResolutionTable {
    private static SparseArray<VideoFormat> resolutions;

    public static int findLevelForSize(int width, int height) {
        // Picks the level whose area is nearest; ties keep the lower level. For example, 640x360
        // (230400) returns 5 (480x360, diff 57600).
        ensureInitialized();
        // The product is computed in int before it is widened to long.
        long area = width * height;
        int minDiffIdx = 4;
        long minDiff = Long.MAX_VALUE;
        for (int i = 1; i <= 11; ++i) {
            VideoFormat format = resolutions.get(i);
            long diff = Math.abs((long) format.width * format.height - area);
            if (diff < minDiff) {
                minDiff = diff;
                minDiffIdx = i;
            }
        }
        return minDiffIdx;
    }

    public static VideoFormat getResolution(int level) {
        ensureInitialized();
        // A level outside 1 to 11 returns the level 4 entry (352x288) instead of null.
        if (level >= 1 && level <= 11) {
            return resolutions.get(level);
        } else {
            return resolutions.get(4);
        }
    }

    /**
     * Synchronized with the null check inside the lock, so concurrent first calls build the array
     * only once.
     */
    private synchronized static void ensureInitialized() {
        if (resolutions == null) {
            resolutions = new SparseArray<>();
            resolutions.put(1, new VideoFormat(256, 144, 15));
            resolutions.put(2, new VideoFormat(240, 160,15));
            resolutions.put(3, new VideoFormat(320, 240, 15));
            resolutions.put(4, new VideoFormat(352, 288,15));
            resolutions.put(5, new VideoFormat(480, 360 , 15));
            resolutions.put(6, new VideoFormat(640, 480, 15));
            resolutions.put(7, new VideoFormat(854, 480, 15));
            resolutions.put(8, new VideoFormat(960, 540, 15));
            resolutions.put(9, new VideoFormat(960, 720, 15));
            resolutions.put(10, new VideoFormat(1280, 720, 15));
            resolutions.put(11, new VideoFormat(1920, 1080, 15));
        }
    }
}
