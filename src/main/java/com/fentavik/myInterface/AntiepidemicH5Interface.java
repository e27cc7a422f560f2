/*
 * Lets a WebView page pass a technology id into Java.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

public interface AntiepidemicH5Interface {
    /**
     * 技术详情
     */
    @JavascriptInterface
    void tecDetail(String id);
}
