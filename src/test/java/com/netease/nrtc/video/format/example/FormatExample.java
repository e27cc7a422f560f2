/*
 * main hands its arguments to the Robolectric-run class Run through the format.args system
 * property, because JUnitCore builds and runs that class itself and passes it nothing; the process
 * exits 0 only if that run passed. Run parses the numbers and applies the network type, operator
 * type and config overrides, and it calls CodecPolicy.init only after all of them. It then prints
 * what ResolutionTable and CodecPolicy give for the size and the level: the size's level found
 * both ways, the default and top level with and without audio, one encoder config per
 * ChannelQuality, and the decoder config.
 */
package com.netease.nrtc.video.format.example;

import com.netease.nrtc.config.RuntimeConfig;
import com.netease.nrtc.utility.NetworkType;
import com.netease.nrtc.utility.network.NetworkOperatorHelper;
import com.netease.nrtc.video.channel.VideoChannelEngine.ChannelQuality;
import com.netease.nrtc.video.format.CodecPolicy;
import com.netease.nrtc.video.format.ResolutionTable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prints the format, levels and codec configurations chosen for the input given:
 * {@code width height level networkType [operatorType] [CONFIG_KEY=value ...]}, for example
 * {@code 1280 720 10 3 0 ENC_POLICY_TABLE=720P=2}. Runs under Robolectric (the table is an Android
 * SparseArray, the default level needs a Context). Not a test: surefire's includes do not match it.
 */
public final class FormatExample {
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jars itself instead of using its
        // preinstrumented ones, and it must be set before the run below starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("format.args", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            // Failures include the usage error and any NumberFormatException from parsing, since
            // the run reports what the test throws as a failure.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void print() {
            String[] a = System.getProperty("format.args").trim().split("\\s+");
            // No arguments give an empty string, which splits to one empty token, so this usage
            // error is thrown rather than a parse failure.
            if (a.length < 4) {
                throw new IllegalArgumentException("usage: width height level networkType [operatorType] [CONFIG_KEY=value ...]");
            }
            int width = Integer.parseInt(a[0]);
            int height = Integer.parseInt(a[1]);
            int level = Integer.parseInt(a[2]);
            NetworkType.set(Integer.parseInt(a[3]));
            for (int i = 4; i < a.length; i++) {
                // Splits at the first '=', so a value may itself hold '=': ENC_POLICY_TABLE=720P=2
                // gives key ENC_POLICY_TABLE and value 720P=2, while a token without '=' must be a
                // number.
                int eq = a[i].indexOf('=');
                if (eq < 0) {
                    NetworkOperatorHelper.setOperatorType(Integer.parseInt(a[i]));
                } else {
                    RuntimeConfig.put(a[i].substring(0, eq), a[i].substring(eq + 1));
                }
            }
            CodecPolicy.init();

            int sizeLevel = ResolutionTable.findLevelForSize(width, height);
            System.out.println("size " + width + "x" + height + " -> level " + sizeLevel + " (" + ResolutionTable.getResolution(sizeLevel) + ")");
            int code = CodecPolicy.getLevelByArea(width, height);
            System.out.println("size " + width + "x" + height + " -> quality code " + code + " -> level " + CodecPolicy.getMaxLevel(code));
            System.out.println("level " + level + " -> " + ResolutionTable.getResolution(level));
            for (boolean av : new boolean[] {true, false}) {
                int defaultLevel = CodecPolicy.getDefaultLevel(RuntimeEnvironment.getApplication(), av);
                System.out.println((av ? "audio-video" : "video only") + ": default level " + defaultLevel
                        + " (" + ResolutionTable.getResolution(defaultLevel) + "), top level " + CodecPolicy.getTopLevel(av));
            }
            for (ChannelQuality quality : ChannelQuality.values()) {
                System.out.println("encoder, level " + level + ", " + quality + ": "
                        + CodecPolicy.createEncoderConfig(RuntimeEnvironment.getApplication(), level, 15, 600, quality, true));
            }
            System.out.println("decoder, level " + level + ": " + CodecPolicy.createDecoderConfig(level, 0, 0));
        }
    }
}
