/*
 * Drives SendImageTextActivity through picking, uploading and sending an image-text post for act
 * 7, with StandIn as backend. tapAdd taps the grid's add tile and returns the picker request. The
 * picker's answer is fed back either built by hand or taken from a real PhotoPickerActivity. tiles
 * reads how many tiles the first row holds, and the sent post is read from the backend's
 * imageTexts list.
 */
package com.fentavik.livemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fentavik.StandIn;
import com.fentavik.livemodule.keyi.SendImageTextActivity;
import com.google.gson.JsonObject;
import com.imnjh.imagepicker.activity.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SendImageTextActivityTest {

    /** Taps the grid's add tile, the last one, and returns the picker's request. */
    private static ShadowActivity.IntentForResult tapAdd(SendImageTextActivity activity) {
        ViewGroup grid = activity.findViewById(R.id.ll_upload_picture);
        ViewGroup row = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        row.getChildAt(row.getChildCount() - 1).findViewById(com.velmetia.middleplugin.R.id.iv_upload_image).performClick();
        // Null if the tap started nothing for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static int tiles(SendImageTextActivity activity) {
        // Only the first row is counted, add tile included, so 1 means no image has been added
        // yet.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_upload_picture)).getChildAt(0)).getChildCount();
    }

    @Test
    public void pickedImageIsUploadedAndSentWithTheText() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File gallery = new File(app.getCacheDir(), "gallery");
        gallery.mkdirs();
        // Four bytes are enough. This is the gallery's only image, so the picker lists it first.
        Files.write(new File(gallery, "poster.jpg").toPath(), new byte[] {1, 2, 3, 4});
        PhotoPickerActivity.setGalleryDir(gallery);
        Intent intent = new Intent(app, SendImageTextActivity.class).putExtra("intent.key.user.actId", "7");
        SendImageTextActivity activity = Robolectric.buildActivity(SendImageTextActivity.class, intent).setup().get();

        // an image gone before its upload: the upload fails and its progress dialog closes
        ArrayList<String> gone = new ArrayList<>();
        // Never written, so the path points at nothing.
        gone.add(new File(gallery, "gone.jpg").getPath());
        shadowOf(activity).receiveResult(tapAdd(activity).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION, gone));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StandIn.await(() -> !progress.isShowing());
        // After the failed upload there is still only the add tile.
        assertEquals(1, tiles(activity));

        // the picker's choice is uploaded and shown beside the add tile
        ShadowActivity.IntentForResult pick = tapAdd(activity);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        // The picker's layout has its list as first child and its confirm button as second.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerRoot.getChildAt(0)).setItemChecked(0, true);
        pickerRoot.getChildAt(1).performClick();
        // The picker's own result code and intent are handed back as if the system had delivered
        // them.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The add tile plus the uploaded poster.
        StandIn.await(() -> tiles(activity) == 2);

        // a second pick counts the images already added against the nine
        ArrayList<String> again = new ArrayList<>();
        again.add(new File(gallery, "poster.jpg").getPath());
        shadowOf(activity).receiveResult(tapAdd(activity).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION, again));
        // A second upload of the same file adds another tile rather than being merged.
        StandIn.await(() -> tiles(activity) == 3);
        // The limit is nine less the two images added, so 9 - 2 = 7.
        assertEquals(7, tapAdd(activity).intent.getIntExtra(PhotoPickerActivity.PARAM_MAX_COUNT, 0));

        ((EditText) activity.findViewById(R.id.et_content)).setText("成果发布现场");
        activity.findViewById(com.velmetia.middleplugin.R.id.tv_mp_title_right).performClick();
        StandIn.await(activity::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject post = LiveHelp.state("imageTexts").get(0).getAsJsonObject();
        assertEquals("7", post.get("actId").getAsString());
        assertEquals("成果发布现场", post.get("contentText").getAsString());
        // The uploaded image's address is a /files/<number>/<name> path on localhost, at any port.
        assertTrue(post.get("contentImage").getAsString().matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+/.+"));
    }
}
