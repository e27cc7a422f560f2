/*
 * Pins how CodecPolicy picks codec numbers for encoders and decoders from a level, hardware
 * support, forced flags and RuntimeConfig keys. Each test starts from reset, which clears the
 * config, reports hardware encode and decode as supported, sets operator type 0 and calls
 * CodecPolicy.init. override clears the config, sets a single key and runs init again, so only the
 * latest override is in force.
 */
package com.netease.nrtc.video.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.RuntimeConfig;
import com.netease.nrtc.utility.NetworkType;
import com.netease.nrtc.utility.network.NetworkOperatorHelper;
import com.netease.nrtc.video.channel.VideoChannelEngine.ChannelQuality;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;
import com.netease.nrtc.video.codec.config.CodecConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric: the levels' formats come from an Android SparseArray, and the default level takes a Context. */
@RunWith(RobolectricTestRunner.class)
public class CodecPolicyTest {
    @Before
    public void reset() {
        RuntimeConfig.clear();
        VideoHardwareEncoderHelper.setSupported(true, Collections.emptyList());
        VideoHardwareDecoderHelper.setSupported(true, Collections.emptyList());
        NetworkOperatorHelper.setOperatorType(0);
        CodecPolicy.init();
    }

    /**
     * Frame rate and bitrate are fixed at 15 and 1200. Only level, quality and whether the call
     * has both audio and video vary, and only the codec field is compared.
     */
    private static int encode(int level, ChannelQuality quality, boolean isAudioVideo) {
        return CodecPolicy.createEncoderConfig(RuntimeEnvironment.getApplication(), level, 15, 1200, quality, isAudioVideo).codec;
    }

    /**
     * Clearing first means each override replaces the previous one instead of adding to it. init
     * has to run again for CodecPolicy to pick up the new value.
     */
    private static void override(String key, String value) {
        RuntimeConfig.clear();
        RuntimeConfig.put(key, value);
        CodecPolicy.init();
    }

    @Test
    public void defaultLevelFollowsNetworkAndLevel6IsNotCapped() {
        // Network types 1 to 3 are set in turn and must give default levels 4, 5 and 6.
        int[] levels = new int[3];
        for (int network = 1; network <= 3; network++) {
            NetworkType.set(network);
            levels[network - 1] = CodecPolicy.getDefaultLevel(RuntimeEnvironment.getApplication(), true);
        }
        // Operator 0 caps only levels above 6, so the 640x480 of other networks stays.
        assertArrayEquals(new int[] {4, 5, 6}, levels);
    }

    @Test
    public void encoderFromTableByTheLevelsArea() {
        // 1280x720 is 720P=16, hardware; 15 fps times 1200 kbps used to fall in LOW.
        assertEquals(4, encode(10, ChannelQuality.Normal, true));
        assertTrue(CodecPolicy.supportsCapTex(15, 1200, 10));
        // 640x480 is 480P=2, software.
        assertEquals(5, encode(6, ChannelQuality.Normal, true));
        assertEquals(1, encode(6, ChannelQuality.Normal, false));
        assertFalse(CodecPolicy.supportsCapTex(15, 1200, 6));
        // With hardware encode reported as unsupported, level 10 gives the same 5 that level 6
        // gave.
        VideoHardwareEncoderHelper.setSupported(false, Collections.emptyList());
        assertEquals(5, encode(10, ChannelQuality.Normal, true));
    }

    @Test
    public void encoderOverrides() {
        // This override changes only High quality calls; a Normal call at level 6 still gives 5.
        override(ConfigKeys.ENC_HIGH_CODEC_OVERRIDE, "HW");
        assertEquals(4, encode(6, ChannelQuality.High, true));
        assertEquals(5, encode(6, ChannelQuality.Normal, true));
        override(ConfigKeys.ENC_HW_ENABLED, "");
        assertEquals(4, encode(6, ChannelQuality.Normal, true));
        override(ConfigKeys.ENC_POLICY_TABLE, "480P=4");
        assertEquals(4, encode(6, ChannelQuality.Normal, true));
        // Once the table is back to 480P=2, only setHwEncodeForced brings the High call at level 6
        // back to 4.
        override(ConfigKeys.ENC_POLICY_TABLE, "480P=2");
        CodecPolicy.setHwEncodeForced(true);
        assertEquals(4, encode(6, ChannelQuality.High, true));
    }

    @Test
    public void decoderFromTableByTheLevelsArea() {
        // Decoder configs take only a level here: level 10 gives codec 4 with HW_H264_BUF, and
        // level 6 gives 2.
        CodecConfig hw = CodecPolicy.createDecoderConfig(10, 0, 0);
        assertEquals(4, hw.codec);
        assertEquals(CodecPolicy.HwCodecType.HW_H264_BUF, hw.hwCodecType);
        assertEquals(2, CodecPolicy.createDecoderConfig(6, 0, 0).codec);
    }

    @Test
    public void decoderOverrides() {
        override(ConfigKeys.DEC_CODEC_OVERRIDE, "SW_DEC");
        assertEquals(2, CodecPolicy.createDecoderConfig(10, 0, 0).codec);
        // The hardware-enabled key asks for the decoder, not the encoder.
        VideoHardwareEncoderHelper.setSupported(false, Collections.emptyList());
        override(ConfigKeys.DEC_HW_ENABLED, "");
        assertEquals(4, CodecPolicy.createDecoderConfig(6, 0, 0).codec);
        // A table that gives 720P the value 2 makes level 10 decode with 2. setHwDecodeForced then
        // brings level 6 back to 4.
        override(ConfigKeys.DEC_POLICY_TABLE, "720P=2");
        assertEquals(2, CodecPolicy.createDecoderConfig(10, 0, 0).codec);
        CodecPolicy.setHwDecodeForced(true);
        assertEquals(4, CodecPolicy.createDecoderConfig(6, 0, 0).codec);
    }
}
