/*
 * Lets a WebView page pass a title string into Java.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

public interface JsWebViewInterface {
    /**
     * 设置页面标题
     */
    @JavascriptInterface
    void setTitle(String title);
}
