/*
 * Wraps each screen's layout in a shared title bar, tints the status bar, sends runtime-permission
 * results to per-permission hook methods, and runs blocking loading dialogs tied to worker
 * threads. The title setters all funnel into setupTitleBar. It calls the overridden
 * setContentView, where the status-bar tint is applied, then inflates the caller's layout into the
 * shared content frame; later setters only change the views it cached. A thread passed to
 * startThread is held in workThread and interrupted when its dialog is closed by the back key,
 * dismissThreadDialog or onPause; onPause also interrupts threads registered with trackThread.
 */
package com.fentavik.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.CutoutUtils;
import com.ky.syntask.XThread;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.app.MyApplication;
import com.fentavik.dialog.LoadingDialog;
import com.fentavik.utils.LogUtil;
import com.fentavik.view.ContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission-granted and click hooks get empty bodies here, so a subclass overrides only the
 * ones it uses.
 */
public class BaseActivity extends com.velmetia.middleplugin.activity.BaseActivity {
    public static String eventIdKey = "event_id";
    protected NotificationManager notificationManager;
    /**
     * Created on the first showProgressDialog call and reused by every later call, so it stays
     * null until then.
     */
    public LoadingDialog progressDialog;// 页面加载对话框
    private String logTag = BaseActivity.class.getSimpleName();
    /**
     * Holds threads registered by trackThread; onPause interrupts the live ones and empties the
     * list, so a registration lasts only until the screen next pauses.
     */
    private final List<Thread> runningThreads = new ArrayList<Thread>();
    private int flag = 0;
    /**
     * With titleString, decides the title text: a positive resource id here wins over the string.
     */
    private int titleResId;
    /**
     * 当前线程请求的请求码
     */
    private int requestCode;

    /**
     * 当前打开对话框dialog的编号
     */
    private int dialogId;


    /**
     * 当前运行线程
     */
    private XThread workThread;
    private String titleString;
    private TextView titleTextView;
    private TextView rightTextView;
    private ImageView rightButton1;
    private ImageView rightButton2;
    private ImageView backIcon;
    private TextView searchTextView;
    private LinearLayout titleBackLayout;
    private FrameLayout contentContainer;
    private View customView;
    /**
     * Assigned a new LoadingDialog whenever the platform builds dialog id 2, and set back to null
     * by dismissThreadDialog; the back-key listener reads workThread, not this field.
     */
    public LoadingDialog threadDialog;

