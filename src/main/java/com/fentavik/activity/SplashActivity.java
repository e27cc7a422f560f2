/*
 * Runs the app's launch screen: it sets up a transparent or tinted status bar, collects missing
 * runtime permissions for users without a token, and either forwards a notification payload
 * straight to a message screen or continues the startup chain. That chain is gated first by the
 * privacy-policy dialog, then by the permission check, then reaches startUp, which configures push
 * notifications, fetches the place list for caching and asks the server for the newest version.
 * The version reply leads to an optional update dialog, a forced one, or finishSplashDelayed,
 * which after one second goes through splashHandler to the guide or main screen. The
 * versionChecked field ties these steps together: delayed navigation is scheduled only after the
 * version request has finished.
 */
package com.fentavik.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.velmetia.middleplugin.activity.StatusBarTintHelper;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;
import com.velmetia.middleplugin.utils.AppVersionUtil;
import com.velmetia.middleplugin.utils.ScreenUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.DialogCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.dialog.ProtocolDialog;
import com.fentavik.protocol.data.GetAllPlaceResponse;
import com.fentavik.protocol.data.NewVersionResponse;
import com.fentavik.utils.LogUtil;
import com.fentavik.utils.PlaceCacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {

    private final String tag = SplashActivity.class.getSimpleName();

    /**
     * Read from AppPrefs.hasOpened in startUp; false sends navigateNext to GuidePageActivity, true
     * to MainActivity.
     */
    private boolean isGuideDone = false;
    /**
     * Holds AppPrefs.hasPermission(); when false, startUp runs only after checkPermissions returns
     * true or the permission result arrives.
     */
    private boolean isSessionValid = false;
    /**
     * Set true at the start of checkVersion's callback; until then finishSplashDelayed does
     * nothing, so the early calls from onCreate schedule no navigation.
     */
    private boolean versionChecked = false;

    /**
     * Server's version info, set only when the version response carries data; read by
     * handleVersion, both update dialogs and openDownloadUrl.
     */
    private NewVersionResponse.NewVersion newVersion;

    public String[] permissionsToRequest;
    /**
     * Filled in onCreate only when no token is stored, so it stays empty for logged-in users.
     */
    ArrayList<String> missingPermissions = new ArrayList<>();
    boolean pendingFlagA = false;
    boolean pendingFlagB = false;
    boolean pendingFlagC = false;

    //是否同意隐私协议
    private boolean isPolicyAccepted = false;

    private ProtocolDialog protocolDialog;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The compared literals differ, so this test is false and the array holds only
        // READ_PHONE_STATE.
        if("nxjssc".equals("ketao") || "nxjssc".equals("keyi")){
            permissionsToRequest = new String[2];
            permissionsToRequest[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissionsToRequest[1] = Manifest.permission.READ_PHONE_STATE;
        }else{
            permissionsToRequest = new String[1];
            permissionsToRequest[0] = Manifest.permission.READ_PHONE_STATE;
        }
        setImmersive(false);
        Window window = getWindow();

        /************************************ begin 全局沉浸式状态栏配置 *******************************/
        // 设置布局内容使用整个窗口，预留空间放置状态栏与导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // From API 28 the window draws its own bar background in a transparent color; API 21
            // to 27 use the translucent status flag instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // This runs before setContentView, so the content view may have no child yet, hence
            // the null check.
            View mChildView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (mChildView != null) {
            	//解决系统与app重叠部分
                ViewCompat.setFitsSystemWindows(mChildView, false);
            }
        }else {
            // Below API 21 the status bar is made translucent and tinted through
            // StatusBarTintHelper.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            new StatusBarTintHelper(this);
            StatusBarTintHelper.setStatusBarTintEnabled(this, true);
            StatusBarTintHelper.setNavigationBarTintEnabled(this, true);
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            View mChildView = rootView.getChildAt(0);
            if (mChildView != null) {
                // A first child exactly as tall as the status bar is treated as a placeholder bar
                // view and removed, so the check that follows applies to the real layout.
                if (mChildView.getLayoutParams() != null
                        && mChildView.getLayoutParams().height == ScreenUtil.getStatusBarHeight()) {
                    //移除假的 View statusBarView

                    rootView.removeView(mChildView);
                }
            }
            if (rootView.getChildAt(0) != null) {
                //解决系统与app重叠部分

                ViewCompat.setFitsSystemWindows(rootView.getChildAt(0), false);
            }
        }
        /************************************ end 全局沉浸式状态栏配置 *******************************/

        setContentView(R.layout.splash_activity);
        //如果第一次登录和在登陆情况下点击关闭软件，则弹出权限窗口
        if (TextUtils.isEmpty(UserSession.getToken())) {

            // Only on API 23 exactly, the write-settings screen opens when the app lacks that
            // right; its result comes back to onActivityResult with request code 0.
            if (Build.VERSION.SDK_INT==23)  {
                if (!Settings.System.canWrite(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + this.getPackageName()));
                    this.startActivityForResult(intent, 0);
                }
            }

            // Collects each listed permission not yet granted; checkPermissions later requests
            // exactly these.
            for(int i = 0; i < permissionsToRequest.length; i++){
                if(ContextCompat.checkSelfPermission(this,permissionsToRequest[i])!= PackageManager.PERMISSION_GRANTED)
                {
                    missingPermissions.add(permissionsToRequest[i]);
                }
            }
        }else{
            Intent launchIntent = getIntent();
            if(launchIntent!=null){
                // A notification launch carries a list under this key; only its first element is
                // forwarded, wrapped in a new intent under the same key, and the return skips the
                // policy dialog and the whole startup chain.
                ArrayList contents = (ArrayList) launchIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if(contents!=null && contents.size() > 0){
                    Intent intent = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) contents.get(0));
                    startFromIntent(intent);
                    return;
                }else{
                    // Called before the version check, while versionChecked is still false, so
                    // nothing is scheduled here; navigation comes later from checkVersion's
                    // callback.
                    finishSplashDelayed();
                }
            }else{
                finishSplashDelayed();
            }
        }

        // Policy acceptance gates everything below; if it is missing, the dialog's onAgree resumes
        // the same permission-then-startUp branch.
        isSessionValid = AppPrefs.hasPermission();
        isPolicyAccepted = AppPrefs.hasAgreedProtocol();
        if (!isPolicyAccepted) {
            showPrivacyDialog();
        } else{
            if (!isSessionValid) {
                if (checkPermissions()) {
                    startUp();
                }
            }else{
                startUp();
            }
        }
    }

    /**
     * 显示隐私弹框
     */
    private void showPrivacyDialog(){
        // The dialog is built once and reused; it cannot be cancelled, so the user must agree
        // before startup continues.
        if (protocolDialog == null) {
            protocolDialog = new ProtocolDialog(this, "个人信息保护政策", getString(R.string.protocol_content), getString(R.string.agree));
            protocolDialog.setCancelable(false);
            protocolDialog.setOnProtocolListener(new ProtocolDialog.OnProtocolListener() {
                /**
                 * 同意协议
                 */
                @Override
                public void onAgree() {
                    //是否同意协议
                    AppPrefs.saveAgreeProtocol(true);
                    if(!isSessionValid){
                        if(checkPermissions()){

                            startUp();
                        }
                    }else{

                        startUp();
                    }
                }

                /**
                 * "用户注册和服务协议"
                 */
                @Override
                public void onServiceAgreementClick() {
                    // Opens the service agreement in WebViewActivity, or only shows a network
                    // error toast when offline.
                    openWebPage("https://www.portal.example/weixin/act/serviceagree.aspx", getResources().getString(R.string.protocol_member));
                }

                /**
                 * "隐私保护政策"
                 */
                @Override
                public void onPrivacyPolicyClick() {
                    openWebPage("https://www.portal.example/app/privacy/detail.aspx", "隐私保护声明");
                }
            });
        }
        protocolDialog.show();
    }

    /**
     * 来自通知栏的实例
     * @param intent
     */
    private void startFromIntent(Intent intent) {
        // All four comparisons are between different literals, so the notification always opens
        // MessageActivity.
        if("keyi".equals("nxjssc") || "wuhan".equals("nxjssc") || "nxjssc".equals("gjls") || "nxjssc".equals("yichun")){
            MainActivity.start(this, intent);
        }else{
            MessageActivity.start(this, intent);
        }
        // Finishing removes the splash so back navigation does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush lifecycle hook, paired with the call in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void finishSplashDelayed() {
        if (versionChecked) {
            // Waits one second, then sends an empty message to splashHandler, which navigates;
            // every path out of the version check ends here except the update dialogs, whose skip
            // button also returns here.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    splashHandler.obtainMessage().sendToTarget();
                }
            }, 1000);
        }
    }

    /**
     * 跳转到下一个界面
     */
    private void navigateNext() {
        if (isGuideDone) {
            startActivityAndFinish(MainActivity.class);
        } else {
            startActivityAndFinish(GuidePageActivity.class);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there; any
     * message, whatever its content, triggers navigateNext.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.log(tag, "getNewVersion = 100");
            navigateNext();
        }
    };

    private void showUpdateDialog() {
        ConfirmDialog builder = new ConfirmDialog(this);
        builder.setTitle(getString(R.string.version_update));
        builder.setContent(newVersion.updateContent);
        builder.setConfirmText(getString(R.string.update));
        builder.setCancelText(getString(R.string.skip));
        builder.setCallback(new DialogCallback() {

            @Override
            public void onCancel() {
                // Storing the skipped code makes handleVersion pass over this same version on
                // later launches.
                AppPrefs.saveVersionCode(newVersion.versionCode);
                finishSplashDelayed();
            }

            @Override
            public void onConfirm(Bundle bundle) {
                openDownloadUrl();
            }
        });
        builder.show();
    }

    private void openDownloadUrl() {
        // If the URL cannot be opened, the exception is only printed and the splash stays without
        // navigating; on success the splash finishes and the user leaves for the download page.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(newVersion.downloadUrl);
            intent.setData(content_url);
            startActivity(intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPlaces(){
        // Empty parameter map; the place list request sends no arguments.
        HashMap<String, String> params = new HashMap<String, String>();

        final ApiRequest request = new ApiRequest();
        request.setResponseClass(GetAllPlaceResponse.class);
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().getAllPlaceUrl);
        Thread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int resultCode, KyException e, Bundle bundle) {
                // Result code 1 means success; only a non-empty list overwrites the cache, so a
                // failed or empty reply keeps the places cached earlier.
                if (1 == resultCode) {
                    GetAllPlaceResponse responseValue = (GetAllPlaceResponse) request.getResponse();
                    if(responseValue!=null && responseValue.data!=null && responseValue.data.size() > 0){
                        PlaceCacheUtil.savePlaces(responseValue.data);
                    }
                }
            }
        });
        trackThread(thread);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode){
            // Request code 1 matches requestPermissions in checkPermissions; startup continues
            // whether or not any permission was granted.
            case 1:
                startUp();
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startUp() {

        // The guide flag is read before the async requests begin, so navigateNext later sees it
        // already set.
        isGuideDone = AppPrefs.hasOpened();

        //全局默认配置
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        // Tapped notifications clear themselves, and the same builder serves as the default and
        // under id 1.
        builder.notificationFlags =  Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        JPushInterface.setPushNotificationBuilder(1, builder);

        // Place loading runs alongside the version check; navigation waits only on checkVersion.
        loadPlaces();

        checkVersion();
    }

    private void checkVersion() {

        HashMap<String, String> params = new HashMap<String, String>();

        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().newVersionUrl);
        request.setParams(params);
        request.setResponseClass(NewVersionResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int resultCode, KyException e, Bundle bundle) {
                // Set before any branch so that every finishSplashDelayed call below actually
                // schedules navigation.
                versionChecked = true;
                dismissThreadDialog();

                if (1 == resultCode) {
                    NewVersionResponse responseValue = (NewVersionResponse) request.getResponse();
                    if (responseValue!=null && responseValue.data!=null)
                    {
                        newVersion = responseValue.data;
                        handleVersion();
                    }else
                    {
                        finishSplashDelayed();
                    }
                } else {
                    finishSplashDelayed();
                    // On failure navigation is still scheduled, and the error is handed to
                    // handleTaskError.
                    handleTaskError(resultCode, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    /**
     * Decides the update path in order. Example: installed code 5, server code 7; a stored skipped
     * code of 7 continues silently, otherwise strongUp 0 shows the skippable dialog, 1 the forced
     * one, and any other value continues. An installed code of 7 or more always continues.
     */
    private void handleVersion(){
        if (newVersion == null)
        {
            finishSplashDelayed();
            return;
        }

        if(AppVersionUtil.getVersionCode() >= newVersion.versionCode){
            finishSplashDelayed();
            return;
        }

        if (newVersion.versionCode == AppPrefs.getVersionCode()) {
            finishSplashDelayed();
            return;
        }

        if(newVersion.strongUp == 0){
            showUpdateDialog();
        }else if(newVersion.strongUp==1){
            showForceUpdateDialog();
        }else{
            finishSplashDelayed();
        }
    }

    /**
     * 显示强制更新信息
     */
    private void showForceUpdateDialog() {

        ConfirmDialog builder = new ConfirmDialog(this);
        // Not cancellable, so the only ways out are downloading or leaving the app through
        // exitApp.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.version_update));
        builder.setContent(getString(R.string.version_tip));
        builder.setConfirmText(getString(R.string.update));
        builder.setCancelText(getString(R.string.common_cancel));
        builder.setCallback(new DialogCallback() {

            @Override
            public void onCancel() {
                exitApp();
            }

            @Override
            public void onConfirm(Bundle bundle) {
                openDownloadUrl();
            }
        });
        builder.show();
    }

    /**
     * Returns false only on API 23 and above with permissions still missing; startUp
     * then waits for onRequestPermissionsResult. missingPermissions is filled only when there is
     * no token, so logged-in users always get true.
     */
    public boolean checkPermissions() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        //判断当前系统版本是否是Android 6.0 以上
        if (currentapiVersion < Build.VERSION_CODES.M) {
            return true;
        } else if (!missingPermissions.isEmpty()) {
            //请求权限
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(
                    new String[missingPermissions.size()]), 1);
            return false;
        } else {

            return true;
        }
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT>=23) {
                if (Settings.System.canWrite(this)) {
                }
            }
        }
    }

    /**
     * Used by navigateNext; the splash finishes after launching the target so it leaves the back
     * stack.
     */
    private void startActivityAndFinish(final Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        finish();
    }

    /**
     * 打开网页
     * @param url
     * @param title
     */
    private void openWebPage(String url, String title) {

        // When offline, only a toast is shown and no page opens.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.exception_net_error));
        } else {

            Intent webPage = new Intent(this, WebViewActivity.class);

            // The URL and title travel to WebViewActivity as extras under these keys.
            webPage.putExtra("com.fentavik.string", url);
            webPage.putExtra("title", title);
            startActivity(webPage);
        }
    }

}
