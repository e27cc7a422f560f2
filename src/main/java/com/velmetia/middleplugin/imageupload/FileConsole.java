package com.velmetia.middleplugin.imageupload;

import java.util.ArrayList;

/**
 * One upload request as it passes from compression to upload to the callback: a single image
 * (fileIcon) or several (fileIcons), and the URL(s) the server returned.
 */
public class FileConsole {
    public enum UploadType {SINGLE_IMAGE, DUL_IMAGE}

    public UploadType type;
    public FileIcon fileIcon;
    public ArrayList<FileIcon> fileIcons;
    public ImageUploadCallback listener;
    public boolean isFacePhotoDemain;
    public boolean compressSuccess;
    public String url;
}
