package com.fentavik.utils;

import java.io.File;

public class PathUtil {

    /**
     * Folder for downloaded files, made when missing.
     */
    public static String getDownloadDir() {
        File dir = new File(FileUtil.getCacheRootPath(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * File that the image picker writes a cropped image to.
     */
    public static String getImageCachePath() {
        File dir = new File(FileUtil.getCacheRootPath(), "image");
        dir.mkdirs();
        return new File(dir, "crop_image.jpg").getAbsolutePath();
    }
}
