/*
 * Passes the WebView's file-chooser request straight to a callback given at construction and
 * returns that callback's answer unchanged.
 */
package com.fentavik.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's file-input requests to the screen that hosts the WebView.
 */
public class CustomWebChromeClient extends WebChromeClient {

    public interface FileChooserCallback {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * Must not be null, because onShowFileChooser calls it without a check.
     */
    private final FileChooserCallback callback;

    public CustomWebChromeClient(FileChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning true promises that filePathCallback will be called, with null on cancel;
        // returning false leaves the request untaken, and the callback must then not be used.
        return callback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
