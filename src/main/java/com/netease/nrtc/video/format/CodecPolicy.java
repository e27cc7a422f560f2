/*
 * Decides which video codec configuration to use for encoding and decoding, and which resolution
 * level to start from. It combines the network type, the carrier, hardware-codec support and
 * policy strings read from RuntimeConfig. Two kinds of level numbers appear: format codes 1 to 7,
 * as returned by getLevelByArea, and ResolutionTable levels 1 to 11, reached through getMaxLevel
 * or mapLevel. createEncoderConfig and createDecoderConfig try a configured codec override first,
 * then a hardware-enable key, then a policy table that maps the pixel area of the level to a
 * hardware codec type. init must run first, because it creates the forced-hardware flags and fills
 * both policy tables.
 */
package com.netease.nrtc.video.format;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.RuntimeConfig;
import com.netease.nrtc.utility.NetworkType;
import com.netease.nrtc.utility.network.NetworkOperatorHelper;
import com.netease.nrtc.video.channel.VideoChannelEngine.ChannelQuality;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;
import com.netease.nrtc.video.codec.config.CodecConfig;
import com.netease.yunxin.base.utils.Checker;
import com.netease.yunxin.base.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 编解码策略实现
 *
 * 包括编解码参数生成
 *
 */
public class CodecPolicy {

    /**
     * Each selector owns one policy table, and init fills both tables through loadPolicy.
     */
    private static EncoderSelector encoderSelector = new EncoderSelector();
    private static DecoderSelector decoderSelector = new DecoderSelector();
    /**
     * Both flags stay null until init creates them, so the forced setters and getters, and
     * selectEncoderType and selectDecoderType, which read them, need init to have run.
     */
    private static AtomicBoolean hwEncodeForced;
    private static AtomicBoolean hwDecodeForced;

    /**
     * 硬编方案枚举
     */
    public enum HwCodecType {
        HW_H264_BUF,
        HW_H264_TEX,
        /**
         * Both selectors fall back to this value for unsupported hardware, missing buckets and
         * unparsable policy codes.
         */
        HW_H264_DISABLE
    }

    /**
     * 根据视频格式获取最大分辨率等级
     */
    public static int getMaxLevel(int level) {
        // Translates a format code into a ResolutionTable level: 1→1, 2→4, 3→5, 4→6, 5→10, 6→8,
        // 7→11, and any other code to 6. The switch and mapLevel agree on every code, so the
        // result equals mapLevel(level, 6). For example, getMaxLevel(5) is 10, the 1280x720 entry.
        int maxLevel;
        switch (level) {
            case 1:
                maxLevel = 1;
                break;
            case 2:
                maxLevel = 4;
                break;
            case 3:
                maxLevel = 5;
                break;
            case 5:
                maxLevel = 10;
                break;
            case 6:
                maxLevel = 8;
                break;
            case 7:
                maxLevel = 11;
                break;
            default:
                maxLevel = 6;
                break;
        }
        return mapLevel(level, maxLevel);
    }

    /**
     * 按像素面积估算分辨率等级
     */
    public static int getLevelByArea(int width, int height) {
        // The product is computed in int before it is widened to long, and a zero or negative area
        // fails the check.
        Checker.checkArgument(width * height > 0);
        // An area above 1920*1080 matches no bucket and keeps this starting 5.
        int level = 5;
        long area = width * height;
        // Code 6 (up to 960*540) is tested before code 5 (up to 1280*720) because its area is
        // smaller. For example, 1280x720 = 921600 fails the 960*540 test and lands on 5.
        if (area <= 256 * 144) {
            level = 1;
        } else if (area <= 352 * 288) {
            level = 2;
        } else if (area <= 480 * 360) {
            level = 3;
        } else if (area <= 640 * 480) {
            level = 4;
        } else if (area <= 960 * 540) {
            level = 6;
        } else if (area <= 1280 * 720){
            level = 5;
        }else if (area <= 1920 * 1080){
            level = 7;
        }
        return level;
    }

