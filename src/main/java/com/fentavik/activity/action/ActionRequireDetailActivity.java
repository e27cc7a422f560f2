/*
 * Shows the detail page of a fair project, requirement or expert in a WebView, chosen by the
 * "type" extra (1, 2 or 3), with buttons to chat with the item's owner, enter a video dock and
 * share. onCreate reads the extras, sets the layout with a share icon and calls initViews, which
 * wires the buttons and starts the loader that matches type. Each loader runs an ApiRequest on a
 * tracked task thread. On success it stores the response data in its own field, sets the title
 * and, when a page URL is present, stores it in url and calls loadWebPage. startChat and share
 * read only the field that matches type, so they do nothing until that load has finished. The page
 * can call back through the "keyiJs" interface to open another project detail screen of this same
 * class.
 */
package com.fentavik.activity.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.multivideo.activity.MultiVideoDetailActivity;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.myInterface.ActionDetailH5Interface;
import com.fentavik.protocol.data.GetExpertDetailResponse;
import com.fentavik.protocol.data.GetProjectDetailResponse;
import com.fentavik.protocol.data.GetRequireDetailResponse;
import com.fentavik.utils.ClickUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.keyi.ActionEntity;

import java.util.HashMap;

public class ActionRequireDetailActivity extends SideTransitionBaseActivity {
    /**
     * This is the page address from the loaded detail. loadWebPage reads this field instead of
     * taking a parameter, so it must be set first.
     */
    private String url = "";
    private String fairId = "";
    private WebView webView;
    /**
     * This is the fair status from the extras, 1 when missing. Status 4 shows the talk button and,
     * for an expert with a meeting room, the dock button.
     */
    private int status;
    private TextView talkButton;
    private TextView enterButton;
    /**
     * This is the fair title from the extras. It is shown as the first title, sent on chat action
     * cards, and passed on to detail screens opened from the page.
     */
    private String actionTitle;
    /**
     * Only the field that matches type is ever filled, by its loader's success callback. Each
     * stays null until then, and startChat and share check for that.
     */
    private GetProjectDetailResponse.ProjectDetailInfo projectDetail;
    private GetRequireDetailResponse.RequireDetailInfo requireDetail;
    private GetExpertDetailResponse.ExpertInfor expertInfo;
    /**
     * This is the id of the item shown, 0 when the extra is missing. It is sent as "id", or as
     * "expertUserId" for experts, and as the chat card's info id.
     */
    private int infoId;
    /**
     * 1 selects the project loader and fields, 2 the requirement ones and 3 the expert ones. Any
     * other value loads nothing.
     */
    private int type;
    /**
     * This stays 0 unless an expert load sets it, and the enter button ignores taps while it is 0.
     */
    private int dockId = 0;

