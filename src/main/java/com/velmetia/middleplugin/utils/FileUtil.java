package com.velmetia.middleplugin.utils;

import java.io.File;

public class FileUtil {

    /**
     * The folder for compressed images, inside the app's cache folder.
     */
    public static String getImageCacheDir() {
        return new File(AppConfig.appContext.getCacheDir(), "image").getAbsolutePath();
    }
}
