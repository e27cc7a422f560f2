/*
 * Runs image uploads in two stages, compression on a background thread and then a file upload
 * task, and reports results through the caller's ImageUploadCallback. uploadImage and uploadImages
 * wrap the files in a FileConsole and pass it to compressImages, whose worker posts it to the
 * handler. The handler then calls uploadSingle or uploadMultiple. Their task callbacks store the
 * converted URL in the console and post it back, so the handler can notify the listener. The
 * console carries the files, the listener and the result URL through every stage.
 */
package com.velmetia.middleplugin.imageupload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.velmetia.middleplugin.task.UploadFileResponse;
import com.velmetia.middleplugin.utils.AppConfig;
import com.velmetia.middleplugin.utils.FileUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.FileUploadTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UrlCodec;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageUploadTool {

    private final String facePhotoType = "facePhoto";
    /**
     * Lazily created singleton. The handler below takes the Looper of whichever thread first calls
     * getInstance, so that first call must come from a thread that has a Looper, such as the main
     * thread; Handler() throws otherwise.
     */
    private static ImageUploadTool instance = null;
    private final int MSG_SINGLE_COMPRESSED = 1;
    private final int MSG_URL_READY = 2;
    private final int MSG_MULTI_COMPRESSED = 3;
    private final int MSG_MULTI_URLS_READY = 4;
    private UploadManager uploadManager = null;
    private String TAG = ImageUploadTool.class.getSimpleName();

    public static ImageUploadTool getInstance(){
        if (instance == null) {
            synchronized (ImageUploadTool.class) {
                if (instance == null) {
                    instance = new ImageUploadTool();
                }
            }
        }
        return instance;
    }

    /**
     * Every stage change arrives here as a message whose obj is the FileConsole. Compression
     * finishing on a worker thread and upload callbacks both hand control back to this handler's
     * thread before the next step or the listener runs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SINGLE_COMPRESSED:
                    FileConsole compressedSingle = (FileConsole) msg.obj;
                    uploadSingle(compressedSingle);
                    break;
                case MSG_URL_READY:
                    FileConsole uploadedSingle = (FileConsole) msg.obj;
                    uploadedSingle.listener.onSingleUploadSuccess(uploadedSingle.url);
                    break;
                case MSG_MULTI_COMPRESSED:
                    FileConsole compressedMulti = (FileConsole) msg.obj;
                    uploadMultiple(compressedMulti);
                    break;
                // The handler splits the returned URL string on semicolons and reports success
                // only when the piece count equals the number of files. For example, three files
                // with "a;b;c" give [a, b, c], while "a;b" shows a toast asking the user to upload
                // again and calls no listener method.
                case MSG_MULTI_URLS_READY:
                    FileConsole uploadedMulti = (FileConsole) msg.obj;
                    ArrayList<String> urls = new ArrayList<>();
                    if (!TextUtils.isEmpty(uploadedMulti.url)) {
                        String[] urlsStr = uploadedMulti.url.split(";");
                        if (uploadedMulti.fileIcons.size() != urlsStr.length) {
                            ToastUtil.show(AppConfig.appContext.getApplicationContext(), "部分图片上传失败，请重新上传！");
                            break;
                        }
                        for (int i = 0; i < urlsStr.length; i++) {
                            urls.add(urlsStr[i]);
                        }
                        uploadedMulti.listener.onMultiUploadSuccess(urls);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Uploads one file: the console's fileIcon if set, otherwise the first entry of fileIcons.
     * encrytype=AES goes as a query parameter. On code 1 with a non-empty fullurl, the URL is
     * passed through UrlCodec and posted as MSG_URL_READY. A response without a URL calls
     * onUploadFailed; any other code calls onUploadFailed and shows the exception's message as a
     * toast.
     */
    private void uploadSingle(final FileConsole obj) {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("encrytype", "AES");
        final FileUploadTask t = new FileUploadTask();
        t.setQueryMap(queryMap);
        ArrayList<File> files = new ArrayList<File>();
        if (obj.fileIcon != null) {
            files.add(obj.fileIcon.file);
            t.setFiles(files);
        } else if (obj.fileIcons != null && obj.fileIcons.size() > 0) {
            files.add(obj.fileIcons.get(0).file);
            t.setFiles(files);
        }
        t.setResponseClass(UploadFileResponse.class);
        t.setUrl(ApiConfig.getInstance().uploadFileUrl);
        TaskUtil.createTask(t, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                if (code == 1) {
                    UploadFileResponse respose = (UploadFileResponse) t.getResponse();
                    if (respose != null && respose.data != null && !TextUtils.isEmpty(respose.data.fullurl)) {
                        String encUrl = "";
                        try {
                            encUrl = UrlCodec.getInstance().convert(respose.data.fullurl);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // If convert threw, encUrl stays empty and nothing is posted.
                        if (!TextUtils.isEmpty(encUrl)) {
                            obj.url = encUrl;
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_URL_READY;
                            msg.obj = obj;
                            handler.sendMessage(msg);
                        }
                    } else {
                        obj.listener.onUploadFailed();
                    }
                } else {
                    obj.listener.onUploadFailed();
                    String message = e.getMessage();
                    ToastUtil.show(AppConfig.appContext.getApplicationContext(), message);
                }
            }
        });
    }

    /**
     * Same request as uploadSingle, but every file from fileIcons goes in one task. The single
     * fullurl it returns is posted as MSG_MULTI_URLS_READY, where the handler splits it on
     * semicolons and checks the count.
     */
    private void uploadMultiple(final FileConsole obj) {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("encrytype", "AES");
        final FileUploadTask t = new FileUploadTask();
        t.setQueryMap(queryMap);
        if (obj.fileIcons != null && obj.fileIcons.size() > 0) {
            ArrayList<File> files = new ArrayList<File>();
            for (int i = 0; i < obj.fileIcons.size(); i++) {
                files.add(obj.fileIcons.get(i).file);
            }
            t.setFiles(files);
        }
        t.setResponseClass(UploadFileResponse.class);
        t.setUrl(ApiConfig.getInstance().uploadFileUrl);
        TaskUtil.createTask(t, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                if (code == 1) {
                    UploadFileResponse respose = (UploadFileResponse) t.getResponse();
                    if (respose != null && respose.data != null && !TextUtils.isEmpty(respose.data.fullurl)) {
                        String encUrl = "";
                        try {
                            encUrl = UrlCodec.getInstance().convert(respose.data.fullurl);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(encUrl)) {
                            obj.url = encUrl;
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_MULTI_URLS_READY;
                            msg.obj = obj;
                            handler.sendMessage(msg);
                        }
                    } else {
                        obj.listener.onUploadFailed();
                    }
                } else {
                    obj.listener.onUploadFailed();
                    String message = e.getMessage();
                    ToastUtil.show(AppConfig.appContext.getApplicationContext(), message);
                }
            }
        });
    }

    // Compresses on a worker thread, then posts the console to the handler for uploading.
    private void compressImages(final FileConsole obj) {
        // Decoding and writing bitmaps happens on a new thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (obj.type == FileConsole.UploadType.SINGLE_IMAGE && obj.fileIcon != null) {
                    // The cache name comes from the hash of the source's absolute path, so
                    // uploading the same path again overwrites the same cache file.
                    String newName = obj.fileIcon.file.getAbsolutePath().hashCode() + ".jpg";
                    try {
                        // If compressFile throws, the original file stays in place and is uploaded
                        // uncompressed. If the source does not exist, null is stored.
                        obj.fileIcon.file = ImageCompressUtil.compressFile(obj.fileIcon.file, FileUtil.getImageCacheDir(), newName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        obj.compressSuccess = true;
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SINGLE_COMPRESSED;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                } else if (obj.type == FileConsole.UploadType.DUL_IMAGE && obj.fileIcons != null) {
                    int size = obj.fileIcons.size();
                    // Files are compressed one after another. An exception on one leaves that
                    // entry as its original file, and the loop goes on.
                    for (int i = 0; i < size; i++) {
                        FileIcon fi = obj.fileIcons.get(i);
                        String newName = fi.file.getAbsolutePath().hashCode() + ".jpg";
                        try {
                            fi.file = ImageCompressUtil.compressFile(fi.file, FileUtil.getImageCacheDir(), newName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    obj.compressSuccess = true;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_MULTI_COMPRESSED;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ImageUploadTool() {
        instance = this;
    }

    /**
     * Returns immediately. The result arrives through listener after compression and upload on
     * other threads.
     */
    public void uploadImage(File file, ProgressBar bar, boolean isFacePhotoDemain, final ImageUploadCallback listener) {
        FileIcon icon = new FileIcon();
        icon.file = file;
        icon.bar = bar;
        final FileConsole obj = new FileConsole();
        obj.fileIcon = icon;
        obj.listener = listener;
        obj.isFacePhotoDemain = isFacePhotoDemain;
        // SINGLE_IMAGE selects the single-file branch in compressImages and then uploadSingle.
        obj.type = FileConsole.UploadType.SINGLE_IMAGE;
        compressImages(obj);
    }

    /**
     * Returns without any callback when files is null, or when bars is given with a different
     * length. bars may be null, in which case no icon gets a progress bar. An empty list still
     * passes through compression and the upload step.
     */
    public void uploadImages(ArrayList<File> files, ArrayList<ProgressBar> bars, boolean isFacePhotoDemain, final ImageUploadCallback listener) {
        if (files == null) {
            Log.d("MyImageUploadTool", "startUploadImageFiles: files == null");
            return;
        }
        boolean noBar = (bars == null);
        if (!noBar && files.size() != bars.size()) {
            Log.d("MyImageUploadTool", "startUploadImageFiles: files.size != bars.size");
            return;
        }
        int size = files.size();
        ArrayList<FileIcon> fileIcons = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            FileIcon icon = new FileIcon();
            icon.file = files.get(i);
            if (!noBar)
                icon.bar = bars.get(i);
            fileIcons.add(icon);
        }
        final FileConsole obj = new FileConsole();
        obj.fileIcons = fileIcons;
        obj.listener = listener;
        obj.isFacePhotoDemain = isFacePhotoDemain;
        // DUL_IMAGE selects the per-file compression loop and then the combined uploadMultiple
        // request.
        obj.type = FileConsole.UploadType.DUL_IMAGE;
        compressImages(obj);
    }
}
