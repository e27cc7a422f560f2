// Stand-in for SImagePicker's photo picker screen (com.imnjh.imagepicker.activity.PhotoPickerActivity): lists the image files of a gallery folder and returns those ticked.
package com.imnjh.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.imnjh.imagepicker.SImagePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    public static final String EXTRA_RESULT_ORIGINAL = "EXTRA_RESULT_ORIGINAL";
    public static final String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";
    public static final String PARAM_MODE = "PARAM_MODE";
    public static final String PARAM_CUSTOM_PICK_TEXT_RES = "PARAM_CUSTOM_PICK_TEXT_RES";
    public static final String PARAM_FILE_PATH = "PARAM_FILE_PATH";

    private static File galleryDir;

    private final List<File> images = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    /** Test hook: the folder whose images are offered (the device's DCIM folder when unset). */
    public static void setGalleryDir(File dir) {
        galleryDir = dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(PARAM_MAX_COUNT, 1));
        // Images are found by walking this folder tree and matching file extensions, whereas
        // SImagePicker reads them from the device's media store.
        collect(galleryDir != null ? galleryDir : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                maxCount == 1 ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
                names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button pickButton = new Button(this);
        int pickText = getIntent().getIntExtra(PARAM_CUSTOM_PICK_TEXT_RES, 0);
        pickButton.setText(pickText != 0 ? getString(pickText) : "确定");
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        root.addView(pickButton);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                images.add(file);
            }
        }
    }

    /** Nothing ticked: nothing happens. In avatar mode with a crop path the pick's square cut is returned. */
    private void commit() {
        ArrayList<String> selection = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                selection.add(images.get(i).getAbsolutePath());
            }
        }
        if (selection.isEmpty()) {
            return;
        }
        String cropPath = getIntent().getStringExtra(PARAM_FILE_PATH);
        if (getIntent().getIntExtra(PARAM_MODE, SImagePicker.MODE_IMAGE) == SImagePicker.MODE_AVATAR
                && !TextUtils.isEmpty(cropPath)) {
            try {
                // The centre square is cut with no crop screen, whereas SImagePicker's avatar mode
                // lets the user frame the square first.
                cropSquare(selection.get(0), cropPath);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            selection.clear();
            selection.add(cropPath);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT_SELECTION, selection);
        // Always false here, whereas SImagePicker sets it when the user asks for the original
        // full-size images.
        data.putExtra(EXTRA_RESULT_ORIGINAL, false);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The centre square of the image as JPEG; a file that does not decode is copied as it is. */
    private static void cropSquare(String source, String target) throws Exception {
        File out = new File(target);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        OutputStream os = new FileOutputStream(out);
        try {
            if (bitmap != null) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } else {
                InputStream is = new FileInputStream(source);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            os.close();
        }
    }
}
