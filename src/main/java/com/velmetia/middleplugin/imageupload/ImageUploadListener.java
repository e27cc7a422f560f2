package com.velmetia.middleplugin.imageupload;

/**
 * Told by ImageViewControl when the user taps to add an image and the permissions are granted.
 */
public interface ImageUploadListener {
    void onAddImage();
}
