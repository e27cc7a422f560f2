/*
 * Keeps the list of images shown in a picker grid, builds that grid inside the given container,
 * and reports the chosen images as one comma-separated string. Images come from setImages
 * (existing paths) and addImages (new picks). displayPaths holds all of them in display order,
 * setImages entries first, and removeImage relies on that split to delete from the matching list.
 * setImageUrls supplies the remote URLs that getImagePaths puts in place of added entries. A
 * separate single-view mode shows one circular default image instead.
 */
package com.velmetia.middleplugin.imageupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.activity.BaseActivity;
import com.ky.keyiimageview.CircleImageView;
import com.ky.syntask.image.ImageLoader;

import java.util.ArrayList;

public class ImageViewControl {

    /**
     * getImagePaths returns these entries as they are, while uploadedKeys entries are looked up in
     * urlMappings.
     */
    private ArrayList<String> localPaths = new ArrayList<>();
    private ArrayList<String> displayPaths = new ArrayList<>();
    private ArrayList<String> uploadedKeys = new ArrayList<>();
    /**
     * Pairs filled by setImageUrls, each mapping an added key to its remote URL.
     */
    private ArrayList<ImageUrlPair> urlMappings = new ArrayList<>();
    private ImageUploadListener listener;
    private ImageRemoveListener removeListener;
    private String defaultImage;
    private LinearLayout container;
    private boolean showDefault = false;
    private int columns = 0;
    private int maxCount = 0;
    private String uploadResult = "";
    private Context context;
    private BaseActivity activity;
    /**
     * A positive width and height resize every image view; the default of -1 keeps the layout's
     * own size.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;
    private boolean showDeleteButton = true;
    private boolean showAddButton = true;

    /**
     * context must be a BaseActivity, because the cast below throws otherwise and the click
     * handlers use it to request permissions. columns must be above zero, since renderGrid takes
     * positions modulo it.
     */
    public ImageViewControl(Context context, LinearLayout container, boolean showDefault, int columns, int maxCount) {
        super();
        this.container = container;
        this.showDefault = showDefault;
        this.columns = columns;
        this.context = context;
        this.maxCount = maxCount;
        activity = (BaseActivity) context;
    }

    /**
     * position is an index into displayPaths. Positions below the number of localPaths remove from
     * localPaths; the rest remove from uploadedKeys after subtracting that number. For example,
     * with 2 local paths and 3 added keys, position 3 removes uploadedKeys[1]. The grid is then
     * rebuilt, which renumbers the delete tags.
     */
    private void removeImage(int position) {
        int trophyCount = localPaths.size();
        if (position < trophyCount) {
            localPaths.remove(position);
        } else {
            uploadedKeys.remove(position - trophyCount);
        }
        displayPaths.remove(position);
        renderGrid();
    }

