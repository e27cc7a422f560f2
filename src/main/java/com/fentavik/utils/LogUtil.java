package com.fentavik.utils;

import com.ky.syntask.utils.AppLog;

/**
 * Debug log for the app's screens; it goes through AppLog, so AppConfig.setDebugEnabled turns it
 * off as well.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        AppLog.logInfo(tag, msg);
    }
}
