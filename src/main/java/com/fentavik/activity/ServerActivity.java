/*
 * Shows a web page in a WebView, taken from the launching intent or from ApiConfig. A
 * custom_channel parameter built from the session's user id, the app name and any channel name is
 * added to its address. The activity is handed to CustomWebChromeClient as its
 * FileChooserCallback; onShowFileChooser stores the page's callback and starts
 * checkPermissionsAndPick. Once storage and camera access are settled, SImagePicker opens, and
 * onActivityResult hands the first picked image back to the stored callback, or null when the pick
 * is cancelled. Downloads started by the page are handed to another app by URL.
 */
package com.fentavik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.imnjh.imagepicker.SImagePicker;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.utils.PathUtil;
import com.fentavik.web.CustomWebChromeClient;
import com.fentavik.web.WebAppInterface;

import java.io.File;
import java.util.ArrayList;

public class ServerActivity extends SideTransitionBaseActivity implements CustomWebChromeClient.FileChooserCallback {
    /**
     * Array callback from the page's file request; onShowFileChooser stores it and
     * onActivityResult answers it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    private String pageUrl;
    /**
     * Single-Uri callback, answered only below API 21 and only when set.
     */
    private ValueCallback<Uri> uploadCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Applies to pages that declare no charset of their own.
        webSettings.setDefaultTextEncodingName("gb2312");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许HTTPS请求中包含HTTP请求的图片等资源，脚本等主动内容不允许
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        // Page scripts reach WebAppInterface under the global name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Download requests with an empty URL are ignored. Others open in an outside app,
                // so no file is fetched inside this WebView.
                if (!TextUtils.isEmpty(url)) {
                    openExternalUrl(url);
                }
            }
        });
        webView.loadUrl(pageUrl);
    }

    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        // With no app to open the address, the download is dropped.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkPermissionsAndPick() {
        // Storage comes first, under request code 103. If it is not yet granted the flow stops
        // here and resumes from onStoragePermissionGranted.
        boolean grant = requestPermissionIfNeeded(ServerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
        if (!grant) {
            return;
        }
        // Above API 22 the camera needs a runtime grant (code 100, resumed by
        // onCameraPermissionGranted). On older versions isCameraAvailable decides, and a false
        // result shows the camera rationale instead of the picker.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean grantPermission = requestPermissionIfNeeded(ServerActivity.this,
                    Manifest.permission.CAMERA, 100);
            if (grantPermission) {
                openImagePicker();
            }
        } else {
            boolean giveUp = isCameraAvailable();
            if (giveUp) {
                openImagePicker();
            } else {
                showPermissionRationale(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
            }
        }
    }

    private void openImagePicker() {
        // Request code 1 is the case onActivityResult handles. The picker offers a camera entry
        // and writes crops under the image cache path.
        SImagePicker.from(ServerActivity.this).pickText(R.string.common_confirm)
                .pickMode(1)
                .showCamera(true).cropFilePath(PathUtil.getImageCachePath()).forResult(1);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uc,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this activity holds uc and will answer it, here
        // from onActivityResult.
        filePathCallback = uc;
        checkPermissionsAndPick();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result answers both callbacks with null, so the page's file input is released
        // and can ask again.
        if (resultCode != RESULT_OK) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            return;
        }
        switch (requestCode) {
            case 1:
                try {
                    ArrayList<String> strings = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
                    if (strings != null && strings.size() > 0) {
                        // Below API 21 the single-Uri callback is used; from 21 on, the array one.
                        if (Build.VERSION.SDK_INT < 21) {
                            if (uploadCallback != null) {
                                Uri uri = Uri.fromFile(new File(strings.get(0)));
                                uploadCallback.onReceiveValue(uri);
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (filePathCallback != null) {
                                Uri uri = Uri.fromFile(new File(strings.get(0)));
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelName;
        // channelName is the user id, a plus sign, the app name, the literal "app" and the channel
        // name if one is set. For example, user 42, app name Demo and channel store1 give
        // 42+Demoappstore1.
        if (!TextUtils.isEmpty(UserSession.getChannelName())) {
            channelName = UserSession.getUserId() + "+" + getResources().getString(R.string.app_name)
                    + "app" + UserSession.getChannelName();
        } else {
            channelName = UserSession.getUserId() + "+" + getResources().getString(R.string.app_name)
                    + "app";
        }
        // A caller's page ("com.fentavik.string") comes first, then customerServiceUrl.
        String serviceUrl = getIntent().getStringExtra("com.fentavik.string");
        if (TextUtils.isEmpty(serviceUrl)) {
            serviceUrl = ApiConfig.getInstance().customerServiceUrl;
        }
        if (!TextUtils.isEmpty(serviceUrl)) {
            // The channel is joined with & when the address already has a query and with ?
            // otherwise. So page?a=1 becomes page?a=1&custom_channel=..., and page becomes
            // page?custom_channel=...
            pageUrl = serviceUrl + (serviceUrl.contains("?") ? "&" : "?") + "custom_channel=" + channelName;
        } else {
            // Used when neither the intent nor ApiConfig supplies an address.
            pageUrl = "https://tb.53kf.com/code/client/CLIENT_ID/6?u_cust_id=999&device=android&custom_channel=" + channelName;
        }
        // This call is given the layout that holds R.id.wv, so the lookup below comes after it.
        setTitleWithBack(getString(R.string.service), R.layout.server_activity_layout, true, R.id.ll_touch_view);
        setTitleBarVisible(false);
        webView = (WebView) findViewById(R.id.wv);
        // Consuming every long press keeps the WebView's own long-press handling from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Must follow findViewById, since initWebView configures webView.
        initWebView();
    }

    /**
     * The storage and camera requests of checkPermissionsAndPick, granted: the chooser goes on.
     */
    @Override
    protected void onStoragePermissionGranted() {
        checkPermissionsAndPick();
    }

    @Override
    protected void onCameraPermissionGranted() {
        // Storage was already handled earlier in checkPermissionsAndPick, so the camera grant goes
        // straight to the picker.
        openImagePicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
