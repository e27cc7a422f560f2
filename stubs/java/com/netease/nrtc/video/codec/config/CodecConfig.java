// Stand-in for the NRTC engine's codec configuration: the codec number and, for hardware, its path.
package com.netease.nrtc.video.codec.config;

import com.netease.nrtc.video.format.CodecPolicy;

public class CodecConfig {
    /** Codec names, indexed by codec number, as CodecPolicy uses them. */
    private static final String[] NAMES = {"", "SW_ENC", "SW_DEC", "", "HW", "SW_ENC_AV"};

    public final int codec;
    public final CodecPolicy.HwCodecType hwCodecType;

    public CodecConfig(int codec) {
        this(codec, null);
    }

    public CodecConfig(int codec, CodecPolicy.HwCodecType hwCodecType) {
        this.codec = codec;
        this.hwCodecType = hwCodecType;
    }

    /** The codec number for a name; 0 for an unknown name. */
    public static int parseCodec(String name) {
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].length() > 0 && NAMES[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        String name = codec > 0 && codec < NAMES.length ? NAMES[codec] : "?";
        return "codec " + codec + " (" + name + ")" + (hwCodecType != null ? " " + hwCodecType : "");
    }
}
