/*
 * Exercises VideoEngine's channel state without Robolectric. A local channel is set and a remote
 * one created, then preview and rendering are started and stopped. dispose is checked to clear
 * that state. After dispose, getCaptureFormat returns FALLBACK, and the other calls return null or
 * false instead of throwing.
 */
package com.netease.nrtc.video.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.engine.impl.EngineImpl;

import org.junit.Test;

public class VideoEngineTest {
    /**
     * 352x288 at 15 fps, the capture format that is reported once the engine has been disposed.
     */
    private static final VideoFormat FALLBACK = new VideoFormat(352, 288, 15);

    @Test
    public void createRoutesToLocalOrRemoteAndDisposeFallsBack() {
        VideoEngine engine = new VideoEngine(null, new EngineImpl(), new EngineOptions());
        // Setting a null capturer before create returns -501.
        assertEquals(-501, engine.setCapturer(null));
        assertTrue(engine.create());
        engine.setLocalChannel(1);
        engine.createChannel(2, 3);
        engine.startPreview(640, 480, 640, 480, 15);
        assertEquals(new VideoFormat(640, 480, 15), engine.getCaptureFormat(0));

        // Rendering remote channel 2 is recorded in its channel info but leaves isRendering false.
        // Only local channel 1 turns isRendering on.
        engine.startRendering(2);
        engine.setVideoCodecInfo(2, 5, false, false);
        assertTrue(engine.getChannelInfo(2).rendering);
        assertEquals(5, engine.getChannelInfo(2).codec);
        assertFalse(engine.isRendering());
        engine.startRendering(1);
        assertTrue(engine.isRendering());
        // Id 0 stands for the local channel too.
        engine.stopRendering(0);
        assertFalse(engine.isRendering());

        engine.dispose();
        assertEquals(FALLBACK, engine.getCaptureFormat(0));
        assertNull(engine.getChannelInfo(2));
    }

    @Test
    public void callsAfterDisposeReturnFallbacksWithoutCrashing() {
        VideoEngine engine = new VideoEngine(null, new EngineImpl(), new EngineOptions());
        engine.create();
        engine.dispose();
        // None of these calls may throw after dispose. The stats getters then return null, and
        // preview reports as disabled.
        engine.setPreviewEnabled(false);
        engine.setEncodeMode(true, 1);
        engine.configureChannel(2, 1);
        engine.resetEngine();
        assertNull(engine.getEncodeStats(0));
        assertNull(engine.getDecodeStats(2));
        assertFalse(engine.isPreviewEnabled());
    }
}
