/*
 * Shows the detail page of one research result or demand, chosen by the "type" extra, and lets the
 * user collect it, share it and chat with its publisher. onCreate reads the extras, builds the
 * screen and requests the detail over the network. The detail callback then loads the detail's URL
 * into the WebView, fetches the publisher's user info and, for a logged-in user, reads the local
 * collect records. Collect, cancel and query run on background threads against CollectDao. Each
 * one posts a message to the handler, and the handler updates isCollected and the collect icon on
 * the thread that created the activity.
 */
package com.fentavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.protocol.data.DemandsDetailResponse;
import com.fentavik.protocol.data.GetUserInfoResponse;
import com.fentavik.protocol.data.ResultDetailResponse;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.protocol.data.mode.DemandsDetailInfor;
import com.fentavik.protocol.data.mode.ResultDetailInfor;
import com.fentavik.view.ContentView;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The right title button 1 toggles the collected state and button 2 shares. The talk button in the
 * bottom bar opens a chat with the publisher. Request code 1 marks the login screen, so its result
 * can trigger loading the collect state.
 */
public class ResultsAndDemandsDetailActivity extends SideTransitionBaseActivity {
    private String itemId; // 成果或需求id
    private AchievementInfo achievementInfo; // 成果信息对象
    private DemandInfo demandInfo; // 需求信息对象
    private DemandsDetailInfor demandsDetail; // 需求详情
    private ResultDetailInfor resultDetail; // 成果详情
    private GetUserInfoResponse.BaseInfo userInfo; // 用户信息

    private WebView webView; // webView
    private Button talkButton; // 会话按钮
    private int contentType; // 0:科研成果 1 :科研需求发布 2:科研需求承接
    /**
     * This is the type written to, and queried from, collect records. It is derived from
     * contentType: 0 gives 0, 2 gives 12 and any other value gives 3.
     */
    private int sourceType;
    /**
     * These constants are compared with contentType. loadDetail uses them as switch labels, so
     * they must stay final compile-time constants.
     */
    private final int typeResult = 0;
    private final int typeDemand = 1;
    private final int typeDemandAlt = 2;
    /**
     * This flag mirrors whether a collect record exists for this item and user. It decides whether
     * button 1 collects or cancels, and which icon is shown.
     */
    private boolean isCollected = false;
    /**
     * This flag is set once the collect records have been requested for the current login. It
     * keeps the detail callback and onActivityResult from loading them a second time.
     */
    private boolean collectLoaded = false;
    /**
     * This list holds the matching records from the last query. cancelCollect deletes only the
     * first element's id, so it needs the list to be filled by loadCollectRecords first.
     */
    private List<CollectRecord> collectList = new ArrayList<CollectRecord>();
    private boolean fromChannel = false;

