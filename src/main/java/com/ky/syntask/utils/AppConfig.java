/*
 * Holds app-wide settings in static fields that the other utilities read. setApplication must run
 * before AppInfo or AppPrefs is first used, because their static setup calls into
 * AppConfig.application. DeviceInfo's methods also call into it.
 */
package com.ky.syntask.utils;

import android.app.Application;

public class AppConfig {
    public static Application application = null;
    public static String appName = "";
    public static String appChannel = "";
    public static String appSecret = "";
    public static String appScheme = "";
    public static String deviceKey = "";
    /**
     * Appended to the input by Md5Util.md5WithSalt before hashing.
     */
    public static String md5Salt = "";

    public static void setApplication(Application application) {
        AppConfig.application = application;
    }
    public static void setDeviceCredentials(String deviceKey, String md5Salt) {
        AppConfig.deviceKey = deviceKey;
        AppConfig.md5Salt = md5Salt;
    }

    public static void setAppInfo(String appName,String appChannel,String appSecret,String appScheme){
        AppConfig.appName = appName;
        AppConfig.appChannel = appChannel;
        AppConfig.appSecret = appSecret;
        AppConfig.appScheme = appScheme;
    }

    /**
     * 设置是否开启debug
     */
    public static void setDebugEnabled(boolean enabled) {
        AppLog.enabled = enabled;
    }
}
