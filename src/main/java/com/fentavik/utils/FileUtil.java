package com.fentavik.utils;

import android.webkit.MimeTypeMap;

public class FileUtil {

    public static String getCacheRootPath() {
        return StorageUtil.getSdCardPath();
    }

    /**
     * MIME type from the file name's extension; an unknown one gives the wildcard type.
     */
    public static String getMimeType(String fileName) {
        String type = null;
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String ext = fileName.substring(dot + 1).toLowerCase();
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
