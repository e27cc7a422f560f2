/*
 * Reads the app's package name and version once, in a static initializer that runs on first use of
 * the class, and reports the activity at the top of the task stack. AppConfig.application must
 * already be set by then, or the initializer fails.
 */
package com.ky.syntask.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInfo {

    private static final String packageName;
    private static final int versionCode;
    private static final String versionName;

    static {
        packageName = AppConfig.application.getPackageName();

        PackageManager pm = AppConfig.application.getPackageManager();
        // Fallbacks kept if the package lookup throws NameNotFoundException: version code 1 and
        // name "1.0.0".
        int versionCode1 = 1;
        String versionName1 = "1.0.0";
        assert pm != null;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode1 = pi.versionCode;
            versionName1 = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        versionCode = versionCode1;
        versionName = versionName1;
    }



    public static int getVersionCode() {
        return versionCode;
    }


    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task. A null or empty list yields an empty string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if(runningTaskInfo!=null && !runningTaskInfo.isEmpty())
            return runningTaskInfo.get(0).topActivity.getClassName();
        else
            return "";

    }

    public static String getVersionName() {
        return versionName;
    }
}