    /**
     * Returns the remote URL of the first mapping whose localPath equals key. Returns an empty
     * string when key is empty or has no mapping.
     */
    private String findRemoteUrl(String key) {
        if (!TextUtils.isEmpty(key)) {
            int sl = urlMappings.size();
            for (int i = 0; i < sl; i++) {
                ImageUrlPair pair = urlMappings.get(i);
                if (key.equals(pair.localPath)) {
                    return pair.remoteUrl;
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Replaces the container's content with one circular image loaded from defaultImage. Tapping
     * it asks for the storage permission and then the camera permission before calling onAddImage.
     */
    private void renderSingleView() {
        container.removeAllViews();
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.face_image_upload_item_layout, null, false);
        CircleImageView iv = (CircleImageView)itemView
                .findViewById(R.id.iv_upload_image);
        if (itemWidth > 0 && itemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            iv.setLayoutParams(layoutParams);
        }
        ImageLoader.getInstance().loadImage(defaultImage, iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of &&, the camera request runs only if the storage call returns true,
                // and onAddImage runs only when both return true.
                if (activity.requestPermissionIfNeeded(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 103) &&
                        activity.requestPermissionIfNeeded(activity, "android.permission.CAMERA", 100)) {
                    if (listener != null) {
                        listener.onAddImage();
                    }
                }
            }
        });
        container.addView(itemView);
    }

    /**
     * Rebuilds the whole grid from displayPaths, adding one slot for the add tile while below
     * maxCount. For example, with columns 3, maxCount 9 and 4 images, count is 5, giving rows [0,
     * 1, 2] and [3, add].
     */
    private void renderGrid() {
        container.removeAllViews();
        int count = displayPaths.size();
        boolean hasAddImage = false;
        if (count < maxCount) {
            count = count + 1;
            hasAddImage = true;
        }
        LayoutInflater inflate = LayoutInflater.from(context);
        ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout rowLayout = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every multiple of columns. rowLayout is set on the first pass
            // because 0 % columns is 0.
            if (i % columns == 0) {
                rowLayout = new LinearLayout(context);
                container.addView(rowLayout, childParams);
            }
            View itemView = inflate.inflate(
                    R.layout.image_upload_item_layout, null,
                    false);
            ImageView imageView = (ImageView) itemView
                    .findViewById(R.id.iv_upload_image);
            if (itemWidth > 0 && itemHeight > 0) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                imageView.setLayoutParams(layoutParams);
            }
            ImageView deleteButton = (ImageView) itemView
                    .findViewById(R.id.iv_close);
            if (showDeleteButton) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // The add tile is always the last slot and has no delete button. When showAddButton is
            // false its image is hidden, but the item view is still added to the row.
            if (hasAddImage && i == count - 1) {
                if (showAddButton) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                imageView.setImageResource(R.drawable.ic_add);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.requestPermissionIfNeeded(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 103) &&
                                activity.requestPermissionIfNeeded(activity, "android.permission.CAMERA", 100)) {
                            if (listener != null) {
                                listener.onAddImage();
                            }
                        }
                    }
                });
                deleteButton.setVisibility(View.GONE);
            } else {
                String path = displayPaths.get(i);
                ImageLoader.getInstance().loadImage(path, imageView);
                // The tag records the display position, so the click can pass it to removeImage
                // and then to removeListener.
                deleteButton.setTag(i);
                deleteButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                removeImage(position);
                                if (removeListener != null) {
                                    removeListener.onItemRemoved(position);
                                }
                            }
                        });
            }
            // With a single slot, tapping the image itself also asks to add, and addImages then
            // replaces the current picture.
            if (maxCount == 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.requestPermissionIfNeeded(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 103) &&
                                activity.requestPermissionIfNeeded(activity, "android.permission.CAMERA", 100)) {
                            if (listener != null) {
                                listener.onAddImage();
                            }
                        }
                    }
                });
            }
            rowLayout.addView(itemView);
        }
    }

    public String getResult() {
        return uploadResult;
    }

    public void setListener(ImageUploadListener listener) {
        this.listener = listener;
    }

    public void setDefaultImage(String path) {
        defaultImage = path;
        renderSingleView();
    }

    /**
     * Replaces everything, URL mappings included, with paths treated as local entries. null leaves
     * the state untouched.
     */
    public void setImages(ArrayList<String> paths) {
        if (paths != null) {
            displayPaths.clear();
            uploadedKeys.clear();
            urlMappings.clear();
            localPaths.clear();
            displayPaths.addAll(paths);
            localPaths.addAll(paths);
            renderGrid();
        }
    }

    /**
     * Appends one mapping per index, pairing images[i] with urls[i]. Null lists, or lists of
     * different length, only log and add nothing. Earlier mappings stay, so for a repeated key
     * findRemoteUrl returns the oldest one.
     */
    public void setImageUrls(ArrayList<String> images, ArrayList<String> urls) {
        if (images == null || urls == null || images.size() != urls.size()) {
            Log.d("MyImageViewControl", "setImagesQiniuUrl  数据有问题");
        } else {
            int l = images.size();
            for (int i = 0; i < l; i++) {
                String key = images.get(i);
                String url = urls.get(i);
                ImageUrlPair pair = new ImageUrlPair();
                pair.localPath = key;
                pair.remoteUrl = url;
                urlMappings.add(pair);
            }
        }
    }

    /**
     * Joins localPaths as they are, then the remote URL of each added key, with commas, and trims
     * the last comma. For example, local "a" and added key "k" mapped to "u" give "a,u"; if "k"
     * has no mapping, its empty URL gives "a,".
     */
    public String getImagePaths() {
        String result = "";
        int trophieCount = localPaths.size();
        for (int i = 0; i < trophieCount; i++) {
            result += localPaths.get(i) + ",";
        }
        int criticalCount = uploadedKeys.size();
        for (int i = 0; i < criticalCount; i++) {
            result += findRemoteUrl(uploadedKeys.get(i)) + ",";
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public void setResult(String result) {
        uploadResult = result;
    }

    /**
     * Appends new picks as added keys, so getImagePaths reports them by their remote URL. With
     * maxCount 1 the current image is cleared first, though urlMappings is kept. null is ignored.
     */
    public void addImages(ArrayList<String> paths) {
        if (paths != null) {
            if (maxCount == 1) {
                displayPaths.clear();
                uploadedKeys.clear();
                localPaths.clear();
            }
            displayPaths.addAll(paths);
            uploadedKeys.addAll(paths);
            renderGrid();
        }
    }

    /**
     * Returns 1 when the single default image is in use, otherwise the number of images shown.
     */
    public int getCount() {
        if (showDefault && !TextUtils.isEmpty(defaultImage)) {
            return 1;
        }
        return displayPaths.size();
    }

    /**
     * One entry linking an added image key to its remote URL.
     */
    private class ImageUrlPair {
        String localPath;
        String remoteUrl;
    }
}
