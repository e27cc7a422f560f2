package com.ky.syntask.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL or file path into an ImageView with Glide.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
