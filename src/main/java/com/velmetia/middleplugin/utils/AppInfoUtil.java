package com.velmetia.middleplugin.utils;

import android.content.Context;

import com.ky.syntask.utils.AppPrefs;

public class AppInfoUtil {

    /**
     * The app type kept in the preferences ("" until one is saved).
     */
    public static String getAppType(Context context) {
        return AppPrefs.getAppType();
    }
}