    /**
     * Caps a ResolutionTable level in two steps. If it is above 6 (640x480) and the carrier type
     * is neither 10 nor 20, it drops to 5 for audio-video calls or to 6 otherwise. Anything still
     * above 10 (1280x720) then drops to 6 for audio-video or to 10 otherwise. For example, level
     * 11 with carrier 10 on an audio-video call passes the first step and ends at 6.
     */
    private static int adjustLevel(Context context, int level, boolean isAudioVideo) {
        int operatorType = NetworkOperatorHelper.getOperatorType(context.getApplicationContext());
        if (level > getMaxLevel(4) && operatorType != 10 && operatorType != 20) {
            level = isAudioVideo ? getMaxLevel(3) : getMaxLevel(4);
        }
        if (level > getMaxLevel(5)) {
            level = isAudioVideo ? getMaxLevel(4) : getMaxLevel(5);
        }
        return level;
    }

    /**
     * 获取当前默认视频格式
     */
    public static int getDefaultLevel(Context context, boolean isAudioVideo) {
        // The result is a ResolutionTable level, not a format code.
        return selectLevel(context, isAudioVideo);
    }

    public static int getFixedLevel(boolean isAudioVideo){
        return 5;
    }

    public static CodecConfig createDecoderConfig(int level, int hashCode, int rotationDegree) {
        return decoderSelector.createDecoderConfig(level, hashCode, rotationDegree);
    }

    public static CodecConfig createEncoderConfig(Context context, int level, int frameRate, int bitRate, ChannelQuality quality, boolean isAudioVideo) {
        return encoderSelector.createEncoderConfig(context, level, frameRate, bitRate, quality, isAudioVideo);
    }


    /**
     * 从配置系统读取初始编解码策略
     */
    public static void init() {
        // Calling init again resets both forced flags to false and calls enable on both hardware
        // helpers. It loads the policy strings on top of the existing tables without clearing
        // them.
        hwDecodeForced = new AtomicBoolean(false);
        hwEncodeForced = new AtomicBoolean(false);

        VideoHardwareDecoderHelper.enable();
        VideoHardwareEncoderHelper.enable();

        // The policy tables are loaded only here, so a later change to ENC_POLICY_TABLE or
        // DEC_POLICY_TABLE is seen only after another init.
        encoderSelector.loadPolicy();
        decoderSelector.loadPolicy();
    }


    /**
     * 将原始等级映射为目标等级，未匹配时返回maxLevel
     */
    public static int mapLevel(int originLevel, int maxLevel) {
        // Uses the same code-to-table-level mapping as getMaxLevel. A code outside 1 to 7 returns
        // the caller's maxLevel unchanged, so mapLevel(9, 3) gives 3.
        switch (originLevel) {
            case 7: {
                maxLevel = 11;
                break;
            }
            case 6: {
                maxLevel = 8;
                break;
            }
            case 3: {
                maxLevel = 5;
                break;
            }
            case 1: {
                maxLevel = 1;
                break;
            }
            case 2: {
                maxLevel = 4;
                break;
            }
            case 5: {
                maxLevel = 10;
                break;
            }
            case 4: {
                maxLevel = 6;
                break;
            }
            default:
                break;
        }
        return maxLevel;
    }

    /**
     * 根据网络类型选择初始分辨率等级
     */
    private static int selectLevel(Context context, boolean isAudioVideo) {
        // Network type 1 starts at table level 4 (352x288), type 2 at level 5 (480x360) and any
        // other type at level 6 (640x480). adjustLevel then applies its carrier and call-type
        // caps.
        int level;
        int rscNetworkType = NetworkType.current();
        switch (rscNetworkType) {
            case 1:
                level = getMaxLevel(2);
                break;
            case 2:
                level = getMaxLevel(3);
                break;
            default:
                level = getMaxLevel(4);
                break;
        }
        return adjustLevel(context, level, isAudioVideo);
    }

