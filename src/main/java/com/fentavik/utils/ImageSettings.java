package com.fentavik.utils;

public class ImageSettings {

    /**
     * The crop-file path handed to the image picker.
     */
    public static String getSettings() {
        return PathUtil.getImageCachePath();
    }
}