    /**
     * Builds a chat action card for the owner of the loaded item and opens a one-to-one session
     * with that owner. Example: with type 2 and requireDetail loaded, it takes its userId and its
     * name as the card title. If userId is empty, nothing happens. If userId equals the logged-in
     * user, a toast is shown instead of a session.
     */
    private void startChat() {
        String userId = "";
        String name = "";
        String title = "";
        switch (type) {
            case 1:
                if (projectDetail == null) {
                    return;
                }
                userId = projectDetail.userId;
                name = projectDetail.showName;
                title = projectDetail.name;
                break;
            case 2:
                if (requireDetail == null) {
                    return;
                }
                userId = requireDetail.userId;
                name = requireDetail.showName;
                title = requireDetail.name;
                break;
            case 3:
                if (expertInfo == null) {
                    return;
                }
                userId = expertInfo.userId;
                name = expertInfo.showName;
                title = expertInfo.shareTitle;
                break;
        }
        if (projectDetail == null && requireDetail == null && expertInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (UserSession.getUserId().equals(userId)) {
            // 不能和自己聊天
            ToastUtil.show(this, R.string.can_not_chat_whit_yourselft);
        } else {
            // infoId is turned into a string, e.g. 42 becomes "42", and fairId goes in otherid.
            // The channel "act", type code 49 and action type 0 are the same for every card sent
            // from this screen.
            ActionEntity info = new ActionEntity();
            info.channelcode = "act";
            info.fromuser = UserSession.getUserId();
            info.touser = userId;
            info.infoid = infoId + "";
            info.typecode = 49;
            info.otherid = fairId;
            info.actionType = 0;
            info.actionTitle = actionTitle;
            info.title = title;
            NimUIKit.startP2PSessionWithAction(ActionRequireDetailActivity.this, userId, info);
        }
    }

    /**
     * Shares the loaded item's share title, content, link and image through ShareUtil. Nothing
     * happens while the item for the current type is still null.
     */
    private void share() {
        if (type == 1 && projectDetail != null) {
            // Content longer than 100 characters is cut to its first 100 plus "...", so 130
            // characters become 103. Shorter or null content passes through unchanged.
            String shareContent = (projectDetail.shareContent != null && projectDetail.shareContent.length() > 100)
                    ? projectDetail.shareContent.substring(0, 100) + "..." : projectDetail.shareContent;
            String shareUrl = !TextUtils.isEmpty(projectDetail.shareUrl) ? projectDetail.shareUrl : "";
            // A doubled slash before "upload/" in the image path is collapsed to one. An empty or
            // null image or link is sent as an empty string.
            String shareImage = !TextUtils.isEmpty(projectDetail.shareImg) ? projectDetail.shareImg.replace("//upload/", "/upload/") : "";
            ShareUtil.share(this, projectDetail.shareTitle, shareContent, shareUrl, shareImage);
        } else if (type == 2 && requireDetail != null) {
            String shareContent = (requireDetail.shareContent != null && requireDetail.shareContent.length() > 100)
                    ? requireDetail.shareContent.substring(0, 100) + "..." : requireDetail.shareContent;
            String shareImage = !TextUtils.isEmpty(requireDetail.shareImg) ? requireDetail.shareImg.replace("//upload/", "/upload/") : "";
            String shareUrl = !TextUtils.isEmpty(requireDetail.shareUrl) ? requireDetail.shareUrl : "";
            ShareUtil.share(this, requireDetail.shareTitle, shareContent, shareUrl, shareImage);
        } else if (type == 3 && expertInfo != null) {
            String shareContent = (expertInfo.shareContent != null && expertInfo.shareContent.length() > 100)
                    ? expertInfo.shareContent.substring(0, 100) + "..." : expertInfo.shareContent;
            String shareImage = !TextUtils.isEmpty(expertInfo.shareImg) ? expertInfo.shareImg.replace("//upload/", "/upload/") : "";
            String shareUrl = !TextUtils.isEmpty(expertInfo.shareUrl) ? expertInfo.shareUrl : "";
            ShareUtil.share(this, expertInfo.shareTitle, shareContent, shareUrl, shareImage);
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(ActionRequireDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the multi-video screen for the given dock id only when a network is available.
     * Otherwise it shows a no-network toast and stays here.
     */
    private void openVideoDock(int id) {
        if (!NetworkUtil.isNetworkAvailable(ActionRequireDetailActivity.this)) {
            ToastUtil.show(ActionRequireDetailActivity.this, R.string.net_no_work);
        } else {
            Intent intent = new Intent();
            intent.setClass(ActionRequireDetailActivity.this, MultiVideoDetailActivity.class);
            intent.putExtra("com.fentavik.int", id);
            startActivity(intent);
        }
    }

    /**
     * This must run after the layout is set, since every view is looked up here. It wires the
     * buttons and then starts the loader for type, so the page stays blank until that request
     * returns.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_action_require_detail);
        // Returning true consumes every long press, so the WebView gets no default long-press
        // handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        talkButton = (TextView) findViewById(R.id.tv_action_require_detail_talk);
        enterButton = (TextView) findViewById(R.id.tv_enter_dock);
        // With the default status of 1 the talk button stays hidden; only status 4 shows it.
        if (status == 4) {
            talkButton.setVisibility(View.VISIBLE);
        } else {
            talkButton.setVisibility(View.GONE);
        }
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Guests are sent to the login screen instead of the chat, because startChat uses
                // the session's user id as the sender.
                if (UserSession.isLoggedIn()) {
                    startChat();
                } else {
                    // 调到登录页面
                    gotoLogin();
                }
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before an expert load with a meeting room has set dockId are ignored.
                if (dockId != 0) {
                    openVideoDock(dockId);
                }
            }
        });
        switch (type) {
            case 1:
                loadProjectDetail();
                break;
            case 2:
                loadRequireDetail();
                break;
            case 3:
                loadExpertDetail();
                break;
        }
    }

    /**
     * Requests the expert by fair id ("eId") and expert user id. On success it stores expertInfo,
     * uses showName as the title, loads its page and decides whether the dock button and its
     * divider line show.
     */
    private void loadExpertDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("eId", fairId + "");
        params.put("expertUserId", infoId + "");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().expertDetailUrl);
        request.setResponseClass(GetExpertDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int id, KyException e, Bundle args) {
                // The progress dialog is dismissed on every outcome. id 1 is treated as success,
                // and any other id goes to handleTaskError with the exception.
                dismissThreadDialog();
                if (id == 1) {
                    GetExpertDetailResponse response = (GetExpertDetailResponse) request.getResponse();
                    // A null response or null data is dropped silently, so the fair title stays
                    // and the page stays empty.
                    if (response != null) {
                        if (response.data != null) {
                            expertInfo = response.data;
                            if (!TextUtils.isEmpty(expertInfo.showName)) {
                                ActionRequireDetailActivity.this.setTitleText(expertInfo.showName);
                            }
                            if (!TextUtils.isEmpty(expertInfo.url)) {
                                url = expertInfo.url;
                                loadWebPage();
                            }
                            if ("nxjssc".equals("nxjssc")) {
                                // Example: status 4 with ismeetingroom 1 stores dockId and shows
                                // the line and enter button; any other pair hides both.
                                if (status == 4 && expertInfo.ismeetingroom == 1) {
                                    dockId = expertInfo.dockId;
                                    findViewById(R.id.line).setVisibility(View.VISIBLE);
                                    enterButton.setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.line).setVisibility(View.GONE);
                                    enterButton.setVisibility(View.GONE);
                                }
                            } else {
                                findViewById(R.id.line).setVisibility(View.GONE);
                                enterButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ActionRequireDetailActivity.this.handleTaskError(id, e);
                }
            }
        });
        ActionRequireDetailActivity.this.startThread(thread);
        ActionRequireDetailActivity.this.trackThread(thread);
    }

    /**
     * Follows the same flow as the expert load, but sends the item id as "id", uses the project
     * URL and takes the title from name. There is no dock handling.
     */
    private void loadProjectDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("eId", fairId + "");
        params.put("id", infoId + "");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().projectDetailUrl);
        request.setResponseClass(GetProjectDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int id, KyException e, Bundle args) {
                dismissThreadDialog();
                if (id == 1) {
                    GetProjectDetailResponse response = (GetProjectDetailResponse) request.getResponse();
                    if (response != null) {
                        if (response.data != null) {
                            projectDetail = response.data;
                            if (!TextUtils.isEmpty(projectDetail.name)) {
                                ActionRequireDetailActivity.this.setTitleText(projectDetail.name);
                            }
                            if (!TextUtils.isEmpty(projectDetail.url)) {
                                url = projectDetail.url;
                                loadWebPage();
                            }
                        }
                    }
                } else {
                    ActionRequireDetailActivity.this.handleTaskError(id, e);
                }
            }
        });
        ActionRequireDetailActivity.this.startThread(thread);
        ActionRequireDetailActivity.this.trackThread(thread);
    }

    /**
     * Follows the same flow as the project load, but uses the requirement URL and fills
     * requireDetail, the field that startChat and share read for type 2.
     */
    private void loadRequireDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("eId", fairId + "");
        params.put("id", infoId + "");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().requireDetailUrl);
        request.setResponseClass(GetRequireDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int id, KyException e, Bundle args) {
                dismissThreadDialog();
                if (id == 1) {
                    GetRequireDetailResponse response = (GetRequireDetailResponse) request.getResponse();
                    if (response != null) {
                        if (response.data != null) {
                            requireDetail = response.data;
                            if (!TextUtils.isEmpty(requireDetail.name)) {
                                ActionRequireDetailActivity.this.setTitleText(requireDetail.name);
                            }
                            if (!TextUtils.isEmpty(requireDetail.url)) {
                                url = requireDetail.url;
                                ActionRequireDetailActivity.this.loadWebPage();
                            }
                        }
                    }
                } else {
                    ActionRequireDetailActivity.this.handleTaskError(id, e);
                }
            }
        });
        ActionRequireDetailActivity.this.startThread(thread);
        ActionRequireDetailActivity.this.trackThread(thread);
    }

    /**
     * Called at most once per screen, from the success callback of the loader that initViews
     * started, after url has been set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebPage() {
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        // With a network, the page is fetched fresh and the cache is skipped. Offline, the default
        // mode allows cached copies that are still valid to be used.
        if (NetworkUtil.isNetworkAvailable(ActionRequireDetailActivity.this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        //是否可以扩大比例
        webSettings.setBuiltInZoomControls(true);
        //设置插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //允许js弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Mixed-content mode exists only from API 21 (Lollipop), which is why the version is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //加载http图片
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // 拒绝无效证书
            }

        });
        webView.setWebChromeClient(new WebChromeClient());

        // The page's scripts reach this object as window.keyiJs. exhProjectDetail opens a new
        // screen of this class as type 1, carrying this screen's fair title and status together
        // with the fairId and id from the page.
        webView.addJavascriptInterface(new ActionDetailH5Interface() {
            @Override
            @JavascriptInterface
            public void exhProjectDetail(String fairId, String id) {
                Intent intent = new Intent(ActionRequireDetailActivity.this, ActionRequireDetailActivity.class);
                intent.putExtra("com.fentavik.title", actionTitle);
                // Integer.parseInt throws NumberFormatException if the page passes an id that is
                // not a number, e.g. "12a".
                intent.putExtra("com.fentavik.int", Integer.parseInt(id));
                intent.putExtra("com.fentavik.fairId", fairId);
                intent.putExtra("com.fentavik.status", status);
                intent.putExtra("type", 1);
                ActionRequireDetailActivity.this.startActivity(intent);
            }

        }, "keyiJs");
    }

    /**
     * Handles the right title button, which gets the share icon in onCreate. After the base
     * handling and the fast-click check, it shares the loaded item.
     */
    @Override
    protected void onRightButton1Click() {
        super.onRightButton1Click();
        if (ClickUtil.isFastClick()) {
            return;
        }
        share();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            fairId = getIntent().getStringExtra("com.fentavik.fairId");
            // infoId falls back to 0 when missing, and that 0 would then be sent as the item id.
            infoId = getIntent().getIntExtra("com.fentavik.int", 0);
            // When missing, status and type both default to 1, so a launch with only a fair id and
            // item id loads a project with the talk button hidden.
            status = extra.getInt("com.fentavik.status", 1);
            actionTitle = extra.getString("com.fentavik.title");
            type = extra.getInt("type", 1);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.share);
            // The layout must be in place before initViews looks up the views.
            setTitleWithIcon(actionTitle, R.layout.action_require_detail_activity, rightDrawable, false, 0);
            initViews();
        } else {
            // No extras means there is no item to load, so the screen closes.
            finish();
        }
    }
}
