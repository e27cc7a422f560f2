package com.velmetia.middleplugin.imageupload;

import java.util.ArrayList;

/**
 * The outcome of an ImageUploadTool upload, on the main thread.
 */
public interface ImageUploadCallback {
    void onSingleUploadSuccess(String url);

    void onMultiUploadSuccess(ArrayList<String> urls);

    void onUploadFailed();
}
