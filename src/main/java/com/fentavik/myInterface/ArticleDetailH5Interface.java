/*
 * Lets a WebView page hand an attachment's URL, file name and size into Java, all as strings.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

public interface ArticleDetailH5Interface {
    /**
     * 下载或打开文章附件
     *
     * @param fileSize 文件大小
     */
    @JavascriptInterface
    void getFile(String fileUrl, String fileName, String fileSize);
}
