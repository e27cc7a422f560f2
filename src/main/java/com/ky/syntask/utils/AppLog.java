/*
 * Writes to the Android log only while enabled is true. level is fixed at DEBUG, so both level
 * checks always pass and enabled is the only switch.
 */
package com.ky.syntask.utils;

import android.util.Log;

public class AppLog {
    public static boolean enabled = true;
    private static int level = Log.DEBUG;

    public static void logInfo(String tag, String message) {
        if(!enabled) return;
        if(level < Log.WARN) {
            Log.i(tag, message);
        }
    }


    public static void logException(String tag, String message, Throwable tr) {
        if(!enabled) return;
        if(level < Log.ASSERT) {
            Log.e(tag, message, tr);
        }
    }


    /**
     * Logs at error priority, which the protocol classes also use for routine request traces.
     */
    public static void logError(String tag, String message) {
        if(!enabled) return;
        if(level < Log.ASSERT) {
            Log.e(tag, message);
        }
    }
}
