package com.velmetia.middleplugin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.syntask.XThread;
import com.ky.syntask.exception.KyException;
import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin's base screen: a title bar built around the content layout, a progress dialog, a
 * dialog for the running task thread, the threads to stop when the screen is left, permission
 * checks and the task error toast.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Whether the screen gets the tinted, translucent status bar when its layout is set; a
     * screen turns it off with setImmersive(false) before setting its layout.
     */
    protected boolean immersive = true;

    private final List<Thread> trackedThreads = new ArrayList<Thread>();
    private XThread workThread;
    private ProgressDialog threadDialog;
    private ProgressDialog progressDialog;

    private View titleBar;
    private View titleBack;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightButton1;

    /**
     * Sets the title bar layout as the content view and inflates layoutId below the bar.
     */
    private void setupTitleBar(boolean hasBack, CharSequence title, int layoutId, CharSequence right, Drawable rightIcon) {
        setContentView(R.layout.mp_title_bar_layout);
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_mp_content);
        LayoutInflater.from(this).inflate(layoutId, content, true);
        titleBar = findViewById(R.id.rl_mp_title_bar);
        titleBack = findViewById(R.id.tv_mp_title_back);
        titleText = (TextView) findViewById(R.id.tv_mp_title);
        rightText = (TextView) findViewById(R.id.tv_mp_title_right);
        rightButton1 = (ImageView) findViewById(R.id.iv_mp_title_right_btn1);

        setBackVisible(hasBack);
        titleText.setText(title);
        setRightText(right == null ? null : right.toString());
        if (rightIcon == null) {
            rightButton1.setVisibility(View.GONE);
        } else {
            rightButton1.setVisibility(View.VISIBLE);
            rightButton1.setImageDrawable(rightIcon);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == titleBack) {
                    goBack();
                } else if (view == rightText) {
                    onRightTextClick();
                } else if (view == rightButton1) {
                    onRightButton1Click();
                }
            }
        };
        titleBack.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
        rightButton1.setOnClickListener(listener);
    }

    private CharSequence text(int resId) {
        return resId > 0 ? getString(resId) : "";
    }

    /**
     * With neither a title nor a right text the layout is set alone; the back button shows only
     * with a title.
     */
    protected void setContentViewWithTitle(int titleResId, int contentViewId, int rightTextId, boolean showSearchButton, int searchText) {
        if (titleResId == 0 && rightTextId == 0) {
            setContentView(contentViewId);
        } else {
            setupTitleBar(titleResId != 0, text(titleResId), contentViewId, rightTextId > 0 ? getString(rightTextId) : null, null);
        }
    }

    protected void setContentViewWithBack(int titleResId, int contentViewId, boolean showSearchButton, int searchText) {
        if (titleResId == 0) {
            setContentView(contentViewId);
        } else {
            setupTitleBar(true, getString(titleResId), contentViewId, null, null);
        }
    }

    /**
     * A title bar without a back button.
     */
    protected void setTitleAlt(CharSequence title, int customView, boolean showSearchButton, int searchText) {
        setupTitleBar(false, title, customView, null, null);
    }

    protected void setTitleWithRightText(CharSequence title, int customView, CharSequence right, boolean showSearchButton, int searchText) {
        setupTitleBar(true, title, customView, right, null);
    }

    protected void setTitleWithIcon(CharSequence title, int customView, Drawable right, boolean showSearchButton, int searchText) {
        setupTitleBar(true, title, customView, null, right);
    }

    protected void setTitleWithBack(CharSequence title, int customView, boolean showSearchButton, int searchText) {
        setupTitleBar(true, title, customView, null, null);
    }

    protected void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }

    protected void setRightTextRes(int resId) {
        setRightText(resId > 0 ? getString(resId) : null);
    }

    protected void setRightButton1Res(int resId) {
        if (resId <= 0) {
            rightButton1.setVisibility(View.GONE);
        } else {
            rightButton1.setVisibility(View.VISIBLE);
            rightButton1.setImageResource(resId);
        }
    }

    public ImageView getRightButton1() {
        return rightButton1;
    }

    protected void setBackVisible(boolean isVisible) {
        titleBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void goBack() {
        onBackPressed();
    }

    protected void onRightTextClick() {
    }

    protected void onRightButton1Click() {
    }

    protected void onRightButton2Click() {
    }

    @Override
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    private ProgressDialog createLoadingDialog(final boolean forThread) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.mp_loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog; for the thread dialog it also stops the thread.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (forThread) {
                    dismissThreadDialog();
                } else {
                    dismissProgressDialog();
                }
                return true;
            }
        });
        return dialog;
    }

    public synchronized void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = createLoadingDialog(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the dialog of a running task thread, until dismissThreadDialog.
     */
    public synchronized void startThread(XThread thread) {
        if (isFinishing()) {
            return;
        }
        workThread = thread;
        if (threadDialog == null) {
            threadDialog = createLoadingDialog(true);
        }
        threadDialog.show();
    }

    /**
     * Closes the thread dialog and stops its thread if it has not finished.
     */
    public synchronized void dismissThreadDialog() {
        if (threadDialog != null) {
            threadDialog.dismiss();
        }
        if (workThread != null && !workThread.isFinished()) {
            workThread.interrupt();
        }
        workThread = null;
    }

    /**
     * Records a thread that is stopped when the screen is left.
     */
    public void trackThread(Thread thread) {
        trackedThreads.add(thread);
    }

    /**
     * Shows the task's error message, or a general one when it has none.
     */
    public void handleTaskError(int code, KyException e) {
        String message = e == null ? null : e.getMessage();
        ToastUtil.show(this, TextUtils.isEmpty(message) ? getString(R.string.mp_request_failed) : message);
    }

    /**
     * Returns true when the permission is granted; otherwise asks for it and returns false, the
     * answer coming to onRequestPermissionsResult with requestCode.
     */
    public boolean requestPermissionIfNeeded(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Whether the camera can be opened: before runtime permissions, a refused camera permission
     * shows only as a camera that fails to open.
     */
    public boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Tells the user why a refused permission is needed.
     */
    public void showPermissionRationale(int errorStringId, String permission) {
        ToastUtil.show(this, errorStringId);
    }

    protected void onLocationPermissionGranted() {
    }

    protected void onStoragePermissionGranted() {
    }

    protected void onCameraPermissionGranted() {
    }

    protected void onCallPermissionGranted() {
    }

    protected void onSmsPermissionGranted() {
    }

    protected void onRecordPermissionGranted() {
    }

    protected void onVideoPermissionGranted() {
    }

    protected void onCalendarPermissionGranted() {
    }

    protected void onSettingsPermissionGranted() {
    }

    protected void onPhoneStatePermissionGranted() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the thread of the dialog and every tracked thread.
        dismissThreadDialog();
        for (Thread thread : trackedThreads) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
        trackedThreads.clear();
    }
}
