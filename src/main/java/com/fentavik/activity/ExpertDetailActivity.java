package com.fentavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.fragment.PersonalDemandFragment;
import com.fentavik.fragment.PersonalTecFragment;
import com.fentavik.protocol.data.GetExpertDetailResponse;
import com.fentavik.protocol.data.mode.ResExpertInfo;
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
 * Detail page of an expert: the page from the expert detail response in a WebView, the
 * achievements and the demands that the expert published, a talk button, and title-bar buttons to
 * collect (local database) and share. Extras: "id" the expert's user id,
 * "type" the expert type, "com.fentavik.content" the list item (ResExpertInfo).
 */
public class ExpertDetailActivity extends SideTransitionBaseActivity {
    private static final int MSG_COLLECT_SAVED = 0;
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_COLLECT_CANCELED = 2;

    private WebView webView;
    private TextView talkButton;
    private String expertUserId;
    private int expertType;
    private ResExpertInfo expert;
    private GetExpertDetailResponse.ExpertInfor expertInfo;
    private boolean collected;
    private final List<CollectRecord> collectList = new ArrayList<CollectRecord>();

    /**
     * The collect record type of this screen: 1 for experts.
     */
    protected int getCollectType() {
        return 1;
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COLLECT_SAVED:
                    collected = (Boolean) msg.obj;
                    if (collected) {
                        sendCollectRefresh();
                        loadCollectState();
                        ToastUtil.showToast(ExpertDetailActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.showToast(ExpertDetailActivity.this, getString(R.string.collect_fail));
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
                    ToastUtil.showToast(ExpertDetailActivity.this, getString(R.string.tribe_cancel_collect_success));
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

    /**
     * The expert is looked up by user id, as the fair expert detail does.
     */
    private void loadExpertDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("expertUserId", expertUserId);
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().expertDetailUrl);
        request.setParams(params);
        request.setResponseClass(GetExpertDetailResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                dismissThreadDialog();
                if (code == 1) {
                    GetExpertDetailResponse response = (GetExpertDetailResponse) request.getResponse();
                    if (response != null && response.data != null) {
                        expertInfo = response.data;
                        if (!TextUtils.isEmpty(expertInfo.showName)) {
                            setTitleText(expertInfo.showName);
                        }
                        if (!TextUtils.isEmpty(expertInfo.url)) {
                            webView.loadUrl(expertInfo.url);
                        }
                    }
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    /**
     * Page 0 is the expert's web page; 1 and 2 list the expert's achievements and demands.
     */
    private void showPage(int page) {
        webView.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_expert_detail_list).setVisibility(page == 0 ? View.GONE : View.VISIBLE);
        if (page > 0) {
            Fragment fragment = page == 1 ? new PersonalTecFragment() : new PersonalDemandFragment();
            Bundle args = new Bundle();
            args.putString("userId", expertUserId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_expert_detail_list, fragment).commit();
        }
    }

    private void startChat() {
        if (expertInfo != null && !TextUtils.isEmpty(expertInfo.userId)) {
            if (UserSession.getUserId().equals(expertInfo.userId)) {
                ToastUtil.showToast(this, getString(R.string.no_talk_myself));
            } else {
                NimUIKit.startP2PSession(this, expertInfo.userId);
            }
        }
    }

    private void share() {
        if (expertInfo != null) {
            String content = expertInfo.shareContent;
            if (content != null && content.length() > 100) {
                content = content.substring(0, 100) + "...";
            }
            String shareUrl = !TextUtils.isEmpty(expertInfo.shareUrl) ? expertInfo.shareUrl : "";
            String shareImg = !TextUtils.isEmpty(expertInfo.shareImg) ? expertInfo.shareImg.replace("//upload/", "/upload/") : "";
            ShareUtil.share(this, expertInfo.shareTitle, content, shareUrl, shareImg);
        }
    }

    private void launchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Stores the list item; when the caller passed none, one is made from the loaded detail.
     */
    private void addCollect() {
        if (expert == null && expertInfo != null) {
            expert = new ResExpertInfo();
            expert.expertUserId = expertUserId;
            expert.expertType = expertType;
            expert.showName = expertInfo.showName;
        }
        if (expert == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectRecord record = new CollectRecord();
                record.type = getCollectType();
                record.channelId = UserSession.getChannelId();
                record.userId = UserSession.getUserId();
                record.content = new Gson().toJson(expert);
                record.typeId = expertUserId;
                long id = new CollectDao(ExpertDetailActivity.this).insert(record);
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
                    new CollectDao(ExpertDetailActivity.this).delete(collectList.get(0).id);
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
                List<CollectRecord> list = new CollectDao(ExpertDetailActivity.this).query(null,
                        "type=? and userId =? and typeId=?",
                        new String[]{getCollectType() + "", UserSession.getUserId(), expertUserId},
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
        Intent intent = getIntent();
        expertUserId = intent.getStringExtra("id");
        expertType = intent.getIntExtra("type", 0);
        expert = (ResExpertInfo) intent.getSerializableExtra("com.fentavik.content");
        if (TextUtils.isEmpty(expertUserId)) {
            finish();
            return;
        }
        initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true)
                .setTitle(expert != null ? expert.showName : "")
                .setlayout(R.layout.expert_detail_activity)
                .setFirstDrawableId(R.drawable.collection)
                .setSecondDrawableId(R.drawable.share).build());
        webView = (WebView) findViewById(R.id.wv_expert_detail);
        talkButton = (TextView) findViewById(R.id.tv_expert_detail_talk);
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
        View.OnClickListener pageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(v.getId() == R.id.tv_expert_detail_tec ? 1 : v.getId() == R.id.tv_expert_detail_demand ? 2 : 0);
            }
        };
        findViewById(R.id.tv_expert_detail_home).setOnClickListener(pageListener);
        findViewById(R.id.tv_expert_detail_tec).setOnClickListener(pageListener);
        findViewById(R.id.tv_expert_detail_demand).setOnClickListener(pageListener);
        initWebView();
        loadExpertDetail();
        if (UserSession.isLoggedIn()) {
            loadCollectState();
        }
    }
}