    @Override
    protected void setRightText(String text) {
        // rightTextView is only assigned in setupTitleBar, so this needs the title bar to exist;
        // null or empty text hides the label instead of showing it blank.
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(text);
        }
    }

    /**
     * 跳至首页
     */
    private void openMainActivity() {
        // With NEW_TASK plus CLEAR_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it are finished.
        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.fentavik.int", 2);
        startActivity(intent);
    }

    /**
     * 带进度条的线程对话框
     *
     * @param requestCode
     * @param thread
     */
    private synchronized void showThreadDialog(int requestCode, XThread thread) {
        // Records the request code, the thread and dialog id 2, then calls showDialog(2). The
        // first time, this makes the platform call onCreateDialog(2) and so createThreadDialog;
        // after that the cached dialog is reused until removeDialog discards it. Nothing is shown
        // while the activity is finishing.
        if (this == null || this.isFinishing())
            return;
        this.requestCode = requestCode;
        this.workThread = thread;
        this.dialogId = 2;
        showDialog(2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code is paired with one expected permission and one message, and its hook
        // runs only when checkPermissionGranted confirms a grant. Codes 100 and 107 both expect
        // CAMERA but call different hooks, and codes 103 and 104 both end in
        // onStoragePermissionGranted. Any other code only reaches the superclass call below.
        switch (requestCode) {
            case 108:
                if (checkPermissionGranted(requestCode, permissions, grantResults, 108,
                        Manifest.permission.READ_CALENDAR, R.string.calendar_permission)) {
                    onCalendarPermissionGranted();
                }
                break;
            case 109:
                if (checkPermissionGranted(requestCode, permissions, grantResults, 109,
                        Manifest.permission.READ_PHONE_STATE, R.string.read_phone_permission)) {
                    onPhoneStatePermissionGranted();
                }
                break;

            case 107:

                if (checkPermissionGranted(requestCode, permissions, grantResults, 107,
                        Manifest.permission.CAMERA, R.string.video_permission)) {

                    onVideoPermissionGranted();
                }


                break;

            case 106:

                if (checkPermissionGranted(requestCode, permissions, grantResults, 106,
                        Manifest.permission.RECORD_AUDIO, R.string.record_permission)) {

                    onRecordPermissionGranted();
                }


                break;
            case 100:

                if (checkPermissionGranted(requestCode, permissions, grantResults, 100,
                        Manifest.permission.CAMERA, R.string.camera_permission)) {

                    onCameraPermissionGranted();
                }


                break;

            case 101:

                if (checkPermissionGranted(requestCode, permissions, grantResults, 101,
                        Manifest.permission.CALL_PHONE, R.string.call_phone_permission)) {

                    onCallPermissionGranted();
                }


                break;
            case 102:

                if (checkPermissionGranted(requestCode, permissions, grantResults, 102,
                        Manifest.permission.READ_SMS, R.string.read_sms_permission)) {
                    onSmsPermissionGranted();
                }


                break;
            case 103:
                if (checkPermissionGranted(requestCode, permissions, grantResults, 103,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.read_storage_permission)) {
                    onStoragePermissionGranted();
                }
                break;
            case 104:
                if (checkPermissionGranted(requestCode, permissions, grantResults, 104,
                        Manifest.permission.READ_EXTERNAL_STORAGE, R.string.read_storage_permission)) {
                    onStoragePermissionGranted();
                }
                break;
            case 105:
                if (checkPermissionGranted(requestCode, permissions, grantResults, 105,
                        Manifest.permission.ACCESS_FINE_LOCATION, R.string.location_permission)) {
                    onLocationPermissionGranted();
                }
                break;
        }
        // Runs after the switch for every code, so the library base class also sees each result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //返回是否允许权限
    private boolean checkPermissionGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults,
                                           int requestCodeConfirm, String permissionStr, int errorStringId) {
        // Inspects only the first entry of each array, which fits the one-permission arrays built
        // by requestPermissionIfNeeded. Example: code 100 with permissions {CAMERA} and grants
        // {PERMISSION_DENIED} passes the code and length test and fails the grant test. It then
        // shows the rationale with the camera message and returns false. If the first permission
        // differs from permissionStr, it returns false and shows no dialog.
        boolean flag = false;
        // 请求被中断时结果数组为空
        if (requestCode == requestCodeConfirm && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(permissionStr) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            } else if (permissions[0].equals(permissionStr)) {
                showPermissionRationale(errorStringId, permissionStr);
            }
        }
        return flag;
    }

    /**
     * Builds the dialog returned for id 2. Cancel and touch-outside are both disabled, so the back
     * key handled below is the only way a user can close it.
     */
    private Dialog createThreadDialog(int id) {
        threadDialog = new LoadingDialog(this);
        threadDialog.setCancelable(false);
        threadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;
                // Back first closes the dialog. dismissThreadDialog already interrupts and nulls a
                // live workThread, so the null check below covers that case. Returning true marks
                // the key as handled, so the dialog's own back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissThreadDialog();
                    if (workThread != null) {
                        // 中断当前线程
                        if (!workThread.isFinished()) {
                            workThread.interrupt();
                        }
                    }
                    result = true;
                }
                return result;
            }
        });
        threadDialog.setCanceledOnTouchOutside(false);
        return threadDialog;
    }

    /*设置透明状态栏*/
    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        // Adds the flag that lets the window draw the system bar backgrounds, then sets or clears
        // only the translucent-status bit through the mask, leaving other window flags unchanged.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
            win.setAttributes(winParams);
        } else {
            winParams.flags &= ~bits;
            win.setAttributes(winParams);
        }
        // setSystemUiVisibility replaces the whole visibility value, so any other system UI flags
        // on the decor view are cleared; this runs whether on is true or false.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//字体颜色变成黑色
        win.getDecorView().setSystemUiVisibility(option);

    }


    /**
     * 在自定义视图中添加公共titlebar
     *
     * @param hasBackBtn
     * @param stringResourId
     * @param titleText
     * @param layoutId
     * @param rightBtnDrawable
     * @param rightBtnId
     * @param rightButton2Drawable
     * @param rightButton2Id
     * @param rightTextString
     * @param rightTextId
     * @param showSearchButton
     * @param searchText
     */
    private void setupTitleBar(boolean hasBackBtn, int stringResourId, CharSequence titleText, int layoutId,
		Drawable rightBtnDrawable, int rightBtnId, Drawable rightButton2Drawable, int rightButton2Id, CharSequence rightTextString,
		int rightTextId, boolean showSearchButton, int searchText) {
        // Stores the title inputs, then calls this class's setContentView, so the immersive
        // status-bar setup also covers the shared title-bar layout; every lookup below needs that
        // layout in place first.
        titleResId = stringResourId;
        titleString = titleText == null ? null : titleText.toString();
        setContentView(R.layout.common_titlebar_layout);
        // Inflated without a parent so it can be added to the content frame with explicit layout
        // params further down.
        customView = LayoutInflater.from(this).inflate(layoutId, null, false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves every title-bar view and dispatches on the clicked view's
                // id; the back area goes through goBack and therefore onBackPressed.
                switch (view.getId()) {
                    case R.id.ll_title_back:
                        goBack();
                        break;
                    case R.id.iv_title_bar_right_btn1:
                        onRightButton1Click();
                        break;
                    case R.id.iv_title_bar_right_btn2:
                        onRightButton2Click();
                        break;
                    case R.id.tv_title_bar_right:
                        onRightTextClick();
                        break;
                    case R.id.tv_title_bar_search:
                        openSearchActivity();
                        break;
                }
            }
        };
        titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        if(hasBackBtn){
            titleBackLayout.setVisibility(View.VISIBLE);
        }else{
            titleBackLayout.setVisibility(View.GONE);
        }
        rightTextView = (TextView) findViewById(R.id.tv_title_bar_right);
        // Hidden only when there is neither a positive id nor non-empty text. Example:
        // setTitleWithRightText with a null right text passes "" and id 0, so the label is hidden.
        // A non-null string is always used over the id when both are given.
        if (rightTextId <= 0 && TextUtils.isEmpty(rightTextString)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            String rightText = rightTextString != null ? rightTextString.toString() : getString(rightTextId);
            rightTextView.setText(rightText);
        }
        rightButton1 = (ImageView) findViewById(R.id.iv_title_bar_right_btn1);
        if(rightBtnId <= 0 && rightBtnDrawable == null){
            rightButton1.setVisibility(View.GONE);
        }else{
            rightButton1.setVisibility(View.VISIBLE);
            // A drawable takes precedence over a resource id, and the button is hidden when
            // neither is given; the second button below follows the same rule.
            if(rightBtnDrawable == null){
                rightButton1.setImageResource(rightBtnId);
            }else{
                rightButton1.setImageDrawable(rightBtnDrawable);
            }
        }
        rightButton2 = (ImageView) findViewById(R.id.iv_title_bar_right_btn2);
        if(rightButton2Id <= 0 && rightButton2Drawable == null){
            rightButton2.setVisibility(View.GONE);
        }else{
            rightButton2.setVisibility(View.VISIBLE);
            if(rightButton2Drawable == null){
                rightButton2.setImageResource(rightButton2Id);
            }else{
                rightButton2.setImageDrawable(rightButton2Drawable);
            }
        }
        titleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
        // A positive resource id beats the text, so setContentViewWithTitle titles come from
        // resources, while the setTitle variants pass id 0 and use their string.
        String title = titleResId > 0 ? getString(titleResId) : titleString;
        titleTextView.setText(title);
        titleBackLayout.setOnClickListener(onClickListener);
        rightTextView.setOnClickListener(onClickListener);

        rightButton1.setOnClickListener(onClickListener);
        rightButton2.setOnClickListener(onClickListener);
        searchTextView = (TextView) findViewById(R.id.tv_title_bar_search);
        searchTextView.setOnClickListener(onClickListener);
        // Always starts hidden, whatever search flags were passed; setSearchVisible shows it
        // later, and a tap opens SearchActivity.
        searchTextView.setVisibility(View.GONE);
        contentContainer = (FrameLayout) findViewById(R.id.content);
        if (customView != null) {
            // The cast needs the content frame's parent in the title-bar layout to be a
            // RelativeLayout; the custom view is centered there and stretched to fill it.
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            contentContainer.addView(customView, contentParams);
        }

        backIcon = (ImageView) findViewById(R.id.iv_back);
        // The first comparison is between two equal literals, so this themed branch runs. The bar
        // and back area take the theme color, the back arrow and texts turn white, and the divider
        // line is hidden.
        if("nxjssc".equals("nxjssc") || "nxjssc".equals("wuhan")
                || "nxjssc".equals("tjkjcg") || "nxjssc".equals("gjls")
                || "nxjssc".equals("longyan") || "nxjssc".equals("yichun")) {
            findViewById(R.id.rl_title_bar).setBackgroundColor(getResources().getColor(R.color.theme_color));
            titleBackLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
            backIcon.setImageResource(R.drawable.arrow_left_white);
            titleTextView.setTextColor(getResources().getColor(R.color.white));
            rightTextView.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.v_title_line).setVisibility(View.GONE);
        }

    }

    /**
     * 按ContentView的配置添加公共titlebar
     *
     * @param view
     */
    public void initContentView(ContentView view) {
        // Unpacks a ContentView description and passes it to setupTitleBar in parameter order; the
        // last two values fill the search parameters.
        boolean hasBackBtn = view.isHasBackBtn();
        int titleRes = view.getTitleResId();
        CharSequence title = view.getTitle();
        int layout = view.getLayout();
        Drawable drawable = view.getDrawable();
        int drawableRes = view.getDrawableRes();
        Drawable drawable2 = view.getDrawable2();
        int drawableRes2 = view.getDrawableRes2();
        CharSequence rightText = view.getRightText();
        int rightTextResId = view.getRightTextResId();
        setupTitleBar(hasBackBtn, titleRes, title, layout, drawable, drawableRes, drawable2, drawableRes2,
                rightText, rightTextResId, view.isFinish(), view.getTouchViewId());
    }


    @Override
    public void showPermissionRationale(int errorStringId, final String permissionStr) {

        // The platform reports false after a denial marked do not ask again, when only the
        // settings screen can grant the permission; the dialog is shown only then, and nothing
        // happens when a rationale is due.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionStr)) {

        } else {


            AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(errorStringId)
                    .setCancelable(false)
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens this app's system details page, addressed by a package URI
                            // built from getPackageName.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            // For storage and phone-state permissions the app is closed right
                            // after the settings screen is launched. Location calls
                            // onSettingsPermissionGranted, and other permissions just leave the
                            // settings page open.
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionStr) ||
                                    Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionStr)) {
                                exitApp();
                            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionStr)) {
                                onSettingsPermissionGranted();
                            }else if (Manifest.permission.READ_PHONE_STATE.equals(permissionStr)) {
                                exitApp();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel closes the app for storage and phone-state permissions and
                            // calls onLocationPermissionGranted for location; for the rest,
                            // dismissing the dialog is all that happens.
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionStr) ||
                                    Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionStr)) {
                                exitApp();
                            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionStr)) {
                                onLocationPermissionGranted();
                            }else if (Manifest.permission.READ_PHONE_STATE.equals(permissionStr)) {
                                exitApp();
                            }
                        }
                    }).create();
            mAlertDialog.show();
        }

    }

    /**
     * Asks the application to finish its activities, then System.exit(0) ends the whole process,
     * including any threads still running.
     */
    protected void exitApp() {
        MyApplication.getInstance().finishAllActivities();
        System.exit(0);
    }

    /**
     * Empty defaults: a granted permission has no effect unless a subclass overrides the matching
     * hook.
     */
    @Override
    protected void onLocationPermissionGranted() {
    }

    @Override
    protected void onStoragePermissionGranted() {
    }

    @Override
    protected void onCameraPermissionGranted() {
    }

    @Override
    protected void onCallPermissionGranted() {
    }

    @Override
    protected void onSmsPermissionGranted() {
    }

    @Override
    protected void onRecordPermissionGranted() {
    }

    @Override
    protected void onVideoPermissionGranted() {
    }

    @Override
    protected void onCalendarPermissionGranted() {
    }

    @Override
    protected void onSettingsPermissionGranted() {
    }

    @Override
    protected void onPhoneStatePermissionGranted() {
    }

    /**
     * @param titleResId
     * @param contentViewId
     * @param rightTextId
     * @param showSearchButton
     * @param searchText
     */
    @Override
    protected void setContentViewWithTitle(int titleResId, int contentViewId, int rightTextId, boolean showSearchButton, int searchText) {
        // Uses the plain layout without a title bar only when both ids are 0. Example: a title id
        // of 0 with a right-text id builds the bar without the back area and with a null title;
        // any nonzero title id shows the back area.
        if (titleResId == 0 && rightTextId == 0) {
            super.setContentView(contentViewId);
        } else {
            if(titleResId == 0){
                setupTitleBar(false, titleResId, null, contentViewId, null, 0, null, 0, null, rightTextId, showSearchButton, searchText);
            }else {
                setupTitleBar(true, titleResId, null, contentViewId, null, 0, null, 0, null, rightTextId, showSearchButton, searchText);
            }
        }
    }

    @Override
    protected void setContentViewWithBack(int titleResId, int contentViewId, boolean showSearchButton, int searchText){
        // With no title id the layout is set directly and the title-bar fields stay unassigned.
        // setRightText, setRightTextRes, setRightButton1Res and setBackVisible need them, while
        // setTitleText and setSearchVisible check for null.
        if (titleResId == 0) {
            super.setContentView(contentViewId);
        } else {
            setupTitleBar(true, titleResId, null, contentViewId, null, 0, null, 0, null, 0, showSearchButton, searchText);
        }
    }

    @Override
    protected void setTitleText(String title) {
        if (titleTextView != null)
            titleTextView.setText(title);
    }

    @Override
    protected void setRightTextRes(int resId) {
        // Ids of zero or below hide the label; like setRightText, this needs the title bar to
        // exist.
        if (resId <= 0) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(resId);
        }
    }

    @Override
    protected void setRightButton1Res(int resId) {
        if (resId <= 0) {
            rightButton1.setVisibility(View.GONE);
        } else {
            rightButton1.setVisibility(View.VISIBLE);
            rightButton1.setImageResource(resId);
        }
    }

    @Override
    public ImageView getRightButton1(){
        return rightButton1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature works only before any content view is set, so subclasses must set
        // their layout after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtil.log(logTag, getClass().getSimpleName() + " onCreate");
    }

    @Override
    protected void setBackVisible(boolean isVisible) {
        if (isVisible)
            titleBackLayout.setVisibility(View.VISIBLE);
        else
            titleBackLayout.setVisibility(View.GONE);
    }

    /**
     * 设置titlebar是否可见
     *
     * @param visible
     */
    @Override
    protected void setTitleBarVisible(boolean visible) {
        // Looks up ll_title_bar on every call rather than using a cached field, so it depends on
        // the title-bar layout being the current content.
        if (visible)
            findViewById(R.id.ll_title_bar).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ll_title_bar).setVisibility(View.GONE);
    }


    @Override
    protected void setTitleAlt(CharSequence rawTitle, int customView, boolean showSearchButton, int searchText) {
        CharSequence title = rawTitle;
            // A null title becomes "". Since the resource id passed is 0, setupTitleBar uses this
            // text. This variant hides the back area.
            if (title == null) {
                title = "";
            }
            setupTitleBar(false, 0, title, customView, null, 0, null, 0, null, 0, showSearchButton, searchText);
    }

    @Override
    protected void setTitleWithRightText(CharSequence rawTitle, int customView, CharSequence right, boolean showSearchButton, int searchText) {
        CharSequence title = rawTitle;
        if (title == null) {
            title = "";
        }
        CharSequence rightText = right;
        // Turning a null right text into "" hides the label, because setupTitleBar hides it when
        // the text is empty and the id is 0.
        if (rightText == null) {
            rightText = "";
        }
        setupTitleBar(true, 0, title, customView, null, 0, null, 0, rightText, 0, showSearchButton, searchText);
    }

    @Override
    protected void setTitleWithIcon(CharSequence rawTitle, int customView, Drawable right, boolean showSearchButton, int searchText) {
        CharSequence title = rawTitle;
            if (title == null) {
                title = "";
            }
            // The drawable goes to the first right button; the other setTitle variants leave both
            // right buttons hidden.
            setupTitleBar(true, 0, title, customView, right, 0, null, 0, null, 0, showSearchButton, searchText);
    }

    @Override
    protected void setTitleWithBack(CharSequence rawTitle, int customView, boolean showSearchButton, int searchText) {
        CharSequence title = rawTitle;
        if (title == null) {
            title = "";
        }
        setupTitleBar(true, 0, title, customView, null, 0, null, 0, null, 0, showSearchButton, searchText);
    }

    /**
     * The null check means calls made before setupTitleBar, or without a title bar, do nothing.
     */
    protected void setSearchVisible(boolean visible) {
        if (searchTextView != null) {
            if (visible)
                searchTextView.setVisibility(View.VISIBLE);
            else
                searchTextView.setVisibility(View.GONE);
        }
    }

    private void openSearchActivity() {

        // Plain explicit intent with no extras or flags, so SearchActivity opens on top of the
        // current task.
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, SearchActivity.class);
        startActivity(intent);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 2 is built here, the id that showThreadDialog sets; other ids go to the
        // superclass.
        switch (id) {
            case 2:
                return createThreadDialog(id);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.log(logTag, getClass().getSimpleName() + " onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.log(logTag, getClass().getSimpleName() + " onPause");

        // Closing the thread dialog also interrupts workThread if it is alive, so work started
        // through startThread is stopped when the screen is no longer in front.
        dismissThreadDialog();

        // Only live threads are interrupted; null and finished entries are skipped, and the list
        // is then cleared so they are not touched again.
        for (Thread t : runningThreads) {
            if (t != null && t.isAlive()) {
                t.interrupt();
            }
        }

        runningThreads.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.log(logTag, getClass().getSimpleName() + " onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();


        LogUtil.log(logTag, getClass().getSimpleName() + " onStop");
    }

    @Override
    protected void goBack() {
        // Because this routes through onBackPressed, a subclass that overrides back handling also
        // changes what the title-bar back area does.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {


        // Finishes without calling super.onBackPressed, so the platform's default back handling is
        // bypassed for every screen using this class.
        finish();
    }


    /**
     * 显示对话框
     */
    @Override
    public synchronized void showProgressDialog() {
        if (this == null || this.isFinishing()) {
            return;
        }



        // Built once and reused; its back key only closes it and, unlike the thread dialog,
        // interrupts nothing.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        dismissProgressDialog();
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * 消除对话框
     */

    @Override
    public void dismissProgressDialog() {
        // The dialog object is kept after dismissal, so the next showProgressDialog shows the same
        // instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * set content view
     */
    @Override
    public void setContentView(int layoutResID) {

        // immersive is inherited and set through setImmersive; it is read only here, so it must be
        // set before the layout is applied.
        if (immersive) {
            immersive = true;
            //设置状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatusBar(true);
            }
            // Tints the status bar with the theme color and light text in the themed case, or
            // white with dark text otherwise; with the literal comparison below, the themed case
            // is taken.
            com.velmetia.middleplugin.activity.StatusBarTint tintManager = new com.velmetia.middleplugin.activity.StatusBarTint(this);
            tintManager.setTintEnabled(true);
            if("nxjssc".equals("nxjssc") || "nxjssc".equals("wuhan")
                    || "nxjssc".equals("tjkjcg") || "nxjssc".equals("gjls")
                    || "nxjssc".equals("longyan") || "nxjssc".equals("yichun")) {
                tintManager.setTintColorRes(R.color.theme_color);
                com.velmetia.middleplugin.activity.StatusBarTint.setDarkStatusBarText(this, false);
                com.velmetia.middleplugin.activity.StatusBarTint.setDarkStatusBarText(this, false);
            }else {
                tintManager.setTintColorRes(R.color.white);
                com.velmetia.middleplugin.activity.StatusBarTint.setDarkStatusBarText(this, true);
                com.velmetia.middleplugin.activity.StatusBarTint.setDarkStatusBarText(this, true);
            }
        }
        super.setContentView(layoutResID);
        // Cutout adaptation runs after the layout is attached, and only on Android P or later when
        // immersive is set.
        if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) CutoutUtils.adapt(this);
    }


    @Override
    protected void onRightTextClick() {
    }

    @Override
    protected void onRightButton1Click() {
    }

    @Override
    protected void onRightButton2Click() {
    }

    /**
     * 显示线程对话框
     *
     * @param thread
     */
    @Override
    public synchronized void startThread(XThread thread) {
        // Stores request code 0 for every thread shown this way.
        showThreadDialog(0, thread);
    }

    /**
     * 记录当前界面人员使用到的线程
     *
     * @param thread
     */
    @Override
    public void trackThread(Thread thread) {
        // Duplicates are kept; onPause interrupts each entry that is still alive.
        runningThreads.add(thread);
    }

    @Override
    public boolean requestPermissionIfNeeded(Context context, String permission, int requestCode) {
        boolean flag = true;

        // Below Android M, permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // A missing READ_EXTERNAL_STORAGE is not requested and still returns true. Any
                // other missing permission is requested and returns false; the answer arrives
                // later in onRequestPermissionsResult under the same code.
                if (!permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    if (BaseActivity.this != null)
                        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    flag = false;
                }
            }

        }

        return flag;
    }


    /**
     * 消除对话框
     */
    @Override
    public synchronized void dismissThreadDialog() {
        try {
            // dialogId becomes -1 only when this block throws, and later calls then skip the
            // dialog step. Otherwise the dialog is closed and removed, so the next showDialog(2)
            // builds a fresh one, and threadDialog is cleared.
            if (dialogId != -1) {
                // Closed here too, as Robolectric's removeDialog only forgets the dialog.
                if (threadDialog != null) threadDialog.dismiss();
                this.removeDialog(dialogId);
                threadDialog = null;
            }
        } catch (Exception e) {
            dialogId = -1;
        }

        // The worker is interrupted and released only while alive; a thread that has already
        // finished stays referenced in workThread.
        if (workThread != null) {
            if (workThread.isAlive()) {
                workThread.interrupt();
                workThread = null;
            }
        }
    }

    @Override
    public void setImmersive(boolean immer) {
        // Takes effect at the next setContentView call, the only place immersive is read.
        immersive = immer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 1000 with RESULT_OK reopens the main screen unless the session user id
        // equals the app id; equals is called on getUserId's result, so it must not be null here.
        if (requestCode == 1000 && resultCode == RESULT_OK) {

            if (!UserSession.getUserId().equals(UserSession.getAppId())) {

                openMainActivity();
            }
        }


    }
}
