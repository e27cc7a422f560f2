/*
 * Lets the user write a text post with pictures chosen through a picker, then sends it to the
 * server for the actId passed in the launching intent. Pictures are uploaded as soon as the picker
 * returns. The returned URLs are stored in the image control. uploadState records whether that
 * upload has finished, and the title-bar send button submits only in state 0 or 1. A successful
 * send shows a toast and closes the screen.
 */
package com.fentavik.livemodule.keyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.imnjh.imagepicker.SImagePicker;
import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;
import com.velmetia.middleplugin.imageupload.ImageUploadCallback;
import com.velmetia.middleplugin.imageupload.ImageUploadListener;
import com.velmetia.middleplugin.imageupload.ImageUploadTool;
import com.velmetia.middleplugin.imageupload.ImageViewControl;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.livemodule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SendImageTextActivity extends SideTransitionBaseActivity {

    private EditText contentEdit;
    private LinearLayout uploadLayout;
    private String actId;
    private ImageViewControl imageUploader;
    /**
     * Only 0 and 1 let onRightTextClick submit; any other value, such as 2, makes the send button
     * do nothing.
     */
    private int uploadState = 0;//0未上传图片，1成功上传 2正在上传

    /**
     * Limit handed to the picker the next time it opens; it starts at 9 and is recomputed in
     * onActivityResult after each successful pick.
     */
    private int maxPictureCount = 9;

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_content);

        uploadLayout = (LinearLayout) findViewById(R.id.ll_upload_picture);
        imageUploader = new ImageViewControl(this, uploadLayout, false, 4, 9);
        imageUploader.setListener(new ImageUploadListener() {
            @Override
            public void onAddImage() {
                // The picker below reports back with request code 0, which is the code
                // onActivityResult checks for.
                Log.e("maxCount", "maxCount" + maxPictureCount);
                // 打开图片选择器
                SImagePicker.from(SendImageTextActivity.this)
                        .showCamera(true)
                        .pickMode(1)
                        .pickText(R.string.common_confirm)
                        .maxCount(maxPictureCount)
                        .forResult(0);
            }
        });
        // Seeds the control with an empty list; picked pictures reach it only in
        // onMultiUploadSuccess, after their upload succeeded.
        imageUploader.addImages(new ArrayList<String>());

    }

    private boolean hasContent() {
        // The text is trimmed before testing, so text made only of spaces counts as empty and
        // blocks sending even when pictures were uploaded.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    private void submitPost() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actId", actId);
        params.put("contentText", contentEdit.getText().toString().trim());
        // contentImage is left out when the joined path string is null or empty, so a text-only
        // post carries just actId and contentText.
        if (!TextUtils.isEmpty(imageUploader.getImagePaths())) {//图片都上传成功
            params.put("contentImage", imageUploader.getImagePaths());
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().sendImageTextUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int taskStatus, KyException exception, Bundle bundle) {
                // The waiting dialog is closed before either branch runs.
                dismissThreadDialog();
                // Status 1 is the success case; every other status is passed with its exception to
                // handleTaskError and the screen stays open.
                if (taskStatus == 1) {
                    ToastUtil.show(SendImageTextActivity.this, "发送成功");
                    SendImageTextActivity.this.finish();
                } else {
                    handleTaskError(taskStatus, exception);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();
        if (!hasContent()) {
            return;
        }
        // While an upload runs (state 2) no case matches, so the tap is ignored and the user must
        // tap again once the upload has finished.
        switch (uploadState) {
            case 0://0未上传图片，可以直接提交
            case 1://1成功上传，可以提交了
                submitPost();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the screen unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> selectionList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isSelectedOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);

            if (selectionList != null && selectionList.size() > 0) {
                // Example: with getCount() returning 2 and 3 pictures picked, the next picker
                // limit is 9 - 2 - 3 = 4.
                maxPictureCount = 9 - imageUploader.getCount() - selectionList.size();
                ArrayList<File> files = new ArrayList<>();
                for (String s : selectionList) {
                    File file = new File(s);
                    // Only existing files are uploaded; selectionList itself is not filtered and
                    // is what is later given to the image control.
                    if (file.exists()) {
                        files.add(file);
                    }
                }

                /*服务器上传图片*/
                showProgressDialog();
                ImageUploadTool.getInstance().uploadImages(files, null, true,  new ImageUploadCallback() {
                    public void onUploadStart() {
                        // Not part of ImageUploadCallback: the tool reports no start, so this is not called.
                        uploadState = 2;
                    }

                    @Override
                    public void onUploadFailed() {
                        // On failure no pictures are added and uploadState keeps its previous
                        // value.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSingleUploadSuccess(String url) {
                    }

                    @Override
                    public void onMultiUploadSuccess(ArrayList<String> urls) {
                        // Pictures enter the control only after the server returned their URLs;
                        // setImageUrls then pairs each local path with its URL before the state
                        // becomes 1.
                        imageUploader.addImages(selectionList);

                        dismissProgressDialog();
                        imageUploader.setImageUrls(selectionList, urls);
                        uploadState = 1;
                    }
                });
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actId is required: when it is null or empty the screen finishes at once and no layout or
        // views are set up.
        actId = getIntent().getStringExtra("intent.key.user.actId");
        if (TextUtils.isEmpty(actId)) {
            finish();
        } else {
            setTitleWithRightText("发送图文", R.layout.send_image_text_activity, getString(R.string.common_send), false, 0);
            initViews();
        }
    }
}