    /**
     * The handler binds to the looper of the thread that constructs the activity. The DAO threads
     * post results here, so isCollected, collectList and the icon are only changed on that thread.
     * what 0 is the insert result, 1 is the query result and 2 means a delete has finished.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 收藏记录
                    // The insert thread sets obj to true only when the DAO returned a row id
                    // greater than 0.
                    isCollected = (Boolean) msg.obj;
                    if (isCollected) {
                        sendCollectRefreshBroadcast();
                        sendCollectListRefreshBroadcast();
                        // The records are reloaded after a successful insert so that collectList
                        // holds the new row. Without that, a later cancelCollect would find an
                        // empty list and delete nothing.
                        loadCollectRecords();
                        ToastUtil.show(ResultsAndDemandsDetailActivity.this,
                                getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.show(ResultsAndDemandsDetailActivity.this,
                                getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case 1:
                    collectList.clear();
                    // The query thread passes the DAO's list unchanged. records.size() is read
                    // here, so the list must not be null.
                    List<CollectRecord> records = (List<CollectRecord>) msg.obj;
                    if (records.size() > 0) {
                        isCollected = true;
                    } else {
                        isCollected = false;
                    }
                    collectList.addAll(records);
                    updateCollectIcon();
                    break;
                case 2: // 取消收藏
                    // Once the delete finishes, the broadcasts ask other screens to refresh.
                    // collectList is not cleared at this point.
                    sendCollectRefreshBroadcast();
                    sendCollectListRefreshBroadcast();
                    isCollected = false;
                    updateCollectIcon();
                    ToastUtil.show(ResultsAndDemandsDetailActivity.this,
                            getString(R.string.tribe_cancel_collect_success));
                    break;
            }
            // Returning false also lets Handler.handleMessage run, after this callback has handled
            // the message.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras the activity finishes without building its views or requesting anything.
        Bundle data = getIntent().getExtras();
        if (data == null) {
            finish();
        } else {
            itemId = data.getString("id");
            // Bundle.getInt returns 0 when "type" is missing, so such an item is treated as a
            // research result.
            contentType = data.getInt("type");
            fromChannel = data.getBoolean("from", false);
            // The list screen passes its item under "com.fentavik.content". A result carries an
            // AchievementInfo and either demand type carries a DemandInfo.
            if (contentType == 0) {
                achievementInfo = (AchievementInfo) data
                        .getSerializable("com.fentavik.content");
            } else {
                demandInfo = (DemandInfo) data
                        .getSerializable("com.fentavik.content");
            }
            // This must give the same mapping as the tmp value in loadCollectRecords. Otherwise
            // records written by collect would not be found. For example, contentType 2 gives type
            // 12 in both places.
            if (contentType == typeResult) {// 科研成果
                sourceType = 0;
            } else if (contentType == typeDemandAlt) { // 科研需求承接
                sourceType = 12;
            } else {
                sourceType = 3;
            }
            ContentView contentView = new ContentView.ContentViewBuilder()
                    .hasBackBtn(true).setLayout(R.layout.single_webview_layout)
                    .setFirstDrawableId(R.drawable.collection)
                    .setSecondDrawableId(R.drawable.share).build();
            // The layout is set through the content view before initWebView looks up the
            // WebView and buttons. loadDetail comes last because its callbacks load URLs into
            // webView.
            initContentView(contentView);
            initWebView();
            loadDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen opened by openLogin. After a successful
        // login the collect state is loaded once.
        if (resultCode == Activity.RESULT_OK && requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            if (!collectLoaded) {
                loadCollectRecords();
                collectLoaded = true;
            }
        }
    }

    @Override
    protected void onRightButton1Click() {
        super.onRightButton1Click();
        // With no network the click is ignored and gives no feedback.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            openLogin();
        } else {
            // isCollected reflects the last query or insert result. Before the records have loaded
            // it is false, so a click inserts.
            if (isCollected) {
                cancelCollect();
            } else {
                collect();
            }
        }
    }

    @Override
    protected void onRightButton2Click() {
        super.onRightButton2Click();
        shareContent();
    }

    /**
     * 请求成果详情
     */
    private void requestResultDetail() {
        // The request carries the item id, and the response is parsed into ResultDetailResponse.
        // The listener treats taskId 1 as success, and any other taskId goes to handleTaskError
        // together with the exception.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", itemId);
        if ("nxjssc".equals("keyi") && fromChannel) {
            params.put("channelId", achievementInfo.channelId);
            params.put("channelUserId", achievementInfo.channelUserId);
            params.put("yunId", achievementInfo.yunId);
        }
        final ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().resultDetailUrl);
        if ("nxjssc".equals("keyi") && fromChannel) {
            request.setChannelRequest(true);
        }
        request.setResponseClass(ResultDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {
                    @Override
                    public void onComplete(int taskId, KyException excep,
                            Bundle returnData) {
                        dismissThreadDialog();
                        if (taskId == 1) {
                            ResultDetailResponse response = (ResultDetailResponse) request.getResponse();
                            if (response != null && response.data != null) {
                                resultDetail = response.data;
                                // The page content comes entirely from the URL in the detail. If
                                // the URL is empty, the WebView stays blank.
                                if (!TextUtils.isEmpty(resultDetail.url)) {
                                    webView.loadUrl(resultDetail.url);
                                }
                                // The records are requested only for a logged-in user who has not
                                // yet loaded them. In every other case the flag is reset to false,
                                // so a later login through onActivityResult can still load them.
                                if (UserSession.isLoggedIn() && !collectLoaded) {
                                    loadCollectRecords();
                                    collectLoaded = true;
                                } else {
                                    collectLoaded = false;
                                }
                                if (!TextUtils.isEmpty(resultDetail.userId)) {
                                    // The publisher's id is sent as the user-info lookup key.
                                    // startChat needs the resulting userInfo before it will open a
                                    // chat.
                                    loadUserInfo(resultDetail.userId);
                                }
                                // When the list screen passed no AchievementInfo, one is built
                                // from the detail so that collect() has an object to serialize.
                                // itemId must be a decimal integer string, because
                                // Integer.parseInt throws on anything else.
                                if (achievementInfo == null) {
                                    achievementInfo = new AchievementInfo();
                                    achievementInfo.id = Integer
                                            .parseInt(itemId);
                                    achievementInfo.title = resultDetail.title;
                                    achievementInfo.patentTypeDesc = resultDetail.patentTypeDesc;
                                    achievementInfo.maturityDesc = resultDetail.maturityDesc;
                                    achievementInfo.transferTypeDesc = resultDetail.transferTypeDesc;
                                    achievementInfo.province = resultDetail.province;
                                    achievementInfo.city = resultDetail.city;
                                }
                            }
                        } else {
                            handleTaskError(taskId, excep);
                        }
                    }
                });
        startThread(thread);
        trackThread(thread);
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao collectDao = new CollectDao(
                        ResultsAndDemandsDetailActivity.this);
                // This runs only when an earlier query found a record. With an empty list nothing
                // is deleted and no message is posted, so the icon stays selected.
                if (collectList.size() > 0 && collectList != null) {
                    collectDao.delete(collectList.get(0).id);
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 分享
     */
    private void shareContent() {
        String shareTitle;
        String shareContent;
        String shareImg;
        String shareUrl;

        shareContent = "";
        shareImg = "";
        shareUrl = "";
        // Sharing uses only the loaded detail object of the matching type. Before the detail has
        // arrived, the click does nothing.
        if (this.contentType == ResultsAndDemandsDetailActivity.this.typeResult && resultDetail != null) {
            shareTitle = resultDetail.shareTitle;

            // Share text longer than 100 characters is cut down. A 150-character text becomes its
            // first 100 characters plus "...", which is 103 characters. Text of exactly 100
            // characters, or null text, passes through unchanged.
            if (resultDetail.shareContent != null && resultDetail.shareContent.length() > 100) {
                shareContent = resultDetail.shareContent.substring(0, 100) + "...";
            } else {
                shareContent = resultDetail.shareContent;
            }
            if (!TextUtils.isEmpty(resultDetail.shareUrl)) {
                shareUrl = resultDetail.shareUrl;
            }
            if (!TextUtils.isEmpty(resultDetail.shareImg)) {
                // A doubled slash before "upload/" is collapsed. For example, "x//upload/a.png"
                // becomes "x/upload/a.png".
                shareImg = resultDetail.shareImg.replace("//upload/", "/upload/");
            }

            ShareUtil.share(ResultsAndDemandsDetailActivity.this, shareTitle, shareContent, shareUrl,
                    shareImg);

        } else if ((this.contentType == ResultsAndDemandsDetailActivity.this.typeDemand || this.contentType == ResultsAndDemandsDetailActivity.this.typeDemandAlt)
                && demandsDetail != null) {
            // This branch repeats the result branch for the demand detail, with the same
            // 100-character limit and the same image-path rewrite.
            shareTitle = demandsDetail.shareTitle;

            if (demandsDetail.shareContent != null && demandsDetail.shareContent.length() > 100) {
                shareContent = demandsDetail.shareContent.substring(0, 100) + "...";
            } else {
                shareContent = demandsDetail.shareContent;
            }
            if (!TextUtils.isEmpty(demandsDetail.shareUrl)) {
                shareUrl = demandsDetail.shareUrl;
            }
            if (!TextUtils.isEmpty(demandsDetail.shareImg)) {
                shareImg = demandsDetail.shareImg.replace("//upload/", "/upload/");
            }
            ShareUtil.share(ResultsAndDemandsDetailActivity.this, shareTitle, shareContent, shareUrl,
                    shareImg);
        }
    }

    /**
     * 收藏
     */
    private void collect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String tmp;

                // Nothing is inserted and no message is posted unless the intent or a detail
                // callback has supplied the info object. In that case the icon and toast do not
                // change.
                if (achievementInfo != null || demandInfo != null) {
                    if (contentType == typeResult && "nxjssc".equals("keyi")) {
                        achievementInfo.channelUserId = UserSession.getChannelUserId();
                        achievementInfo.channelId = UserSession.getChannelId();
                        achievementInfo.yunId = UserSession.getYunId();
                        tmp = gson.toJson(achievementInfo);
                    } else if (contentType == typeResult) {
                        tmp = gson.toJson(achievementInfo);
                    } else if (contentType == typeDemand && "nxjssc".equals("keyi")) {
                        demandInfo.channelUserId = UserSession.getChannelUserId();
                        demandInfo.channelId = UserSession.getChannelId();
                        demandInfo.yunId = UserSession.getYunId();
                        tmp = gson.toJson(demandInfo);
                    } else {
                        // Both demand types end here when the channel branch is not taken. The
                        // DemandInfo is stored as JSON in the record's content.
                        tmp = gson.toJson(demandInfo);
                    }
                    CollectDao dao = new CollectDao(
                            ResultsAndDemandsDetailActivity.this);
                    CollectRecord collectRecord = new CollectRecord();
                    collectRecord.type = sourceType;
                    collectRecord.channelId = UserSession.getChannelId();
                    collectRecord.userId = UserSession.getUserId();
                    collectRecord.content = tmp;
                    collectRecord.typeId = "" + itemId;
                    // The record is keyed by sourceType, the current user id and itemId as a
                    // string. loadCollectRecords queries by these same three values.
                    long id = dao.insert(collectRecord);
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    // A row id greater than 0 counts as success, and any other value shows the
                    // failure toast.
                    if (id > 0) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                    }
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 查询收藏记录
     */
    private void loadCollectRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tmp = 0;
                // This repeats the contentType-to-type mapping of onCreate, which sourceType
                // already holds.
                if (contentType == typeResult) {// 科研成果
                    tmp = 0;
                } else if (contentType == typeDemandAlt) { // 科研需求承接
                    tmp = 12;
                } else {
                    tmp = 3;
                }
                CollectDao collectDao = new CollectDao(
                        ResultsAndDemandsDetailActivity.this);
                List<CollectRecord> list = null;
                if ("nxjssc".equals("ketao")) {
                    list = collectDao.query(null,
                            "channelId=? and type=? and userId =? and typeId=?", new String[]{
                                    UserSession.getChannelId(), tmp + "",
                                    UserSession.getUserId(), itemId + ""}, null, null,
                            null, null);
                } else {
                    // The selection binds the type, the user id and the item id in that order. It
                    // finds this user's records for this item.
                    list = collectDao.query(
                            null,
                            "type=? and userId =? and typeId=?", new String[]{
                                    tmp + "", UserSession.getUserId(), itemId + ""},
                            null, null, null, null);
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                // The list is sent as is, and the handler replaces collectList with it and sets
                // isCollected from its size.
                message.obj = list;
                message.sendToTarget();
            }
        }).start();

    }

    /**
     * 更新收藏图标
     */
    private void updateCollectIcon() {
        // The icon is switched between the selected and the plain collection drawable.
        if (isCollected) {
            setRightButton1Res(R.drawable.collection_selected);
        } else {
            setRightButton1Res(R.drawable.collection);
        }
    }

    /**
     * 收藏刷新广播
     */
    private void sendCollectRefreshBroadcast() {
        // Any receiver registered for this action can refresh its collect data.
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect");
        sendBroadcast(intent);
    }

    /**
     * 收藏列表刷新广播
     */
    private void sendCollectListRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect.list");
        sendBroadcast(intent);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_com_webview);
        // Consuming the long click stops the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* 直接返回true，就屏蔽了长按事件 */
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // When a network is available, pages are always fetched fresh and the cache is ignored.
        // When offline, the default cache rules apply.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The mixed content setting exists only from API level 21, so older versions keep their
        // default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The SslErrorHandler given to onReceivedSslError is unrelated to the activity's message
        // handler field.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不加载页面
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // The bottom bar that holds the talk button is shown on this screen.
        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bottomLinearLayout.setVisibility(View.VISIBLE);
        talkButton = (Button) findViewById(R.id.talkBtn);
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    startChat();
                } else {
                    openLogin();
                }
            }
        });
    }

    /**
     * 打开登录界面
     */
    private void openLogin() {
        // Request code 1 is the value onActivityResult checks before loading the collect records.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 开始聊天
     */
    private void startChat() {
        // The click does nothing until loadUserInfo has stored a response. The chat target is the
        // publisher id from the detail of the current type.
        if (userInfo != null) {
            String userId = "";
            if (contentType == typeResult) {
                userId = resultDetail.userId;
            } else {
                userId = demandsDetail.userId;
            }
            if (!TextUtils.isEmpty(userId)) {
                // The user cannot chat with themselves. When the publisher id equals the logged-in
                // user's id, a toast is shown instead of a session.
                if (UserSession.getUserId().equals(userId)) {
                    ToastUtil.show(ResultsAndDemandsDetailActivity.this, getResources()
                            .getString(R.string.no_talk_myself));
                } else {
                    // NimUIKit opens a one-to-one session keyed by the publisher id.
                    NimUIKit.startP2PSession(ResultsAndDemandsDetailActivity.this, userId);
                }
            }
        }
    }

    /**
     * 获取发布者用户信息
     */
    private void loadUserInfo(String userName) {
        // The value is sent under the "userName" key, and the detail callbacks pass the
        // publisher's userId here. A successful response with data is kept in userInfo. A failure
        // goes to handleTaskError and leaves userInfo unchanged.
        HashMap<String, String> reqParams = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        reqParams.put("userName", userName);
        request.setParams(reqParams);
        request.setResponseClass(GetUserInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().userInfoUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {
                    @Override
                    public void onComplete(int taskId, KyException excep,
                            Bundle returnData) {
                        if (taskId == 1) {
                            GetUserInfoResponse response = (GetUserInfoResponse) request
                                    .getResponse();
                            if (response != null && response.data != null) {
                                userInfo = response.data;
                            }
                        } else {
                            handleTaskError(taskId, excep);
                        }
                    }
                });
        // The thread is registered with trackThread here, without the startThread call that the
        // detail requests make.
        trackThread(thread);
    }

    /**
     * 根据类型加载详情
     */
    private void loadDetail() {
        // Type 0 requests a result detail and types 1 and 2 request a demand detail. Any other
        // value requests nothing, so the page stays empty.
        switch (contentType) {
            case typeResult:
                requestResultDetail();
                break;
            case typeDemand:
            case typeDemandAlt:
                requestDemandDetail();
                break;
        }
    }

    /**
     * 请求需求详情
     */
    private void requestDemandDetail() {
        // This mirrors requestResultDetail, using the demand detail URL and DemandsDetailResponse.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", itemId);
        if ("nxjssc".equals("keyi") && fromChannel) {
            params.put("channelId", demandInfo.channelId);
            params.put("channelUserId", demandInfo.channelUserId);
            params.put("yunId", demandInfo.yunId);
        }
        final ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiConfig.getInstance().demandDetailUrl);
        if ("nxjssc".equals("keyi") && fromChannel) {
            request.setChannelRequest(true);
        }
        request.setResponseClass(DemandsDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {
                    @Override
                    public void onComplete(int taskId, KyException excep,
                            Bundle returnData) {
                        dismissThreadDialog();
                        if (taskId == 1) {
                            DemandsDetailResponse response = (DemandsDetailResponse) request
                                    .getResponse();
                            if (response != null && response.data != null) {
                                demandsDetail = response.data;
                                if (!TextUtils.isEmpty(demandsDetail.url)) {
                                    webView.loadUrl(demandsDetail.url);
                                }
                                // The same collectLoaded rule applies as for results. The records
                                // are loaded once for a logged-in user, and otherwise the flag is
                                // reset for a later login.
                                if (UserSession.isLoggedIn() && !collectLoaded) {
                                    loadCollectRecords();
                                    collectLoaded = true;
                                } else {
                                    collectLoaded = false;
                                }
                                if (!TextUtils.isEmpty(demandsDetail.userId)) {
                                    loadUserInfo(demandsDetail.userId);
                                }
                                // A DemandInfo is built from the detail when the list screen
                                // passed none, so that collect() can serialize it. The id again
                                // requires itemId to parse as an integer.
                                if (demandInfo == null) {
                                    demandInfo = new DemandInfo();
                                    demandInfo.title = demandsDetail.title;
                                    demandInfo.province = demandsDetail.province;
                                    demandInfo.city = demandsDetail.city;
                                    demandInfo.id = Integer.parseInt(itemId);
                                    demandInfo.demandType = demandsDetail.demandType;
                                    demandInfo.price = demandsDetail.price;
                                }
                            }
                        } else {
                            handleTaskError(taskId, excep);
                        }
                    }
                });
        startThread(thread);
        trackThread(thread);
    }
}
