package com.fentavik.utils;

import android.os.Environment;

/**
 * The app's own folder on external storage, which holds its caches and downloads.
 */
public class StorageUtil {

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/glenrock";
    }
}
