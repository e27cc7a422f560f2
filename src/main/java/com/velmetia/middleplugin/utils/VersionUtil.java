/*
 * Exposes the version code and name, each passed straight through from AppInfo.
 */
package com.velmetia.middleplugin.utils;

import com.ky.syntask.utils.AppInfo;

public class VersionUtil {

    public static int getVersionCode() {
        return AppInfo.getVersionCode();
    }

    public static String getVersionName() {
        return AppInfo.getVersionName();
    }
}
