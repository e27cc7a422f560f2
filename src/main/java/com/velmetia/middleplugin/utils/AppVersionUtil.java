/*
 * Passes on the version code that AppInfo reports, unchanged.
 */
package com.velmetia.middleplugin.utils;

import com.ky.syntask.utils.AppInfo;

public class AppVersionUtil {

    public static int getVersionCode() {
        return AppInfo.getVersionCode();
    }
}
