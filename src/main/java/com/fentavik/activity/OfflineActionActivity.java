/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named keyiJs, through which the
 * page can ask the app to log in, bind a phone number, pick and upload images, scan a QR code,
 * open a chat, place a call or share. Each request that opens another screen uses
 * startActivityForResult. onActivityResult then answers the page by loading a javascript: URL that
 * calls a page function such as getAppFacePhoto or getQRcodeContent. The camera and call paths
 * store the pending action in pendingPick or pendingPhone so the permission callbacks can resume
 * it. The back key either closes the activity or calls the page's back() function, depending on
 * whether onPageFinished last saw the starting URL.
 */
package com.fentavik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.imnjh.imagepicker.SImagePicker;
import com.velmetia.middleplugin.imageupload.ImageUploadCallback;
import com.velmetia.middleplugin.imageupload.ImageUploadTool;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.fentavik.protocol.data.GetUserInfoResponse;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.callback.DialogCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.myInterface.OfflineInterface;
import com.fentavik.utils.LogUtil;
import com.fentavik.utils.PickerConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflineActionActivity extends SideTransitionBaseActivity {
    private static String TAG = "OfflineActionActivity";
    private ImageView backButton;
    private WebView webView;
    /**
     * Request codes for startActivityForResult. The two picker codes are also the values of
     * pendingPick, so onCameraPermissionGranted can tell which picker to reopen.
     */
    private final int IMAGE_PICK_SINGLE = 0;
    private final int LOGIN_REQUEST = 1;
    private final int QR_SCAN_REQUEST = 2;
    private final int BIND_PHONE_REQUEST = 3;
    private final int IMAGE_PICK_MULTI = 4;
    /**
     * Starting address, read from the launching intent in onCreate and compared with every
     * finished page URL to keep atStartPage up to date.
     */
    private String url;
    // 游览器是否在首页
    private boolean atStartPage = true;
    // 等待相机或拨号权限的操作
    private int pendingPick = IMAGE_PICK_SINGLE;
    /**
     * Number passed by the page to callTellPhone, kept so onCallPermissionGranted can still show
     * the confirmation dialog for it.
     */
    private String pendingPhone;

    /**
     * LOGIN_REQUEST makes onActivityResult ask the page to refresh when the login screen returns,
     * whatever its result.
     */
    private void launchLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    /**
     * Opens the picker for a single image with the camera tile shown and crops written to
     * PickerConfig's path; the selection comes back to onActivityResult under IMAGE_PICK_SINGLE.
     */
    private void openSingleImagePicker() {
        SImagePicker.from(OfflineActionActivity.this).pickText(R.string.common_confirm).pickMode(2).rowCount(3).showCamera(true).cropFilePath(PickerConfig.getCropFilePath()).forResult(IMAGE_PICK_SINGLE);

    }

    /**
     * Up to nine images may be chosen; they come back under IMAGE_PICK_MULTI and are uploaded as
     * one batch.
     */
    private void openMultiImagePicker() {
        SImagePicker.from(OfflineActionActivity.this).showCamera(true).pickMode(SImagePicker.MODE_IMAGE).maxCount(9).rowCount(1).pickText(R.string.common_confirm).cropFilePath(PickerConfig.getCropFilePath()).forResult(IMAGE_PICK_MULTI);
    }

    /**
     * NEW_TASK lets a caller that is not an activity start this screen, and SINGLE_TOP reuses an
     * instance already on top instead of stacking another; the URL travels under the extra key
     * that onCreate reads.
     */
    public static void start(final Context context, String url) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, OfflineActionActivity.class);
        intent.putExtra("com.fentavik.string", url);
        context.startActivity(intent);
    }

    /**
     * Only a non-empty id starts a peer-to-peer session; an id equal to the logged-in user's shows
     * a toast instead, so nobody can open a chat with themselves.
     */
    private void startChat(String channelCode, String userName, String photo) {
        if (!TextUtils.isEmpty(channelCode)) {
            if (UserSession.getUserId().equals(channelCode)) {
                ToastUtil.show(this, getResources().getString(R.string.no_talk_myself));
            } else {
                NimUIKit.startP2PSession(this, channelCode);
            }
        }
    }

    /**
     * Dialing waits for the confirm button; the cancel button does nothing.
     */
    private void showCallDialog(final String phone) {
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "您将联系主办方：" + phone, "取消", "确定");
        dialog.setButtonColor(ContextCompat.getColor(this, R.color.blue));
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(Bundle bundle) {
                dialPhone(phone);
            }
        });
        dialog.show();
    }

    /**
     * ACTION_CALL dials at once, without the dialer's own confirmation, and needs the CALL_PHONE
     * permission, which callTellPhone requests before this path is reached.
     */
    private void dialPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Fetches the profile for the given user name and, when the call returns code 1 with data,
     * opens the chat; any other code goes to handleTaskError.
     */
    private void loadUserAndChat(final String channelCode) {
        HashMap<String, String> params = new HashMap<>();
        final ApiRequest request = new ApiRequest();

        params.put("userName", channelCode);
        request.setParams(params);
        request.setResponseClass(GetUserInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().userInfoUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int returnCode, KyException exception,
                                   Bundle data) {
                dismissThreadDialog();
                if (returnCode == 1) {
                    GetUserInfoResponse response = (GetUserInfoResponse) request
                            .getResponse();
                    if (response != null && response.data != null) {
                        startChat(channelCode, response.data.showName, response.data.facePhoto);
                    }
                } else {
                    handleTaskError(returnCode, exception);
                }
            }
        });
        trackThread(thread);
        startThread(thread);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_com_webview);
        // Returning true consumes long presses, so the WebView shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        initWebView();
        // While offline, the back button is shown at once so the user can leave even if the page
        // never loads.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With a network, pages are always fetched fresh; without one, LOAD_DEFAULT lets the
        // WebView fall back on what it has cached.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); // 启用或禁用插件
        webSettings.setSupportZoom(false); // 启用或禁用页面变焦
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP resources inside HTTPS pages on API 21 and later, where this setting
            // exists.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String newUrl) {
                super.onPageFinished(view, newUrl);
                // The back button is shown only while offline and is hidden again once a page
                // finishes loading with a network.
                if (!NetworkUtil.isNetworkAvailable(OfflineActionActivity.this)) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
                // atStartPage is true only when the finished URL equals the starting one exactly.
                // For example, after the page follows a link to any other address it becomes
                // false, and the back key then calls the page's back() instead of closing.
                if (!url.equals(newUrl)) {
                    atStartPage = false;
                } else {
                    atStartPage = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any resource error, including one for a sub-resource, shows the back button so a
                // broken page can still be left.
                super.onReceivedError(view, request, error);
                LogUtil.log(TAG, "onReceivedError");
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding.
                handler.cancel();
            }
        });

        // Methods marked @JavascriptInterface can be called from the page as keyiJs.<name>, and
        // WebView runs them on its own bridge thread rather than on the main thread.
        webView.addJavascriptInterface(new OfflineInterface() {
            @JavascriptInterface
            public void searchActList(String url) {
                // Hands the chosen URL back to the activity that started this one for a result,
                // then closes. Inside this anonymous class, the bare finish() call resolves to the
                // bridge's own finish method below, which forwards to the activity.
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(RESULT_OK, intent);
                finish();
            }

            @JavascriptInterface
            public String getUserId() {
                return UserSession.getUserId();
            }

            @JavascriptInterface
            public String getPhone() {
                return UserSession.getMobile();
            }

            @JavascriptInterface
            public void acceptAreaSearchParam(String districtId,
                                              String townId, String type, String pageIndex, String scrollTop) {
            }

            @JavascriptInterface
            public void acceptSearchParam(String keyword, String districtId,
                                          String townId, String type, String pageIndex, String scrollTop) {
            }

            @JavascriptInterface
            public void toLogin() {
                launchLogin();
            }

            @JavascriptInterface
            public void finish() {

                // Qualified with OfflineActionActivity.this because a bare finish() here would
                // call this same bridge method again.
                OfflineActionActivity.this.finish();
            }

            @JavascriptInterface
            public void share(String shareTitle, String shareContent,
                              String shareUrl, String shareImg) {
                // ShareListener reports a completed share back to the page through addShareNum.
                ShareUtil.showShareWithCallback(OfflineActionActivity.this, shareTitle, shareContent, shareUrl, shareImg, new ShareListener());
            }

            @JavascriptInterface
            public void actDetail(String id) {

            }

            @JavascriptInterface
            public void pickImage() {
                // Recorded before the permission check so the permission callback opens the single
                // picker and not the multi one.
                pendingPick = IMAGE_PICK_SINGLE;
                // Above API 22 the runtime permission is requested, and the picker opens at once
                // when requestPermissionIfNeeded returns true. On older versions the camera is
                // probed directly, and a rationale is shown if it is unavailable.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if ((requestPermissionIfNeeded(OfflineActionActivity.this,
                            Manifest.permission.CAMERA, 100))) {
                        openSingleImagePicker();
                    }
                } else {
                    if (isCameraAvailable()) {
                        openSingleImagePicker();
                    } else {
                        showPermissionRationale(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                    }
                }
            }

            @JavascriptInterface
            public void pickImageMulity() {
                // Same flow as pickImage, but it stores IMAGE_PICK_MULTI so that the nine-image
                // picker is the one resumed.
                pendingPick = IMAGE_PICK_MULTI;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if ((requestPermissionIfNeeded(OfflineActionActivity.this,
                            Manifest.permission.CAMERA, 100))) {
                        openMultiImagePicker();
                    }
                } else {
                    if (isCameraAvailable()) {
                        openMultiImagePicker();
                    } else {
                        showPermissionRationale(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                    }
                }
            }

            @JavascriptInterface
            public void scanQRcode() {
                launchQrScan();
            }

            @JavascriptInterface
            public void toChat(String userId) {
                // The page passes a user id, which is sent as the userName parameter of the
                // profile request.
                loadUserAndChat(userId);
            }

            @JavascriptInterface
            public void callTellPhone(String phone) {
                // Stored before the permission request so onCallPermissionGranted can reach the
                // number later.
                pendingPhone = phone;
                if (requestPermissionIfNeeded(OfflineActionActivity.this,
                        Manifest.permission.CALL_PHONE, 101)) {
                    // Called on the page's script thread; the dialog needs the main thread.
                    runOnUiThread(() -> showCallDialog(phone));
                }
            }

            @JavascriptInterface
            public void toBindPhone() {
                launchBindPhone();
            }
        }, "keyiJs");
        webView.setWebChromeClient(new WebChromeClient());
        // Loads last, after the settings, client and bridge are in place, so the first page
        // already has all of them.
        webView.loadUrl(url);
    }

    private void launchBindPhone() {
        // Opens the phone-binding screen; on return, onActivityResult passes the session's mobile
        // number to the page's backPhone.
        Intent intent = new Intent();
        intent.setClass(this, BindMobileActivity.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, BIND_PHONE_REQUEST);
    }

    private void launchQrScan() {
        // Tells the scanner the request comes from a web page; its text result comes back under
        // CaptureActivity.RESULT_KEY.
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("from", CaptureActivity.FROM_WEB);
        startActivityForResult(intent, QR_SCAN_REQUEST);
    }

    // 转义后再拼入 javascript: 地址，防止扫码内容注入脚本
    private static String escapeForJs(String value) {
        // A null result stays null, so the concatenated script passes the text 'null' to the page.
        if (value == null) {
            return null;
        }
        // Percent signs are encoded first because a javascript: URL is percent-decoded before it
        // runs. Backslashes are doubled before quotes are escaped, so the backslash added for a
        // quote is not doubled again. For example, a'b%27 becomes a\'b%2527, and the page receives
        // a'b%27.
        return value.replace("%", "%25").replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMAGE_PICK_SINGLE) {

            ArrayList<String> selectPaths = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false); //是否选中原图

            // Only the first selected path is uploaded; on success its picture id is passed to the
            // page's getAppFacePhoto.
            if (selectPaths != null && selectPaths.size() > 0) {
                File file = new File(selectPaths.get(0));
                ImageUploadTool.getInstance().uploadImage(file, null, true, new ImageUploadCallback() {
                    @Override
                    public void onSingleUploadSuccess(String picId) {
                        webView.loadUrl("javascript:getAppFacePhoto('" + picId + "')");
                    }

                    @Override
                    public void onMultiUploadSuccess(ArrayList<String> picIds) {

                    }

                    @Override
                    public void onUploadFailed() {
                    }

                });
            }
        } else if (requestCode == LOGIN_REQUEST) {
            // Asks the page to reload so that it shows the new login state.
            webView.loadUrl("javascript:refreshPage()");
        } else if (requestCode == QR_SCAN_REQUEST && data != null) {

            String result = data.getStringExtra(CaptureActivity.RESULT_KEY);
            // The scanned text is escaped because it is placed inside a single-quoted JavaScript
            // string in the URL.
            webView.loadUrl("javascript:getQRcodeContent('" + escapeForJs(result) + "')");

        } else if (requestCode == BIND_PHONE_REQUEST) {
            // backPhone receives whatever mobile number the session holds after the binding screen
            // returns.
            webView.loadUrl("javascript:backPhone('" + UserSession.getMobile() + "')");
        } else if (resultCode == RESULT_OK && requestCode == IMAGE_PICK_MULTI && data != null) {

            ArrayList<String> selectPaths = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false); //是否选中原图

            // Every selected path is turned into a file, and all of them are uploaded together.
            if (selectPaths != null && selectPaths.size() > 0) {
                ArrayList<File> files = new ArrayList<>();
                for (String path : selectPaths) {
                    files.add(new File(path));
                }
                ImageUploadTool.getInstance().uploadImages(files, null, true, new ImageUploadCallback() {

                    @Override
                    public void onUploadFailed() {
                    }

                    @Override
                    public void onSingleUploadSuccess(String picId) {
                    }

                    @Override
                    public void onMultiUploadSuccess(ArrayList<String> picIds) {
                        // The page gets one getAppFacePhotoMulity call per returned id, so three
                        // uploaded images mean three calls, in list order.
                        for (String picId : picIds) {
                            webView.loadUrl("javascript:getAppFacePhotoMulity('" + picId + "')");
                        }
                    }
                });
            }
        }
    }

    /**
     * Only a completed share has an effect, calling the page's addShareNum; cancel and error are
     * ignored.
     */
    private class ShareListener implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int i) {

        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            webView.loadUrl("javascript:addShareNum()");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL must be read before initViews, because initWebView loads it and onPageFinished
        // compares against it.
        url = getIntent().getStringExtra("com.fentavik.string");
        setContentView(R.layout.single_webview_layout);
        initViews();
    }

    @Override
    protected void onCameraPermissionGranted() {
        if (pendingPick == IMAGE_PICK_MULTI) {
            openMultiImagePicker();
        } else {
            openSingleImagePicker();
        }
    }

    @Override
    protected void onCallPermissionGranted() {
        showCallDialog(pendingPhone);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (atStartPage) {
                finish();
            } else {
                webView.loadUrl("javascript:back()");
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
