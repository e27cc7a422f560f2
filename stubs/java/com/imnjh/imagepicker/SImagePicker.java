// Stand-in for SImagePicker's com.imnjh.imagepicker.SImagePicker: starts the stand-in PhotoPickerActivity for a result.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;

public class SImagePicker {
    public static final int MODE_IMAGE = 1;
    public static final int MODE_AVATAR = 2;

    private final Activity activity;
    private final Fragment fragment;
    private int maxCount = 1;
    private int pickMode = MODE_IMAGE;
    private int pickTextRes;
    private String cropFilePath;

    private SImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity, null);
    }

    public static SImagePicker from(Fragment fragment) {
        return new SImagePicker(fragment.getActivity(), fragment);
    }

    public SImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SImagePicker pickMode(int pickMode) {
        this.pickMode = pickMode;
        return this;
    }

    public SImagePicker pickText(int pickTextRes) {
        this.pickTextRes = pickTextRes;
        return this;
    }

    /** Where the square cut of the avatar mode's pick is written. */
    public SImagePicker cropFilePath(String cropFilePath) {
        this.cropFilePath = cropFilePath;
        return this;
    }

    // The stand-in lists files, so there is no camera tile and no grid.
    public SImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /**
     * Ignored here, whereas in SImagePicker it sets the number of columns in the photo grid.
     */
    public SImagePicker rowCount(int rowCount) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.PARAM_MAX_COUNT, pickMode == MODE_AVATAR ? 1 : maxCount);
        intent.putExtra(PhotoPickerActivity.PARAM_MODE, pickMode);
        intent.putExtra(PhotoPickerActivity.PARAM_CUSTOM_PICK_TEXT_RES, pickTextRes);
        intent.putExtra(PhotoPickerActivity.PARAM_FILE_PATH, cropFilePath);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
