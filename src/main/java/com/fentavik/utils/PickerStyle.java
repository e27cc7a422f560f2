package com.fentavik.utils;

public class PickerStyle {

    /**
     * The crop-file path handed to the image picker.
     */
    public static String getStyle() {
        return PathUtil.getImageCachePath();
    }
}
