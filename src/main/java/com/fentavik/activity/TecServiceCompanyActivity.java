package com.fentavik.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.activity.hall.TecDetailActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.protocol.data.UserTechComInfoResponse;
import com.fentavik.protocol.data.mode.ProviderInfo;
import com.fentavik.view.ContentView;
import com.google.gson.Gson;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.netease.nim.uikit.api.NimUIKit;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail page of a technology service provider. Extras: "com.fentavik.int" the provider id and
 * "serviceRecom" its services, shown above the page. The page and its info come from the tech
 * hall's "service" addresses, as TecDetailActivity loads them; collect is local (type 7).
 */
public class TecServiceCompanyActivity extends SideTransitionBaseActivity {
    private static final int MSG_COLLECT_SAVED = 0;
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_COLLECT_CANCELED = 2;

    private WebView webView;
    private TextView serviceRecomText;
    private TextView talkButton;
    private int providerId;
    private String serviceRecom;
    private UserTechComInfoResponse.UserTechComInfo serviceInfo;
    private boolean collected;
    private final List<CollectRecord> collectList = new ArrayList<CollectRecord>();

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COLLECT_SAVED:
                    collected = (Boolean) msg.obj;
                    if (collected) {
                        sendCollectRefresh();
                        loadCollectState();
                        ToastUtil.showToast(TecServiceCompanyActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.showToast(TecServiceCompanyActivity.this, getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case MSG_LIST_LOADED:
                    collectList.clear();
                    collectList.addAll((List<CollectRecord>) msg.obj);
                    collected = collectList.size() > 0;
                    updateCollectIcon();
                    break;
                case MSG_COLLECT_CANCELED:
                    sendCollectRefresh();
                    collected = false;
                    updateCollectIcon();
                    ToastUtil.showToast(TecServiceCompanyActivity.this, getString(R.string.tribe_cancel_collect_success));
                    break;
            }
            return false;
        }
    });

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void loadServiceInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", UserSession.getUserId());
        params.put("id", providerId + "");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().serviceInfoUrl);
        request.setParams(params);
        request.setResponseClass(UserTechComInfoResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                dismissThreadDialog();
                if (code == 1) {
                    UserTechComInfoResponse response = (UserTechComInfoResponse) request.getResponse();
                    if (response != null && response.data != null) {
                        serviceInfo = response.data;
                        setTitleText(serviceInfo.title);
                    }
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    private void startChat() {
        if (serviceInfo != null && !TextUtils.isEmpty(serviceInfo.userId)) {
            if (UserSession.getUserId().equals(serviceInfo.userId)) {
                ToastUtil.showToast(this, getString(R.string.no_talk_myself));
            } else {
                NimUIKit.startP2PSession(this, serviceInfo.userId);
            }
        }
    }

    private void share() {
        if (serviceInfo != null) {
            String content = serviceInfo.shareContent;
            if (content != null && content.length() > 100) {
                content = content.substring(0, 100) + "...";
            }
            String shareUrl = !TextUtils.isEmpty(serviceInfo.shareUrl) ? serviceInfo.shareUrl : "";
            String shareImg = !TextUtils.isEmpty(serviceInfo.shareImg) ? serviceInfo.shareImg.replace("//upload/", "/upload/") : "";
            ShareUtil.share(this, serviceInfo.shareTitle, content, shareUrl, shareImg);
        }
    }

    private void launchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Stores the provider as the list item the home and search lists show (id, name, photo,
     * services); the name and photo come from the loaded info.
     */
    private void addCollect() {
        if (serviceInfo == null) {
            return;
        }
        final ProviderInfo provider = new ProviderInfo();
        provider.id = providerId;
        provider.companyName = serviceInfo.title;
        provider.facePhoto = serviceInfo.shareImg;
        provider.serviceRecom = serviceRecom;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectRecord record = new CollectRecord();
                record.type = 7;
                record.channelId = UserSession.getChannelId();
                record.userId = UserSession.getUserId();
                record.content = new Gson().toJson(provider);
                record.typeId = providerId + "";
                long id = new CollectDao(TecServiceCompanyActivity.this).insert(record);
                Message msg = handler.obtainMessage();
                msg.what = MSG_COLLECT_SAVED;
                msg.obj = id > 0;
                msg.sendToTarget();
            }
        }).start();
    }

    private void cancelCollect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (collectList.size() > 0) {
                    new CollectDao(TecServiceCompanyActivity.this).delete(collectList.get(0).id);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COLLECT_CANCELED;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    private void loadCollectState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CollectRecord> list = new CollectDao(TecServiceCompanyActivity.this).query(null,
                        "type=? and userId =? and typeId=?",
                        new String[]{"7", UserSession.getUserId(), providerId + ""},
                        null, null, null, null);
                Message msg = handler.obtainMessage();
                msg.what = MSG_LIST_LOADED;
                msg.obj = list != null ? list : new ArrayList<CollectRecord>();
                msg.sendToTarget();
            }
        }).start();
    }

    private void updateCollectIcon() {
        setRightButton1Res(collected ? R.drawable.collection_selected : R.drawable.collection);
    }

    private void sendCollectRefresh() {
        sendBroadcast(new Intent("action.refresh.collect"));
        sendBroadcast(new Intent("action.refresh.collect.list"));
    }

    @Override
    protected void onRightButton1Click() {
        if (!UserSession.isLoggedIn()) {
            launchLogin();
        } else if (collected) {
            cancelCollect();
        } else {
            addCollect();
        }
    }

    @Override
    protected void onRightButton2Click() {
        share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCollectState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerId = getIntent().getIntExtra("com.fentavik.int", -1);
        serviceRecom = getIntent().getStringExtra("serviceRecom");
        if (providerId == -1) {
            finish();
            return;
        }
        initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true)
                .setTitle("")
                .setlayout(R.layout.tec_service_company_activity)
                .setFirstDrawableId(R.drawable.collection)
                .setSecondDrawableId(R.drawable.share).build());
        serviceRecomText = (TextView) findViewById(R.id.tv_service_recom);
        if (TextUtils.isEmpty(serviceRecom)) {
            serviceRecomText.setVisibility(View.GONE);
        } else {
            serviceRecomText.setText(serviceRecom);
        }
        // The services open their tech hall detail, with praise and comments.
        serviceRecomText.setOnClickListener(v -> startActivity(new Intent(this, TecDetailActivity.class)
                .putExtra("com.fentavik.tecId", providerId + "").putExtra("com.fentavik.tecType", "service")));
        webView = (WebView) findViewById(R.id.wv_tec_service_company);
        talkButton = (TextView) findViewById(R.id.tv_tec_service_company_talk);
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
        // The page address is the service detail address with the id appended, as in
        // TecDetailActivity.
        webView.loadUrl(ApiConfig.getInstance().serviceDetailUrl + providerId);
        loadServiceInfo();
        if (UserSession.isLoggedIn()) {
            loadCollectState();
        }
    }
}
