// Stand-in for NIM UIKit's com.netease.nim.uikit.common.util.file.FileUtil: the MIME type of a file name.
package com.netease.nim.uikit.common.util.file;

import android.webkit.MimeTypeMap;

public class FileUtil {
    /** From the name's extension; any type when the extension is missing or unknown. */
    public static String getMimeType(String filePath) {
        int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
