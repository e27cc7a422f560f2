package com.velmetia.middleplugin.imageupload;

import android.widget.ProgressBar;

import java.io.File;

/**
 * An image file to upload and the progress bar that belongs to it (may be null).
 */
public class FileIcon {
    public File file;
    public ProgressBar bar;
}