    public static void setHwEncodeForced(boolean enabled) {
        // In selectEncoderType the flag only counts for ChannelQuality.High, and hardware-encoder
        // support still has the last word.
        hwEncodeForced.set(enabled);
    }


    public static boolean isHwEncodeForced() {
        return hwEncodeForced.get();
    }

    /**
     * Returns true for 4 alone.
     */
    public static boolean isHwLevel(int level) {
        switch (level) {
            case 4: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * The answer is the capTex flag of the encoder policy for the pixel-area bucket of the level.
     * With the default table, that flag is true for the 720P and 1080P buckets and false for the
     * smaller ones.
     */
    public static boolean supportsCapTex(int fps, int bitrate, int level) {
        return encoderSelector.isCapTexSupported(fps, bitrate, level);
    }

    /**
     * Compares the two format codes by their table levels and returns the winning code itself, not
     * its table level; a tie returns level2. For example, maxLevel(6, 5) compares 8 with 10 and
     * returns 5, because code 5 (1280x720) is larger than code 6 (960x540).
     */
    public static int maxLevel(int level1, int level2) {
        int maxLevel = getMaxLevel(level1);
        int configLevel = getMaxLevel(level2);
        return maxLevel > configLevel ? level1 : level2;

    }

    public static void setHwDecodeForced(boolean enabled) {
        // Unlike the encoder flag, this one forces hardware decoding at any channel quality, but
        // only where the decoder helper reports support.
        hwDecodeForced.set(enabled);
    }

    public static boolean isHwDecodeForced() {
        return hwDecodeForced.get();
    }

    /**
     * selectEncoderType calls enable again when hwEncodeForced is set and the quality is High, so
     * a disable made here does not survive that case.
     */
    public static void setHwEncoderEnabled(boolean enabled) {
        if (enabled) {
            VideoHardwareEncoderHelper.enable();
        } else {
            VideoHardwareEncoderHelper.disable();
        }
    }

    public static boolean isHwEncoderEnabled() {
        return VideoHardwareEncoderHelper.isEnabled();
    }

    /**
     * selectDecoderType calls enable whenever hwDecodeForced is set, which undoes a disable made
     * here.
     */
    public static void setHwDecoderEnabled(boolean enabled) {
        if (enabled) {
            VideoHardwareDecoderHelper.enable();
        } else {
            VideoHardwareDecoderHelper.disable();
        }
    }

    public static boolean isHwDecoderEnabled() {
        return VideoHardwareDecoderHelper.isEnabled();
    }

    public static boolean isHwEncoderSupported() {
        return VideoHardwareEncoderHelper.isSupported();
    }

    public static int getTopLevel(boolean isAudioVideo) {
        // Audio-video calls always get table level 11 (1920x1080); other calls get a network-based
        // level.
        return isAudioVideo ? 11 : getFallbackLevel();
    }

    public static boolean isHwDecoderSupported() {
        return VideoHardwareDecoderHelper.isSupported();
    }

    /**
     * 根据网络类型返回网络场景等级
     *
     * @return 0、1 或 2
     */
    public static int getNetworkTier() {
        // Network type 1 gives 0, type 2 gives 1 and any other type gives 2, the same grouping
        // that selectLevel and getFallbackLevel switch on.
        int rscNetworkType = NetworkType.current();
        if (rscNetworkType == 2) {
            return 1;
        } else if (rscNetworkType == 1) {
            return 0;
        } else {
            return 2;
        }
    }

    public static List<String> getHwEncoderCodecs() {
        List<String> ret = VideoHardwareEncoderHelper.getSupportedCodecs();

        // An empty list comes back as null, so callers must check for null rather than for
        // emptiness.
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }


    public static List<String> getHwDecoderCodecs() {
        List<String> ret = VideoHardwareDecoderHelper.getSupportedCodecs();
        // Returns null for an empty list, like getHwEncoderCodecs.
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }

    private static long pixelArea(int level) {
        // A level outside 1 to 11 resolves to table level 4, so its area is 352*288 = 101376 and
        // it falls in the LOW bucket.
        VideoFormat format = ResolutionTable.getResolution(level);
        return format.width * format.height;
    }

    private static int getFallbackLevel() {
        // Network type 1 gives table level 4 (352x288), type 2 gives level 6 (640x480) and any
        // other type gives level 11 (1920x1080). Unlike selectLevel, no carrier cap is applied.
        int level;
        int rscNetworkType = NetworkType.current();
        switch (rscNetworkType) {
            case 1:
                level = getMaxLevel(2);
                break;
            case 2:
                level = getMaxLevel(4);
                break;
            default:
                level = getMaxLevel(7);
                break;
        }
        return level;

    }

    /**
     * Turns a level and a channel quality into an encoder CodecConfig. It uses a policy table
     * keyed by the four bucket names below, each mapped to an EncoderPolicy code.
     */
    private static class EncoderSelector {
        private static final String KEY_LEVEL1080 = "1080P";
        private static final String KEY_LEVEL720 = "720P";
        private static final String KEY_LEVEL480 = "480P";
        private static final String KEY_LEVEL240 = "LOW";
        /**
         * With the codes below, this string reads 1080P=16,720P=16,480P=2,LOW=2. By default the
         * two larger buckets therefore map to HW_H264_TEX and the two smaller ones to
         * HW_H264_DISABLE.
         */
        private static final String defaultPolicyString = String.format(Locale.CHINESE,
                "%s=%d,%s=%d,%s=%d,%s=%d",
                KEY_LEVEL1080, EncoderPolicy.POLICY_CAP_TEX_ENC_HW_H264_TEX.getPolicy(),
                KEY_LEVEL720, EncoderPolicy.POLICY_CAP_TEX_ENC_HW_H264_TEX.getPolicy(),
                KEY_LEVEL480, EncoderPolicy.POLICY_CAP_BUF_ENC_SW_H264_BUF.getPolicy(),
                KEY_LEVEL240, EncoderPolicy.POLICY_CAP_BUF_ENC_SW_H264_BUF.getPolicy());
        private EncoderPolicyTable policyTable = new EncoderPolicyTable();

        /**
         * policy is the number written in the config string. encType is what the selector returns,
         * and capTex is what supportsCapTex reports. POLICY_NOP is the fallback for anything
         * unknown.
         */
        private enum EncoderPolicy {
            POLICY_CAP_TEX_ENC_HW_H264_TEX(16, HwCodecType.HW_H264_TEX, true),
            POLICY_CAP_BUF_ENC_HW_H264_BUF(4, HwCodecType.HW_H264_BUF, false),
            POLICY_CAP_BUF_ENC_SW_H264_BUF(2, HwCodecType.HW_H264_DISABLE, false),
            POLICY_NOP(0, HwCodecType.HW_H264_DISABLE, false);

            int policy;
            HwCodecType encType;
            boolean capTex;

            EncoderPolicy(int policy, HwCodecType encType, boolean capTex) {
                this.policy = policy;
                this.encType = encType;
                this.capTex = capTex;
            }

            public HwCodecType getEncType() {
                return encType;
            }

            public int getPolicy() {
                return policy;
            }

            public boolean isCapTex() {
                return capTex;
            }
        }

        private static class EncoderPolicyTable extends PolicyTable {
            protected EncoderPolicy parsePolicy(String s) {
                // A value that is not an integer, or an integer that matches no policy code,
                // becomes POLICY_NOP; the exception is printed and not rethrown. Values are not
                // trimmed, so " 16" with a leading space also becomes POLICY_NOP.
                EncoderPolicy result = EncoderPolicy.POLICY_NOP;
                try {
                    int i = Integer.parseInt(s);
                    for (EncoderPolicy dp : EncoderPolicy.values()) {
                        if (dp.getPolicy() == i) {
                            result = dp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            HwCodecType lookupEncType(String level) {
                // A bucket missing from the loaded table counts as POLICY_NOP, which gives
                // HW_H264_DISABLE.
                EncoderPolicy ep = (EncoderPolicy) (getPolicyMap().get(level));
                if (ep == null) {
                    ep = EncoderPolicy.POLICY_NOP;
                }
                return ep.getEncType();
            }

            @Override
            protected Object parseValue(String s) {
                return parsePolicy(s);
            }

            boolean isCapTexPolicy(String s) {
                // A missing bucket reports false through POLICY_NOP.
                EncoderPolicy ep = (EncoderPolicy) (getPolicyMap().get(s));
                if (ep == null) {
                    ep = EncoderPolicy.POLICY_NOP;
                }
                return ep.isCapTex();
            }
        }

        private HwCodecType selectEncoderType(Context context, int level, ChannelQuality quality) {
            // Forcing applies only at High quality; it enables the hardware encoder helper and
            // picks HW_H264_BUF without consulting the table.
            HwCodecType ret = HwCodecType.HW_H264_DISABLE;
            if (hwEncodeForced.get() && quality == ChannelQuality.High) {
                VideoHardwareEncoderHelper.enable();
                ret = HwCodecType.HW_H264_BUF;
            } else {
                // Buckets are by the pixel area of the level's format: ≤172800 LOW, ≤307200 480P,
                // ≤921600 720P, ≤2073600 1080P. For example, 640*480 = 307200 falls in 480P.
                long area = pixelArea(level);
                if (area <= 480 * 360) {
                    ret = policyTable.lookupEncType(KEY_LEVEL240);
                } else if (area <= 640 * 480) {
                    ret = policyTable.lookupEncType(KEY_LEVEL480);
                } else if (area <= 1280 * 720) {
                    ret = policyTable.lookupEncType(KEY_LEVEL720);
                } else if (area <= 1920 * 1080) {
                    ret = policyTable.lookupEncType(KEY_LEVEL1080);
                }
            }
            // The support check comes last, so it overrides both the forced choice and the table,
            // even right after enable was called.
            if (!VideoHardwareEncoderHelper.isSupported()) {
                ret = HwCodecType.HW_H264_DISABLE;
            }
            return ret;
        }

        private boolean isCapTexSupported(int fps, int bitrate, int level) {
            // The same buckets as selectEncoderType, by the pixel area of the level's format.
            long area = pixelArea(level);
            boolean ret = false;
            if (area <= 480 * 360) {
                ret = policyTable.isCapTexPolicy(KEY_LEVEL240);
            } else if (area <= 640 * 480) {
                ret = policyTable.isCapTexPolicy(KEY_LEVEL480);
            } else if (area <= 1280 * 720) {
                ret = policyTable.isCapTexPolicy(KEY_LEVEL720);
            } else if (area <= 1920 * 1080) {
                ret = policyTable.isCapTexPolicy(KEY_LEVEL1080);
            }
            return ret;
        }

        CodecConfig createEncoderConfig(Context context, int level, int frameRate, int bitRate, ChannelQuality quality, boolean isAudioVideo) {
            // Checks run in a fixed order and return at the first match. First comes a non-empty
            // ENC_HIGH_CODEC_OVERRIDE name at High quality. Next is codec 4 when the hardware
            // encoder is supported and the ENC_HW_ENABLED key is present; only its presence is
            // checked. Last is the policy-based type.
            CodecConfig vfc;
            if (ChannelQuality.High == quality && RuntimeConfig.has(ConfigKeys.ENC_HIGH_CODEC_OVERRIDE)) {
                String name = (String) RuntimeConfig.get(ConfigKeys.ENC_HIGH_CODEC_OVERRIDE);
                // An empty override name falls through to the later checks instead of returning.
                if (StringUtils.isNotEmpty(name)) {
                    vfc = new CodecConfig(CodecConfig.parseCodec(name));
                    return vfc;
                }
            }
            if (isHwEncoderSupported() && RuntimeConfig.has(ConfigKeys.ENC_HW_ENABLED)) {
                vfc = new CodecConfig(4);
                return vfc;
            }
            HwCodecType encType = selectEncoderType(context, level, quality);
            // Both hardware types give codec 4 and the type itself is not passed into the config.
            // Without hardware, audio-video calls get codec 5 and other calls codec 1.
            if (encType == HwCodecType.HW_H264_DISABLE) {
                int codec = isAudioVideo ? 5 : 1;
                vfc = new CodecConfig(codec);
            } else {
                vfc = new CodecConfig(4);
            }
            return vfc;
        }

        void loadPolicy() {
            // Entries are merged into the existing map, so a bucket absent from a new string keeps
            // its earlier policy.
            String policyConfig = RuntimeConfig.getOrDefault(ConfigKeys.ENC_POLICY_TABLE, defaultPolicyString);
            policyTable.loadPolicies(policyConfig);
        }
    }

    /**
     * Mirrors EncoderSelector for decoding, with its own policy codes and default table and no
     * channel-quality input.
     */
    private static class DecoderSelector {
        private static final String KEY_LEVEL1080 = "1080P";
        private static final String KEY_LEVEL720 = "720P";
        private static final String KEY_LEVEL480 = "480P";
        private static final String KEY_LEVEL240 = "LOW";
        /**
         * The default reads 1080P=16,720P=4,480P=2,LOW=2. That gives HW_H264_TEX for 1080P,
         * HW_H264_BUF for 720P and HW_H264_DISABLE for the two smaller buckets.
         */
        private static final String defaultPolicyString = String.format(Locale.CHINESE,
                "%s=%d,%s=%d,%s=%d,%s=%d",
                KEY_LEVEL1080, DecoderPolicy.POLICY_HW_H264_TEX.getPolicy(),
                KEY_LEVEL720, DecoderPolicy.POLICY_HW_H264_BUF.getPolicy(),
                KEY_LEVEL480, DecoderPolicy.POLICY_SW.getPolicy(),
                KEY_LEVEL240, DecoderPolicy.POLICY_SW.getPolicy());
        private DecoderPolicyTable policyTable = new DecoderPolicyTable();

        private enum DecoderPolicy {
            POLICY_HW_H264_TEX(16, HwCodecType.HW_H264_TEX),
            POLICY_HW_H264_BUF(4, HwCodecType.HW_H264_BUF),
            POLICY_SW(2, HwCodecType.HW_H264_DISABLE),
            POLICY_NOP(0, HwCodecType.HW_H264_DISABLE);

            int policy;
            HwCodecType decType;


            DecoderPolicy(int policy, HwCodecType decType) {
                this.policy = policy;
                this.decType = decType;
            }

            public HwCodecType getDecType() {
                return decType;
            }

            public int getPolicy() {
                return policy;
            }

            public boolean isHwTex() {
                return decType == HwCodecType.HW_H264_TEX;
            }

            public boolean isHwBuf() {
                return decType == HwCodecType.HW_H264_BUF;
            }
        }

        private static class DecoderPolicyTable extends PolicyTable {

            DecoderPolicy parsePolicy(String s) {
                // Follows the same parsing rules as the encoder table: a non-numeric, space-padded
                // or unknown code becomes POLICY_NOP.
                DecoderPolicy result = DecoderPolicy.POLICY_NOP;
                try {
                    int i = Integer.parseInt(s);
                    for (DecoderPolicy dp : DecoderPolicy.values()) {
                        if (dp.getPolicy() == i) {
                            result = dp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            Object parseValue(String s) {
                return parsePolicy(s);
            }

            HwCodecType lookupDecType(String level) {
                // A missing bucket falls back to POLICY_NOP, which gives HW_H264_DISABLE.
                DecoderPolicy ep = (DecoderPolicy) (getPolicyMap().get(level));
                if (ep == null) {
                    ep = DecoderPolicy.POLICY_NOP;
                }
                return ep.getDecType();
            }

        }

        private HwCodecType selectDecoderType(int level) {
            HwCodecType ret = HwCodecType.HW_H264_DISABLE;
            // When the flag is set, the table is skipped, the decoder helper is enabled and
            // HW_H264_BUF is chosen. The support check after this branch still has the last word.
            if (!hwDecodeForced.get()) {
                long area = pixelArea(level);
                if (area <= 480 * 360) {
                    ret = policyTable.lookupDecType(KEY_LEVEL240);
                } else if (area <= 640 * 480) {
                    ret = policyTable.lookupDecType(KEY_LEVEL480);
                } else if (area <= 1280 * 720) {
                    ret = policyTable.lookupDecType(KEY_LEVEL720);
                } else if (area <= 1920 * 1080) {
                    ret = policyTable.lookupDecType(KEY_LEVEL1080);
                }
            } else {
                VideoHardwareDecoderHelper.enable();
                ret = HwCodecType.HW_H264_BUF;
            }
            if (!VideoHardwareDecoderHelper.isSupported()) {
                //硬解不可用
                ret = HwCodecType.HW_H264_DISABLE;
            }
            return ret;
        }

        CodecConfig createDecoderConfig(int level, int hashCode, int rotationDegree) {
            CodecConfig vfc;
            // Uses the same precedence as the encoder: a non-empty DEC_CODEC_OVERRIDE name, then
            // codec 4 when hardware decoding is supported and DEC_HW_ENABLED is present, then the
            // policy type. With no quality input, the override applies to every call.
            if (RuntimeConfig.has(ConfigKeys.DEC_CODEC_OVERRIDE)) {
                String name = (String) RuntimeConfig.get(ConfigKeys.DEC_CODEC_OVERRIDE);
                if (StringUtils.isNotEmpty(name)) {
                    vfc = new CodecConfig(CodecConfig.parseCodec(name));
                    return vfc;
                }
            }
            if (isHwDecoderSupported() && RuntimeConfig.has(ConfigKeys.DEC_HW_ENABLED)) {
                vfc = new CodecConfig(4);
                return vfc;
            }
            HwCodecType decType = selectDecoderType(level);
            // Unlike the encoder, the hardware type is passed into the config, so BUF and TEX stay
            // distinct; the software path uses codec 2.
            if (decType == HwCodecType.HW_H264_DISABLE) {
                vfc = new CodecConfig(2);
            } else {
                vfc = new CodecConfig(4, decType);
            }
            return vfc;
        }


        void loadPolicy() {
            String policyConfig = RuntimeConfig.getOrDefault(ConfigKeys.DEC_POLICY_TABLE, defaultPolicyString);
            policyTable.loadPolicies(policyConfig);
        }
    }

    /**
     * The subclasses extend the raw type, so lookups get Object values and cast them to their
     * policy enum.
     */
    private static abstract class PolicyTable<T> {
        private Map<String, T> policyMap;

        PolicyTable() {
            policyMap = new HashMap<>();
        }

        Map<String, T> getPolicyMap() {
            return policyMap;
        }

        abstract T parseValue(String s);

        void loadPolicies(String configString) {
            // An empty or null string leaves the table as it was.
            if (!TextUtils.isEmpty(configString)) {
                // Only entries that split into exactly two parts on "=" are kept, and a repeated
                // key takes the later value. For example, "LOW=2,720P=" keeps only LOW, because
                // splitting "720P=" drops the trailing empty part and leaves one piece.
                String[] policies = configString.split(",");
                for (String s : policies) {
                    if (!TextUtils.isEmpty(s)) {
                        String[] kv = s.split("=");
                        if (kv.length == 2) {
                            policyMap.put(kv[0], parseValue(kv[1]));
                        }
                    }
                }
            }
        }
    }
}
