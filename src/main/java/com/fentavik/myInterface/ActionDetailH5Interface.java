/*
 * Lets a WebView page pass a fair id and a project id into Java.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

public interface ActionDetailH5Interface {
    /**
     * 会展项目详情
     */
    @JavascriptInterface
    void exhProjectDetail(String fairId, String id);
}
