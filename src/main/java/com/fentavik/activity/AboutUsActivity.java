/*
 * Shows an about-us screen. On creation it sets the layout, wires the views and fetches the about
 * text in a background task, which fills the content view when a non-empty text arrives. Tapping
 * the version row builds a version check whose callback stores the result in newVersion.
 * handleNewVersion then compares it with the installed version code and either shows a toast,
 * shows a cancellable update dialog, or shows a non-cancellable one whose cancel exits the app.
 * Both dialogs confirm through openDownloadPage, which reads the same newVersion field, so that
 * field must be set before either dialog appears.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.activity.StatusBarHelper;
import com.velmetia.middleplugin.utils.StatusBarUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.middleplugin.utils.VersionUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.DialogCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.protocol.data.AboutUsResponse;
import com.fentavik.protocol.data.NewVersionResponse;
import com.fentavik.utils.ClickUtil;

import java.util.HashMap;

public class AboutUsActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private String tag = AboutUsActivity.class.getSimpleName();

    private LinearLayout versionUpdateLayout;
    private TextView aboutUsContent, versionText, agreementText;
    /**
     * Written by the version-check callback and read by handleNewVersion, both dialogs and
     * openDownloadPage; it stays null until a check returns data.
     */
    private NewVersionResponse.NewVersion newVersion;

    /**
     * Optional update: the dialog shows the update text from the server, cancel does nothing, and
     * confirm hands off to openDownloadPage.
     */
    private void showUpdateDialog() {
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setTitle(getString(R.string.version_update));
        cd.setContent(newVersion.updateContent);
        cd.setConfirmText(getString(R.string.update));
        cd.setCancelText(getString(R.string.common_cancel));
        cd.setCallback(new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(Bundle result) {
                openDownloadPage();
            }

        });
        cd.show();

    }

    /**
     * Opens the download URL with an ACTION_VIEW intent so the system picks a handler, then closes
     * this screen. If startActivity throws, for example when nothing can handle the URL, the
     * exception is printed, finish is skipped and the screen stays open.
     */
    private void openDownloadPage() {
        try {
            Intent intent = new Intent();
            // 指定intent的动作：显示
            intent.setAction("android.intent.action.VIEW");
            // 指定一个url
            Uri contentUrl = Uri.parse(newVersion.downloadUrl);
            // 指定intent的数据
            intent.setData(contentUrl);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout titleBar;

    private LinearLayout titleBackLayout;

    /**
     * Looks up the views, sets the version label and builds the agreement text with two tappable
     * ranges, so the layout must already be set when this runs.
     */
    private void initViews() {
        versionUpdateLayout = (LinearLayout) findViewById(R.id.ll_version_update);

        aboutUsContent = (TextView) findViewById(R.id.tv_about_us_content);
        versionText = (TextView) findViewById(R.id.tv_about_us_version);

        if ("nxjssc".equals("tjkjcg")) {
            versionUpdateLayout.setVisibility(View.GONE);
            titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            titleBar.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0);

            titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
            titleBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }

            });
        } else {
            versionUpdateLayout.setVisibility(View.VISIBLE);
        }
        // Clicks on the row go to this activity's onClick, which starts the version check.
        versionUpdateLayout.setOnClickListener(this);

        versionText.setText("版本号：v " + VersionUtil.getVersionName());

        agreementText = (TextView) findViewById(R.id.tv_agreement);
        String contentStr = getResources().getString(R.string.about_our_agreement_content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(contentStr);

        // The first link starts at the first 《 and covers six characters, so the agreement string
        // must put that title, brackets included, at exactly that length; for example, a 《 at
        // index 10 gives a span from 10 to 16, end exclusive.
        int startIndex = contentStr.indexOf("《");
        int endIndex = startIndex + 6;
        ClickableSpan CWholeLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Taps that ClickUtil.isFastClick reports as fast are ignored, so no page opens
                // for them.
                if(!ClickUtil.isFastClick()){
                    openWebPage("https://www.portal.example/weixin/act/serviceagree.aspx", getResources().getString(R.string.protocol_member));
                }
            }

            // Draws the linked range in the theme color and drops the default link underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }

        };
        builder.setSpan(CWholeLink, startIndex, endIndex, 0);

        // The second link starts at the last 《 and covers eight characters; for example, a 《 at
        // index 30 gives a span from 30 to 38.
        int secondStartIndex = contentStr.lastIndexOf("《");
        int secondEndIndex = secondStartIndex + 8;
        ClickableSpan secondCWholeLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(!ClickUtil.isFastClick()){
                    openWebPage("https://www.portal.example/app/privacy/detail.aspx","隐私保护声明");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }

        };
        builder.setSpan(secondCWholeLink, secondStartIndex, secondEndIndex, 0);

        // Without LinkMovementMethod the ClickableSpans would only be colored and would not react
        // to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // This is the color the link shows while it is being pressed.
        agreementText.setHighlightColor(getResources().getColor(
                R.color.theme_color));
        // Setting the text as SPANNABLE keeps the spans attached to the displayed text.
        agreementText.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void openWebPage(String url, String title) {

        // Without a network only a toast is shown. WebViewActivity gets the URL under the key
        // "com.fentavik.string".
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.exception_net_error));
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("com.fentavik.string", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    private void setAboutUsContent(String content) {
        aboutUsContent.setText(content);
    }

    /**
     * Sends an empty parameter map. The parsed AboutUsResponse is read back from the same request
     * object inside the callback, which is why request is final.
     */
    private void loadAboutUs() {

        HashMap<String, String> params = new HashMap<String, String>();

        final ApiRequest request = new ApiRequest();
        request.setResponseClass(AboutUsResponse.class);
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().aboutUsUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int taskType, KyException exception,
                                   Bundle taskParams) {
                // The waiting dialog is dismissed on both success and error.
                dismissThreadDialog();
                // Only taskType 1 counts as success; every other value is passed to handleTaskError.
                if (taskType == 1) {
                    AboutUsResponse response = (AboutUsResponse) request.getResponse();

                    // A missing response, missing data or empty text leaves the content view as it
                    // was.
                    if (response != null && response.data != null
                            && !TextUtils.isEmpty(response.data.about)) {
                        setAboutUsContent(response.data.about);
                    }
                } else {
                    handleTaskError(taskType, exception);
                }
            }
        });
        trackThread(thread);
        startThread(thread);
    }

    /**
     * Builds the version request. On success, its callback copies the response data into
     * newVersion and calls handleNewVersion, and any other task result goes to handleTaskError.
     */
    private void checkNewVersion() {
        final HashMap<String, String> params = new HashMap<String, String>();

        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().newVersionUrl);
        request.setParams(params);
        request.setResponseClass(NewVersionResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int taskType, KyException exception,
                                   Bundle taskParams) {
                if (taskType == 1) {
                    NewVersionResponse response = (NewVersionResponse) request
                            .getResponse();

                    // Only a response that carries data replaces newVersion; otherwise the earlier
                    // value is kept.
                    if (response != null && response.data != null) {
                        newVersion = response.data;
                        handleNewVersion();
                    }
                } else {
                    handleTaskError(taskType, exception);
                }

            }

        });
        trackThread(thread);
    }

    /**
     * Uses the installed version code to choose. If it is equal to or higher than the server's
     * code, a newest-version toast appears; if lower, strongUp chooses: 0 gives the optional
     * dialog, 1 the forced one, and any other value the toast. For example, installed 12, server
     * 15 and strongUp 1 give the forced dialog.
     */
    private void handleNewVersion() {
        if (newVersion != null) {
            if (VersionUtil.getVersionCode() >= newVersion.versionCode) {
                ToastUtil.show(this, getString(R.string.now_is_the_newest));
            } else if (newVersion.strongUp == 0) {
                showUpdateDialog();
            } else if (newVersion.strongUp == 1) {
                showForceUpdateDialog();
            } else {
                ToastUtil.show(this, getString(R.string.now_is_the_newest));
            }
        }
    }

    /**
     * Forced update: setCancelable(false) keeps the back key from dismissing it, so the user
     * either goes to the download page or cancels, and cancel calls exitApp. Unlike the optional
     * dialog, its content is a fixed string resource, not server text.
     */
    private void showForceUpdateDialog() {
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setCancelable(false);
        cd.setTitle(getString(R.string.version_update));
        cd.setContent(getString(R.string.version_tip));
        cd.setConfirmText(getString(R.string.update));
        cd.setCancelText(getString(R.string.common_cancel));
        cd.setCallback(new DialogCallback() {
            @Override
            public void onCancel() {
                exitApp();
            }

            @Override
            public void onConfirm(Bundle result) {
                openDownloadPage();
            }

        });
        cd.show();

    }

    @Override
    public void onClick(View v) {

        // The version row is the only view handled here; all other ids are ignored.
        switch (v.getId()) {
            case R.id.ll_version_update:
                checkNewVersion();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("nxjssc".equals("tjkjcg")) {
            setImmersive(false);
            Window window = getWindow();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(0);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    //注意不是给ContentView添加fitsSystemWindows,而是给它的子View添加
                    ViewCompat.setFitsSystemWindows(mChildView, false);
                }
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                new StatusBarHelper(this);
                StatusBarHelper.setDarkStatusBarText(this, false);
                StatusBarHelper.setStatusBarTranslucent(this, false);

                ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    if (mChildView.getLayoutParams() != null && mChildView.getLayoutParams().height == StatusBarUtil.getStatusBarHeight()) {
                        //移除StatusBarHeightView
                        mContentView.removeView(mChildView);
                        mChildView = mContentView.getChildAt(0);
                    }
                }
                if (mChildView != null) {
                    //注意不是给ContentView添加fitsSystemWindows,而是给它的子View添加
                    ViewCompat.setFitsSystemWindows(mChildView, false);
                }
            }
            setContentView(R.layout.about_us_activity);
        } else {
            // The layout is passed to setTitleWithBack together with the title instead of being
            // set through setContentView.
            setTitleWithBack(getString(R.string.about_ours),
                    R.layout.about_us_activity, false, 0);
        }
        // Must run after the layout is set, because initViews looks up its views with
        // findViewById.
        initViews();
        // Runs after initViews because its callback writes into aboutUsContent, which initViews
        // looks up.
        loadAboutUs();//获取关于我们
    }
}
