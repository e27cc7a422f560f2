/*
 * Gives the image picker its crop output file from PathUtil's image folder.
 */
package com.fentavik.utils;

public class PickerConfig {

    public static String getCropFilePath() {
        return PathUtil.getImageCachePath();
    }
}
