// Stand-in for the NRTC engine's configuration key names.
package com.netease.nrtc.config;

public final class ConfigKeys {
    public static final String ENC_HIGH_CODEC_OVERRIDE = "ENC_HIGH_CODEC_OVERRIDE";
    public static final String ENC_HW_ENABLED = "ENC_HW_ENABLED";
    public static final String ENC_POLICY_TABLE = "ENC_POLICY_TABLE";
    public static final String DEC_CODEC_OVERRIDE = "DEC_CODEC_OVERRIDE";
    public static final String DEC_HW_ENABLED = "DEC_HW_ENABLED";
    public static final String DEC_POLICY_TABLE = "DEC_POLICY_TABLE";

    private ConfigKeys() {
    }
}
