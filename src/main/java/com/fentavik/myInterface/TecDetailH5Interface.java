/*
 * Declares the one method that a detail web page may call from JavaScript.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

public interface TecDetailH5Interface {
    /**
     * 进入发布者的空间
     */
    @JavascriptInterface
    void topicSpace(String phone);
}
