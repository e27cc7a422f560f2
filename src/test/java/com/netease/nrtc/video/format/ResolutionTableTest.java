package com.netease.nrtc.video.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table is an Android SparseArray, so it runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionTableTest {
    @Test
    public void levelGivesFormatAndSizeGivesNearestLevel() {
        assertEquals(new VideoFormat(1280, 720, 15), ResolutionTable.getResolution(10));
        assertEquals(5, ResolutionTable.findLevelForSize(640, 360));
    }

    @Test
    public void levelOutOfRangeFallsBackToLevel4() {
        assertEquals(new VideoFormat(352, 288, 15), ResolutionTable.getResolution(0));
        assertEquals(new VideoFormat(352, 288, 15), ResolutionTable.getResolution(12));
    }

    @Test
    public void tieGoesToLowerLevelAndSmallSizeToLevel1() {
        // 196x192 = 37632 lies halfway between 256x144 and 240x160.
        assertEquals(1, ResolutionTable.findLevelForSize(196, 192));
        // 128x96 is nearest to 256x144, not to the 352x288 that the search used to start from.
        assertEquals(1, ResolutionTable.findLevelForSize(128, 96));
    }
}
