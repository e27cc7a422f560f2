/*
 * Shows the detail page of one item in a WebView and offers chat, comment, share, collect and
 * praise actions around it. The item is a device, technology or service entry chosen by the
 * tecType extra. onCreate reads the item id and type; initViews configures the WebView, builds the
 * detail URL with getUrlByChannel, loads it and then fetches the item record through
 * requestTechInfo. That record, kept in techInfo, gates most actions: chat, the action menu and
 * collect do nothing until it arrives, and finish leaves out the collect flag. Collect and praise
 * change techInfo's flags locally and post to the server in background tasks, and a successful
 * comment reloads part of the page.
 */
package com.fentavik.activity.hall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.dialog.ActionPopupMenu;
import com.fentavik.myInterface.TecDetailH5Interface;
import com.fentavik.protocol.data.UserTechComInfoResponse;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.LogUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.keyi.ActionEntity;

import java.util.HashMap;

public class TecDetailActivity extends SideTransitionBaseActivity implements
        View.OnClickListener {
    private WebView webView;
    private Button chatButton;
    private Button commentButton;
    /**
     * Placeholder labels for the action menu. onCreate replaces them with the tec_option string
     * array before the menu can be built, and its entries are matched to share, collect and praise
     * by positions 0, 1 and 2.
     */
    private String[] menuItems = new String[3];
    /**
     * Null until requestTechInfo succeeds. The menu edits its isCollect and isZan flags in place,
     * and finish reads isCollect back.
     */
    private UserTechComInfoResponse.UserTechComInfo techInfo;
    /**
     * Built once, on the first menu tap after techInfo has loaded, then reused with its icons
     * refreshed on each later tap.
     */
    private ActionPopupMenu actionMenu;
    private String techId = "";
    private String techType = "";
    /**
     * Both URLs start empty and are filled by getUrlByChannel. apiUrl is where requestTechInfo
     * posts; detailUrl is loaded into the WebView and also sent as the url field by praise and
     * collect.
     */
    private String apiUrl = "";
    private String detailUrl = "";
    /**
     * Filled from the loaded record and passed to AddCommentActivity. It is still empty if the
     * comment screen is opened before the record arrives.
     */
    private String title = "";

    /**
     * Posts the user id and item id to apiUrl, so getUrlByChannel must have run first; otherwise
     * the request is given an empty URL.
     */
    private void requestTechInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", UserSession.getUserId());
        params.put("id", techId);
        final ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        apiRequest.setResponseClass(UserTechComInfoResponse.class);
        apiRequest.setUrl(apiUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTask(apiRequest,
                new TaskUtil.TaskListener() {

                    @Override
                    public void onComplete(int resultCode,
                                           KyException mTaskException, Bundle resultBundle) {
                        // Each task callback calls dismissThreadDialog first, whatever the result,
                        // so it also runs on failure.
                        dismissThreadDialog();
                        if (resultCode == 1) {
                            UserTechComInfoResponse response = (UserTechComInfoResponse) apiRequest
                                    .getResponse();
                            // A success code with no parsed response leaves techInfo null, so the
                            // menu, chat and collect stay inactive.
                            if (response != null) {
                                techInfo = response.data;
                                title = techInfo.title;
                                // The title bar starts blank, because onCreate passes "", and
                                // shows the item title only from here.
                                setTitleText(techInfo.title);
                            }
                        } else {
                            handleTaskError(resultCode, mTaskException);
                        }
                    }
                });
        startThread(taskThread);
        trackThread(taskThread);
    }

    /**
     * Sets apiUrl and detailUrl as side effects and returns detailUrl. The type must be non-null:
     * a missing tecType extra makes the first equals call throw. The three checks are separate ifs
     * on distinct values, so at most one of them applies.
     */
    private String getUrlByChannel() {
        if (this.techType.equals("dev")) {
            apiUrl = ApiConfig.getInstance().devInfoUrl;
            detailUrl = ApiConfig.getInstance().devDetailUrl;
        }
        if (this.techType.equals("tec")) {
            apiUrl = ApiConfig.getInstance().tecInfoUrl;
            detailUrl = ApiConfig.getInstance().tecDetailUrl;
        }
        if (this.techType.equals("service")) {
            apiUrl = ApiConfig.getInstance().serviceInfoUrl;
            detailUrl = ApiConfig.getInstance().serviceDetailUrl;
        }
        // Each call reassigns detailUrl from ApiConfig before appending techId. So for dev, tec or
        // service, the two calls in initViews give the same URL, e.g. base + "42". For any other
        // type nothing is reset, and the id is appended to whatever detailUrl already holds.
        detailUrl += this.techId;
        return detailUrl;
    }

    /**
     * JavaScript is enabled because native code drives the page; onActivityResult, for example,
     * calls javascript:reloadDiv().
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With a network connection every load bypasses the cache. Offline it falls back to the
        // default policy, which can serve cached copies that are still valid.
        if (NetworkUtil.isNetworkAvailable(TecDetailActivity.this)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach this object under the name keyiJs. The JavascriptInterface annotation
        // is what makes its method callable from JavaScript on API 17 and later.
        this.webView.addJavascriptInterface(new TecDetailH5Interface() {
            @Override
            @android.webkit.JavascriptInterface
            public void topicSpace(String phone) {
            }
        }, "keyiJs");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources are blocked inside HTTPS pages; older versions keep
            // the platform default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url); // 页面已经加载完成，可以调用其它方法了
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding, so a page with a
                // bad certificate is not shown.
                handler.cancel();
            }
        });
    }

    /**
     * Passes the id, type and title under the keys AddCommentActivity reads. Request code 0 is not
     * checked on return, because onActivityResult reacts to RESULT_OK from any request.
     */
    private void openComment() {
        Intent intent = new Intent(TecDetailActivity.this,
                AddCommentActivity.class);
        intent.putExtra("com.fentavik.tecId", techId);
        intent.putExtra("com.fentavik.tecType", techType);
        intent.putExtra("title", this.title);
        startActivityForResult(intent, 0);
    }

    private void openChat() {
        // Does nothing until the item record has loaded, since the chat partner is the record's
        // userId.
        if (techInfo != null) {
            ActionEntity actionEntity = new ActionEntity();
            // The entity describes the item being discussed: its type as channel code, the current
            // user as sender, the item owner as receiver and the item title. The session is opened
            // with that owner.
            actionEntity.channelcode = techType;
            actionEntity.fromuser = UserSession.getUserId();
            actionEntity.touser = techInfo.userId;
            actionEntity.typecode = 49;
            actionEntity.otherid = "";
            actionEntity.title = techInfo.title;
            actionEntity.actionTitle = "";
            actionEntity.actionType = 2;
            NimUIKit.startP2PSessionWithAction(TecDetailActivity.this, techInfo.userId, actionEntity);
        }
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(TecDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Only creates and wires the menu; onRightButton1Click shows it. Icons follow the current
     * flags, using the filled variants when the item is already praised or collected.
     */
    private void showActionMenu() {
        if (techInfo != null) {
            if (this.actionMenu == null) {
                int praiseIcon = techInfo.isZan ? R.drawable.ic_bottom_parise_icon2
                        : R.drawable.ic_bottom_parise_icon;
                int collectIcon = 0;
                if (techInfo.isCollect) {
                    collectIcon = R.drawable.ic_bottom_collect_icon2;
                } else {
                    collectIcon = R.drawable.ic_bottom_collect_icon;
                }
                this.actionMenu = new ActionPopupMenu(
                        TecDetailActivity.this,
                        menuItems,
                        new int[]{R.drawable.ic_com_share, collectIcon, praiseIcon});
                this.actionMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Login is checked on every tap, not when the menu is built, so a user who
                        // logs in later can use the same menu.
                        if (!UserSession.isLoggedIn()) {
                            openLogin();
                        } else
                            switch (position) {
                                case 0:
                                    if (techInfo != null) {
                                        if (techInfo.shareImg != null) {
                                            techInfo.shareImg = techInfo.shareImg
                                                    .replace("//upload/", "/upload/");
                                        }
                                        String shareIcon = "";
                                        // A null or empty share image is passed on as "".
                                        if (!TextUtils.isEmpty(techInfo.shareImg)) {
                                            shareIcon = techInfo.shareImg;
                                        }
                                        ShareUtil.share(TecDetailActivity.this,
                                                techInfo.shareTitle,
                                                techInfo.shareContent,
                                                techInfo.shareUrl, shareIcon);
                                    }
                                    break;
                                case 1:
                                    // Collect is a toggle. The flag flips as soon as the request
                                    // is started, without waiting for the server's answer, and the
                                    // row icon is swapped to match.
                                    if (!techInfo.isCollect) {
                                        collect();
                                        techInfo.isCollect = true;
                                        // The icon is found by walking the tapped row: its first
                                        // child must be a LinearLayout whose first child is the
                                        // ImageView. Any other layout leaves the icon unchanged
                                        // while the flag still flips.
                                        if (view instanceof LinearLayout) {
                                            LinearLayout linearLayout = (LinearLayout) view;
                                            if (linearLayout.getChildCount() > 0) {
                                                View child = linearLayout.getChildAt(0);
                                                if (child instanceof LinearLayout) {
                                                    LinearLayout childLayout = (LinearLayout) child;
                                                    if (childLayout.getChildCount() > 0) {
                                                        View grandChild = childLayout.getChildAt(0);
                                                        if (grandChild instanceof ImageView) {
                                                            ImageView iconView = (ImageView) grandChild;
                                                            iconView.setImageResource(R.drawable.ic_bottom_collect_icon2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        techInfo.isCollect = false;
                                        // Here the flag is cleared before the request starts, the
                                        // reverse of the collect branch. cancelCollect sends only
                                        // the user, id and type, so the order does not change what
                                        // is sent.
                                        cancelCollect();
                                        if (view instanceof LinearLayout) {
                                            LinearLayout linearLayout = (LinearLayout) view;
                                            if (linearLayout.getChildCount() > 0) {
                                                View child = linearLayout.getChildAt(0);
                                                if (child instanceof LinearLayout) {
                                                    LinearLayout childLayout = (LinearLayout) child;
                                                    if (childLayout.getChildCount() > 0) {
                                                        View grandChild = childLayout.getChildAt(0);
                                                        if (grandChild instanceof ImageView) {
                                                            ImageView iconView = (ImageView) grandChild;
                                                            iconView.setImageResource(R.drawable.ic_bottom_collect_icon);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // Praise is one-way: once isZan is set, further taps only show
                                    // a toast and send nothing.
                                    if (!techInfo.isZan) {
                                        sendPraise();
                                        techInfo.isZan = true;
                                        if (view instanceof LinearLayout) {
                                            LinearLayout linearLayout = (LinearLayout) view;
                                            if (linearLayout.getChildCount() > 0) {
                                                View child = linearLayout.getChildAt(0);
                                                if (child instanceof LinearLayout) {
                                                    LinearLayout childLayout = (LinearLayout) child;
                                                    if (childLayout.getChildCount() > 0) {
                                                        View grandChild = childLayout.getChildAt(0);
                                                        if (grandChild instanceof ImageView) {
                                                            ImageView iconView = (ImageView) grandChild;
                                                            iconView.setImageResource(R.drawable.ic_bottom_parise_icon2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(TecDetailActivity.this, R.string.you_have_praised);
                                    }
                                    break;
                            }
                    }
                });
            }
        }
    }

    /**
     * Sends user, type, item id and the detail page URL. The toast is the only feedback, because
     * the caller has already set the flag.
     */
    private void sendPraise() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", UserSession.getUserId());
        params.put("channel", this.techType);
        params.put("infoId", this.techId);
        params.put("url", this.detailUrl);
        final ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        apiRequest.setResponseClass(BaseResponse.class);
        apiRequest.setUrl(ApiConfig.getInstance().praiseUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTask(apiRequest,
                new TaskUtil.TaskListener() {

                    @Override
                    public void onComplete(int resultCode,
                                           KyException mTaskException, Bundle resultBundle) {
                        dismissThreadDialog();
                        if (resultCode == 1) {
                            ToastUtil.show(TecDetailActivity.this, R.string.you_praised);
                        } else {
                            handleTaskError(resultCode, mTaskException);
                        }
                    }
                });
        startThread(taskThread);
        trackThread(taskThread);
    }

    private void cancelCollect() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id goes under the key knumber here, while collect and praise send it as
        // userName.
        params.put("knumber", UserSession.getUserId());
        params.put("infoId", this.techId);
        params.put("channel", this.techType);
        final ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        apiRequest.setResponseClass(BaseResponse.class);
        apiRequest.setUrl(ApiConfig.getInstance().cancelCollectUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTask(apiRequest,
                new TaskUtil.TaskListener() {

                    @Override
                    public void onComplete(int resultCode,
                                           KyException mTaskException, Bundle resultBundle) {
                        dismissThreadDialog();
                        if (resultCode == 1) {
                            ToastUtil.show(TecDetailActivity.this, R.string.tribe_cancel_collect_success);
                        } else {
                            handleTaskError(resultCode, mTaskException);
                        }
                    }
                });
        startThread(taskThread);
        trackThread(taskThread);
    }

    private void collect() {
        // The guard is needed because the request includes the item title from the loaded record.
        if (techInfo != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userName", UserSession.getUserId());
            params.put("channel", this.techType);
            params.put("infoId", this.techId);
            params.put("title", techInfo.title);
            params.put("url", this.detailUrl);
            final ApiRequest apiRequest = new ApiRequest();
            apiRequest.setParams(params);
            apiRequest.setResponseClass(BaseResponse.class);
            apiRequest.setUrl(ApiConfig.getInstance().collectUrl);
            TaskUtil.TaskThread taskThread = TaskUtil.createTask(apiRequest,
                    new TaskUtil.TaskListener() {

                        @Override
                        public void onComplete(int resultCode,
                                               KyException mTaskException, Bundle resultBundle) {
                            dismissThreadDialog();
                            if (resultCode == 1) {
                                ToastUtil.show(TecDetailActivity.this, R.string.tribe_collect_success);
                            } else {
                                handleTaskError(resultCode, mTaskException);
                            }
                        }
                    });
            startThread(taskThread);
            trackThread(taskThread);
        }
    }

    /**
     * 初始化web
     */
    private void initViews() {
        this.webView = (WebView) findViewById(R.id.wv_tec_detail);
        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.chatButton = (Button) findViewById(R.id.bt_zone_tech_detail_chatBtn);
        this.commentButton = (Button) findViewById(R.id.bt_zone_tech_detail_comment);
        this.chatButton.setOnClickListener(this);
        this.commentButton.setOnClickListener(this);
        // Settings and the client are applied before the first loadUrl, so the first page load
        // already uses them.
        setupWebView();
        // The logged URL and the loaded URL come from two separate calls to getUrlByChannel.
        LogUtil.log("initView()", "getUrlByChannel() = " + getUrlByChannel());
        this.webView.loadUrl(getUrlByChannel());
        // Started after the URL is built because the record request posts to apiUrl, which
        // getUrlByChannel sets.
        requestTechInfo();
    }

    /**
     * Empties the window's view tree, which detaches the WebView, then sets the result. It also
     * runs when onCreate rejects an empty id, and techInfo is null then.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        // The collect state goes back only when the info was loaded. Otherwise callers still get
        // RESULT_OK, just without the "com.fentavik.boolean" extra.
        Intent intent = new Intent();
        if (techInfo != null) {
            if (techInfo.isCollect) {
                intent.putExtra("com.fentavik.boolean", true);
            } else {
                intent.putExtra("com.fentavik.boolean", false);
            }
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Taps before the record loads do nothing. The first tap after loading builds the menu; later
     * taps rebuild its icon array from the current flags. Both paths then show the menu.
     */
    @Override
    protected void onRightButton1Click() {
        if (techInfo != null) {
            if (this.actionMenu == null) {
                this.showActionMenu();
            } else {
                int praiseIcon = techInfo.isZan ? R.drawable.ic_bottom_parise_icon2
                        : R.drawable.ic_bottom_parise_icon;
                int collectIcon = 0;
                if (techInfo.isCollect) {
                    collectIcon = R.drawable.ic_bottom_collect_icon2;
                } else {
                    collectIcon = R.drawable.ic_bottom_collect_icon;
                }
                int[] icons = new int[]{R.drawable.ic_zone_share, collectIcon, praiseIcon};
                this.actionMenu.updateIcons(icons);
            }
            // The menu drops below the right title button, shifted left by 125 dp converted to
            // pixels for the screen density, e.g. 375 px at density 3.0.
            this.actionMenu.showAsDropDown(getRightButton1(), -DensityUtil.dp2px(
                    TecDetailActivity.this, 125.0F), 0);
            this.actionMenu.setFocusable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, including the one AddCommentActivity sets after posting, calls the page's
        // reloadDiv function instead of reloading the whole URL.
        if (resultCode == RESULT_OK) {
            this.webView.loadUrl("javascript:reloadDiv()");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons require login, and logged-out users are sent to LoginActivity whichever
        // button they pressed.
        if (!UserSession.isLoggedIn()) {
            openLogin();
        } else {
            switch (v.getId()) {
                case R.id.bt_zone_tech_detail_chatBtn:
                    openChat();
                    break;
                case R.id.bt_zone_tech_detail_comment:
                    openComment();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.techId = intent.getStringExtra("com.fentavik.tecId");
        this.techType = intent.getStringExtra("com.fentavik.tecType");
        // Without an id the screen closes at once: the layout is never set and no request is made.
        if (TextUtils.isEmpty(techId)) {
            this.finish();
        } else {
            // Replaces the three placeholder labels before initViews, so the menu is built with
            // the real ones.
            menuItems = getResources().getStringArray(R.array.tec_option);
            // The title starts empty and is filled once requestTechInfo succeeds.
            setTitleWithIcon("", R.layout.tec_detail_activity, getResources().getDrawable(R.drawable.ic_com_share), false, 0);
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
