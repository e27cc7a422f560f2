/*
 * Shrinks an image file on disk until it is at most 1048576 bytes, then returns the file to use.
 * compressFile decodes the source at half width and height and hands that bitmap to saveBitmap,
 * which writes it into the target directory. It then keeps re-decoding and overwriting that same
 * saved file at half size until it fits. Smaller files come back unchanged, and a missing source
 * gives null.
 */
package com.velmetia.middleplugin.imageupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ky.syntask.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressUtil {

    public static String TAG = ImageCompressUtil.class.getSimpleName();

    public static File compressFile(File orginFile, String path2, String newName) throws Exception {
        File file;
        if (orginFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            String srcPath = orginFile.getAbsolutePath();
            long srcLength = orginFile.length();
            // Only files larger than 1 MB are compressed.
            if (srcLength > 1048576) {
                // A sample size of 2 halves each dimension, so each decode keeps a quarter of the
                // pixels; for example 4000x3000 becomes 2000x1500 and, on a second pass, 1000x750.
                int inSampleSize = 2;
                options.inSampleSize = inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
                // saveBitmap recycles this bitmap, so it must not be used after this call.
                String newPath = saveBitmap(bitmap, path2, newName);
                File bitmapFile = new File(newPath);
                if (bitmapFile.exists()) {
                    srcLength = bitmapFile.length();
                }
                // Keep downsampling the saved file until it is at most 1 MB.
                while (srcLength > 1048576) {
                    // Re-reading the file just written, with the same options, halves it again on
                    // each pass rather than starting over from the source.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(newPath, options);
                    if (bitmapFile != null && bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                    FileOutputStream outputStream = new FileOutputStream(bitmapFile);
                    // Later passes write JPEG at quality 100 into the same file that saveBitmap
                    // first wrote as PNG.
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    if (bitmapFile.exists()) {
                        bitmapFile.length();
                    }
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    srcLength = bitmapFile.length();
                    AppLog.logError("ZoomBitmap", "length = " + srcLength);
                }
                file = new File(newPath);
            } else {
                file = orginFile;
            }
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Creates the directory if needed, writes b as PNG under the given name and returns that
     * file's path. The quality argument has no effect for PNG. Opening the stream truncates any
     * file already at that name. b is recycled before returning, so the caller can no longer draw
     * it.
     */
    public static String saveBitmap(Bitmap b, String path, String name) throws Exception {
        AppLog.logError(TAG, "saveImg  path = " + path);
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        File file = new File(path, name);
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        b.recycle();
        System.gc();
        return file.getPath();
    }

}
