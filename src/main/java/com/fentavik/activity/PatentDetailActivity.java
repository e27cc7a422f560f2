/*
 * Shows one patent. The id from the launching intent is sent to the patent-detail API, and the
 * returned PatentDetail is kept for sharing, chatting and collecting while its url is loaded into
 * the WebView. Collecting is stored locally through CollectDao on background threads. These
 * threads post their results to a Handler, which updates collected, collectionList and the toolbar
 * icon on the main thread. A successful login started from this screen returns through
 * onActivityResult and reloads the collection state.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.collect.db.dao.CollectDao;
import com.collect.db.CollectRecord;
import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.myInterface.JsWebViewInterface;
import com.fentavik.protocol.data.PatentDetailResponse;
import com.fentavik.protocol.data.mode.PatentDetail;
import com.fentavik.view.ContentView;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatentDetailActivity extends SideTransitionBaseActivity {

    /**
     * Message codes for the Handler; each background database task posts at most one of them.
     */
    private final int MSG_COLLECT_SAVED = 0;
    private final int MSG_LIST_LOADED = 1;
    private final int MSG_COLLECT_CANCELED = 2;

    private WebView webView;
    private int patentId;
    /**
     * Null until the detail request succeeds; share, startChat and addCollect do nothing while it
     * is null.
     */
    private PatentDetail patent;
    /**
     * Whether a saved record exists for this patent and user. It decides the toolbar icon and
     * whether the collect button adds or cancels.
     */
    private boolean collected;
    private TextView talkButton;
    /**
     * Records found by the last loadCollectState. cancelCollect deletes the id of the first one,
     * so the list must be filled before a cancel can succeed.
     */
    private List<CollectRecord> collectionList = new ArrayList<CollectRecord>();


    /**
     * Created while the activity is being constructed, so it is bound to that thread's looper. The
     * callbacks below run there, not on the worker threads that send the messages.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COLLECT_SAVED:
                    // msg.obj is the Boolean that addCollect builds from the insert result.
                    collected = (Boolean) msg.obj;
                    if (collected) {
                        // After a save, the records are queried again so that collectionList holds
                        // the new row's id, which a later cancel needs.
                        sendCollectRefresh();
                        loadCollectState();
                        ToastUtil.show(PatentDetailActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.show(PatentDetailActivity.this, getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case MSG_LIST_LOADED:
                    // The old contents are cleared before the new rows are added, so the list only
                    // ever holds the latest query; an empty result means not collected.
                    collectionList.clear();
                    List<CollectRecord> list = (List<CollectRecord>) msg.obj;
                    if (list.size() > 0) {
                        collected = true;
                    } else {
                        collected = false;
                    }
                    collectionList.addAll(list);
                    updateCollectIcon();
                    break;

                case MSG_COLLECT_CANCELED:

                    // Other screens are told to refresh their collection views before the icon is
                    // reset.
                    sendCollectRefresh();
                    collected = false;
                    updateCollectIcon();
                    ToastUtil.show(PatentDetailActivity.this, getString(R.string.tribe_cancel_collect_success));
                    break;
            }

            // Returning false also lets the Handler's own handleMessage see the message.
            return false;
        }
    });

    private void launchLogin() {
        Intent intent = new Intent(PatentDetailActivity.this,
                LoginActivity.class);
        // Request code 1 is the one that onActivityResult checks before reloading the collection
        // state.
        startActivityForResult(intent, 1);
    }

    private void share() {
        String content = "";
        String shareUrl = "";
        String shareImg = "";
        if (patent != null) {
            content = patent.shareContent;
            if (content != null) {
                // Content longer than 100 characters is cut to its first 100 plus "...", so a
                // 150-character text becomes 103 characters.
                if (content.length() > 100) {
                    content = content.substring(0, 100) + "...";
                }
            }
            if (!TextUtils.isEmpty(patent.shareUrl)) {
                shareUrl = patent.shareUrl;
            }
            if (!TextUtils.isEmpty(patent.shareImg)) {
                shareImg = patent.shareImg.replace("//upload/", "/upload/");
            }
            ShareUtil.share(this, patent.shareTitle,content, shareUrl, shareImg);
        }
    }

    @Override
    protected void onRightButton1Click() {
        // Collecting needs a logged-in user because records are keyed by user id; otherwise the
        // login screen opens.
        if (!UserSession.isLoggedIn()) {
            launchLogin();
        } else {
            if (collected) {
                cancelCollect();
            } else {
                addCollect();
            }
        }
    }

    @Override
    protected void onRightButton2Click() {
        share();
    }

    private void startChat() {
        if (patent != null) {
            if (!TextUtils.isEmpty(patent.userId)) {
                // The patent owner's id is compared with the session user, so nobody can start a
                // chat with themselves.
                if (UserSession.getUserId().equals(patent.userId)) {
                    ToastUtil.show(PatentDetailActivity.this, getResources().getString(R.string.no_talk_myself));
                } else {
                    NimUIKit.startP2PSession(this, patent.userId);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patentId = getIntent().getIntExtra("com.fentavik.int", -1);
        // -1 is the default for a missing extra. The activity then closes before building any
        // view, and the return skips the rest of onCreate.
        if (patentId == -1) {
            finish();
            return;
        }
        initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true)
                .setLayout(R.layout.patent_detail_layout)
                .setFirstDrawableId(R.drawable.collection)
                .setSecondDrawableId(R.drawable.share).build());
        talkButton = (TextView) findViewById(R.id.tv_talk);
        webView = (WebView) findViewById(R.id.wv_com_webview);
        // Long presses are consumed so that no selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    startChat();
                } else {
                    launchLogin();
                }
            }
        });
        initWebView();
        loadPatentDetail();
        // The query is keyed by user id, so it runs here only for a logged-in user; after a login
        // it runs from onActivityResult.
        if (UserSession.isLoggedIn()) {
            loadCollectState();
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Online, the page is always fetched fresh; offline, cached copies may be used.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); // 启用或禁用插件
        webSettings.setSupportZoom(false); // 启用或禁用页面变焦
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }
        });
        // The page can set the toolbar title by calling keyiJs.setTitle.
        webView.addJavascriptInterface(new JsWebViewInterface() {
            @JavascriptInterface
            public void setTitle(String title) {
                // Called on the page's script thread; the title bar is changed on the main thread.
                runOnUiThread(() -> PatentDetailActivity.super.setTitleText(title));
            }
        }, "keyiJs");
        webView.setWebChromeClient(new WebChromeClient());
    }

    /* 加载专利详细信息 */
    private void loadPatentDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is sent as a string parameter. Return code 1 is treated as success, and any other
        // code goes to handleTaskError.
        params.put("id", patentId + "");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().patentDetailUrl);
        request.setParams(params);
        request.setResponseClass(PatentDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {

                    @Override
                    public void onComplete(int returnCode,
                                           KyException exception, Bundle data) {
                        dismissThreadDialog();
                        if (returnCode == 1) {
                            PatentDetailResponse response = (PatentDetailResponse) request
                                    .getResponse();
                            if (response != null) {
                                if (response.data != null) {
                                    patent = response.data;
                                    // The page loads only after the detail arrives, because its
                                    // address comes from the response.
                                    loadPatentUrl();
                                }
                            }
                        } else {
                            handleTaskError(returnCode, exception);
                        }
                    }
                });
        startThread(thread);
        trackThread(thread);
    }

    private void loadPatentUrl() {
        if (patent != null) {
            webView.loadUrl(patent.url);
        }
    }

    private void cancelCollect() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CollectDao dao = new CollectDao(PatentDetailActivity.this);
                // Deletes only the first matching record, and posts a message only when there was
                // one to delete.
                if (collectionList.size() > 0 && collectionList != null) {
                    dao.delete(collectionList.get(0).id);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COLLECT_CANCELED;
                    msg.sendToTarget();
                }

            }
        }).start();

    }

    private void addCollect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole patent is stored as JSON in the record's content. Its type 6 and
                // typeId are the same values that loadCollectState filters on.
                Gson gson = new Gson();
                if (patent != null) {
                    String json = gson.toJson(patent);
                    CollectDao dao = new CollectDao(PatentDetailActivity.this);
                    CollectRecord record = new CollectRecord();
                    record.type = 6;
                    record.channelId = UserSession.getChannelId();
                    record.userId = UserSession.getUserId();
                    record.content = json;
                    record.typeId = patentId + "";

                    // A result above zero counts as success; the Boolean reaches the Handler as
                    // msg.obj.
                    long result = dao.insert(record);

                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COLLECT_SAVED;
                    if (result > 0) {
                        msg.obj = true;
                    } else {
                        msg.obj = false;
                    }
                    msg.sendToTarget();
                }

            }
        }).start();
    }

    private void loadCollectState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao dao = new CollectDao(PatentDetailActivity.this);
                List<CollectRecord> list;
                if ("nxjssc".equals("ketao")) {
                    list = dao.query(null, "channelId=? and type=? and userId =? and typeId=?", new String[]{UserSession.getChannelId(), "6", UserSession.getUserId(), patentId + ""}, null, null, null, null);
                } else {
                    // Looks up records of type 6 for the current user and this patent; the list,
                    // possibly empty, is posted for the Handler to apply.
                    list = dao.query(null, "type=? and userId =? and typeId=?", new String[]{"6", UserSession.getUserId(), patentId + ""}, null, null, null, null);
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_LIST_LOADED;
                msg.obj = list;
                msg.sendToTarget();
            }
        }).start();
    }

    private void updateCollectIcon() {
        // Shows collected on the first toolbar button; onRightButton1Click reads the same flag.
        if (collected) {
            setRightButton1Res(R.drawable.collection_selected);
        } else {
            setRightButton1Res(R.drawable.collection);
        }
    }

    private void sendCollectRefresh() {
        // Sends two broadcasts: first a copy with action.refresh.collect, then the same intent
        // switched to action.refresh.collect.list.
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect");
        sendBroadcast(new Intent(intent));
        intent.setAction("action.refresh.collect.list");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads the collection state; other results change nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCollectState();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }
}
