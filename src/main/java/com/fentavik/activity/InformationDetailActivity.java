/*
 * Shows one information article in a WebView and lets the user collect it, share it and download
 * files linked from the page. onCreate reads the id, type and optional policy from the intent
 * extras, builds the title bar, sets up the WebView and requests the detail; the response supplies
 * the page URL and the share data. Collect state is kept in a local database reached through
 * CollectDao on worker threads. Each database or download result comes back as a message to
 * handler, which updates collected, collectList and the title icon on the main thread. Page
 * scripts call getFile through the JavaScript bridge, which either opens an already downloaded
 * file or downloads it with progress messages.
 */
package com.fentavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.fentavik.dialog.DownloadProgressDialog;
import com.fentavik.myInterface.ArticleDetailH5Interface;
import com.fentavik.protocol.data.InformationDetailResponse;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.PathUtil;
import com.fentavik.view.ContentView;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class InformationDetailActivity extends SideTransitionBaseActivity {
    private String tag = InformationDetailActivity.class.getSimpleName();
    /**
     * Read from the "id" extra; sent as the detail request id and stored as the string typeId of
     * collect records.
     */
    private int infoId;
    /**
     * Read from the "type" extra. Only the value "policy" enables the collect button, the stored
     * policy and the collect-state query.
     */
    private String newsType;
    private WebView webView;
    /**
     * Filled by a successful detail request. share() does nothing while it is still null.
     */
    private InformationDetailResponse.InformationDetailInfor detailInfo;
    /**
     * Serializable extra passed in for policy articles; its JSON becomes the content of a new
     * collect record.
     */
    private PolicyInfor policy;

    // Handler message types
    private static final int MSG_COLLECT_RESULT = 0;
    private static final int MSG_COLLECT_LIST   = 1;
    private static final int MSG_CANCEL_COLLECT = 2;
    private static final int MSG_DOWNLOAD_PROGRESS = 3;
    private static final int MSG_DOWNLOAD_ERROR = 4;
    private static final int MSG_DOWNLOAD_DONE = 5;

    private int collectIconRes;//收藏按钮图像资源
    /**
     * True when the database holds a matching collect record. It decides whether the first title
     * button adds or cancels.
     */
    private boolean collected;
    /**
     * Records returned by the last collect-state query. cancelCollect deletes the first one, so a
     * fresh query must follow any insert.
     */
    private List<CollectRecord> collectList = new ArrayList<>();
    /**
     * Guards against querying collect state twice, from loadDetail and again from onActivityResult
     * after login.
     */
    private boolean collectStateQueried;
    /**
     * Read from the "from" extra, defaulting to false.
     */
    private Boolean fromSource = false;

    /**
     * Deletes only the first matching record, on a worker thread. If collectList is empty, no
     * message is sent and the icon stays as it is.
     */
    private void cancelCollect(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao dao =new CollectDao(InformationDetailActivity.this);
                if(collectList.size()>0&&collectList!=null){
                    dao.delete(collectList.get(0).id);

                    Message message = handler.obtainMessage();
                    message.what=MSG_CANCEL_COLLECT;
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }

    private void startLoginActivity(){
        Intent intent = new Intent(InformationDetailActivity.this, LoginActivity.class);
        // Request code 1 is matched in onActivityResult so that collect state can be loaded once
        // the login succeeds.
        startActivityForResult(intent, 1);
    }

    /**
     * 添加收藏
     */
    private void addCollect(){
        // The insert runs off the main thread. If policy is null, no message is posted, so the
        // user gets no toast.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();

                if(policy != null) {
                    if("nxjssc".equals("keyi")) {
                        policy.channelUserId = UserSession.getChannelUserId();
                        policy.channelId = UserSession.getPlatformChannelId();
                        policy.yunId = UserSession.getYunId();
                    }

                    String json = gson.toJson(policy);
                    CollectDao dao =new CollectDao(InformationDetailActivity.this);
                    CollectRecord record = new CollectRecord();
                    // Type 5 and typeId as a string of infoId must match the "5" and typeId
                    // arguments used by the query in loadCollectState.
                    record.type = 5;
                    record.channelId = UserSession.getChannelId();
                    record.userId = UserSession.getUserId();
                    record.content = json;
                    record.typeId = ""+ infoId;
                    // insert returns the new row id. A value above zero counts as success, and the
                    // handler then reloads collectList so the new record can be cancelled.
                    long id = dao.insert(record);

                    Message message = handler.obtainMessage();
                    message.what=MSG_COLLECT_RESULT;
                    if (id > 0) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                    }
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }

    private void share() {
        String title = "";
        String content = "";
        String url = "";
        String iconUrl = "";

        if (detailInfo != null) {
            // Keeps the share text short: a 150-character text becomes its first 100 characters
            // plus "...", which is 103 characters in all.
            if (detailInfo.shareContent != null && detailInfo.shareContent.length() > 100) {
                content = detailInfo.shareContent.substring(0, 100) + "...";
            } else {
                content = detailInfo.shareContent;
            }

            if (!TextUtils.isEmpty(detailInfo.shareUrl)) {
                url = detailInfo.shareUrl;
            }

            if (!TextUtils.isEmpty(detailInfo.shareImg)) {
                // Collapses a doubled slash before the upload path segment, so "…//upload/a.png"
                // becomes "…/upload/a.png".
                iconUrl = detailInfo.shareImg.replace("//upload/", "/upload/");
            }

            title = detailInfo.shareTitle;
            // Runs only when detailInfo is set, so tapping share before the detail arrives does
            // nothing.
            ShareUtil.share(this, title, content, url, iconUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_information_detail);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // When the network is available, pages are fetched fresh. When it is not, the default mode
        // lets cached copies be used.
        if (NetworkUtil.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page whose certificate check fails instead of
                // continuing.
                handler.cancel();
            }
        });

        // JavaScript interface
        webView.addJavascriptInterface(new ArticleDetailH5Interface() {
            @Override
            @JavascriptInterface
            public void getFile(String fileUrl, String fileName, String fileSize) {
                // Taps that ClickUtil reports as fast repeats are ignored, so one tap starts at
                // most one download.
                if (!ClickUtil.isFastClick()) {
                    if(fileUrl.contains("https://")){
                        // Keeps the URL from the last scheme occurrence to the end, dropping any
                        // text the page put in front of the absolute address.
                        fileUrl = fileUrl.substring(fileUrl.lastIndexOf("https://"), fileUrl.length());
                    } else {
                        fileUrl = fileUrl.substring(fileUrl.lastIndexOf("http://"), fileUrl.length());
                    }
                    String extName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                    // The saved name is the hash code of the file name plus its extension, e.g.
                    // "report.pdf" becomes that hash followed by ".pdf". The same name always maps
                    // to the same file, so a second tap opens the stored copy instead of
                    // downloading again.
                    String saveFileName = fileName.hashCode()+extName;
                    File file = new File(PathUtil.getDownloadDir()+"/"+saveFileName);
                    if (file.exists()) {
                        openFile(file);
                    } else {
                        // MSG_DOWNLOAD_DONE later opens the file from this same directory and
                        // name.
                        downloadFile(fileUrl, saveFileName);
                    }
                }
            }
        }, "keyiJs");
    }

    /**
     * The parameters sent are the id and the type. The request result arrives in onComplete, which
     * stores detailInfo, loads the page and may start the collect-state query.
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + infoId);
        params.put("newsType", newsType);

        if("nxjssc".equals("keyi") && fromSource) {
            params.put("channelId", policy.channelId);
            params.put("channelUserId", policy.channelUserId);
            params.put("yunId", policy.yunId);
        }

        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().informationDetailUrl);
        request.setParams(params);
        if("nxjssc".equals("keyi") && fromSource) {
            request.setNeedLogin(true);
        }

        request.setResponseClass(InformationDetailResponse.class);
        TaskUtil.TaskThread t = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle result) {
                // The dialog is dismissed before any branch, so it closes on both success and
                // error.
                dismissThreadDialog();

                // Code 1 is success; any other code goes to handleTaskError.
                if (code == 1) {
                    InformationDetailResponse response = (InformationDetailResponse) request.getResponse();
                    detailInfo = response.data;

                    // 加载资讯详情
                    if (!TextUtils.isEmpty(detailInfo.url)) {
                        webView.loadUrl(detailInfo.url);

                        // The query is only useful for a logged-in user on a policy article. The
                        // flag stops it running a second time.
                        if (UserSession.isLoggedIn() && !collectStateQueried && newsType.equals("policy")) {
                            loadCollectState();
                            collectStateQueried = true;
                        } else {
                            // Resetting the flag lets onActivityResult run the query after a later
                            // login.
                            collectStateQueried = false;
                        }
                    }
                } else {
                    handleTaskError(code, e);
                }
            }
        });

        startThread(t);
        // startThread runs the task, and trackThread hands it to the base activity.
        trackThread(t);
    }

    /**
     * Opens the file in another app chosen by its MIME type, which is derived from the file name.
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);

        Uri fileUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and above, file URIs cannot be passed to other apps, so a content URI
            // is built. The authority string must match the FileProvider declared for the app.
            fileUri = FileProvider.getUriForFile(InformationDetailActivity.this,
                    "com.fentavik.nxjssc.provider", file);
        }
        else {
            fileUri = Uri.fromFile(file);
        }

        // Lets the receiving app read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置intent的data和Type属性
        intent.setDataAndType(fileUri, FileUtil.getMimeType(file.getName()));
        try {
            //跳转
            startActivity(intent);
        }catch (Exception e){
            // Throws, for example, when no installed app handles the MIME type. The error is only
            // printed and the user sees nothing.
            e.printStackTrace();
        }
    }

    private void downloadFile(String url, final String fileName) {
        // Called from the page's script thread; the dialog needs the main thread.
        runOnUiThread(() -> showDownloadDialog(url));

        OkHttpUtils.get().url(url).build().execute(new FileCallBack(PathUtil.getDownloadDir(), fileName) {
            @Override
            public void inProgress(final float progress, final long total) {
                // Progress arrives as a fraction: 0.456 becomes 45 and 1.0 becomes 100, which the
                // check below leaves unchanged.
                int progressInt = (int)(progress*100);
                if(progressInt<100) {
                    progressInt = progressInt%100;
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_DOWNLOAD_PROGRESS;
                // The value is boxed as an Integer, and the handler unboxes it before updating the
                // dialog.
                msg.obj = progressInt;
                msg.sendToTarget();
            }

            @Override
            public void onResponse(File response) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_DOWNLOAD_DONE;
                // Only the name is sent, and the handler rebuilds the path from the download
                // directory.
                msg.obj = fileName;
                msg.sendToTarget();
            }

            @Override
            public void onError(Call call, Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_DOWNLOAD_ERROR;
                msg.sendToTarget();
            }
        });
    }

    /**
     *加载进度框
     */
    private DownloadProgressDialog downloadDialog = null;
    private void showDownloadDialog(String url) {
        if(downloadDialog == null) {
            downloadDialog = new DownloadProgressDialog(this, "", getString(R.string.download_precess), getString(R.string.download_backgound));
            // It cannot be dismissed with back, so it stays open until the handler gets a done or
            // error message.
            downloadDialog.setCancelable(false);

            downloadDialog.setClickListener(new DownloadProgressDialog.ClickListener() {
                @Override
                public void click() {
                }
            });
        }

        downloadDialog.setDownloadUrl(url);
        downloadDialog.show();
    }

    /**
     * Builds the query from the collect type 5, the user id and the infoId, with the channel id
     * added in one branch. The list is posted to the handler even when it is empty.
     */
    private void loadCollectState(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao dao =new CollectDao(InformationDetailActivity.this);
                List<CollectRecord> list = null;

                if("nxjssc".equals("ketao") || "nxjssc".equals("keyi")) {
                    list = dao.query(null,
                            "channelId=? and type=? and userId =? and typeId=?",
                            new String[] {UserSession.getChannelId(), "5", UserSession.getUserId(), "" + infoId}, null, null, null, null);
                } else {
                    list = dao.query(null, "type=? and userId =? and typeId=?",
                            new String[] { "5", UserSession.getUserId(), "" + infoId }, null, null,
                            null, null);
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_COLLECT_LIST;
                msg.obj = list;
                msg.sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Broadcasts tell other screens that a collect record changed. Both are sent after every add
     * or cancel.
     */
    private void sendCollectRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect");
        sendBroadcast(intent);
    }

    private void sendCollectListRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect.list");
        sendBroadcast(intent);
    }

    private void updateCollectIcon() {
        // these channels show no collect button
        if ("nxjssc".equals("nxjssc") || "nxjssc".equals("wuhan") || "nxjssc".equals("tjkjcg")
                || "nxjssc".equals("gjls") || "nxjssc".equals("longyan") || "nxjssc".equals("yichun")
                || "nxjssc".equals("daqing")) {
            // Resource 0 shows no image on the first title button. The same rule is used in
            // onCreate, so both places must change together.
            setRightButton1Res(0);
        } else {
            if (collected) {
                setRightButton1Res(R.drawable.collection_selected);
            } else {
                setRightButton1Res(R.drawable.collection);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取Intent传过来的参数Bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no article id, so the activity closes before building any view.
        if (bundle == null) {
            finish();
        } else {
            // 获取info的id
            infoId = bundle.getInt("id");
            newsType = bundle.getString("type");
            fromSource = bundle.getBoolean("from", false);

            if (newsType.equals("policy")) {
                // these channels show no collect button
                if ("nxjssc".equals("nxjssc") || "nxjssc".equals("wuhan") || "nxjssc".equals("tjkjcg")
                        || "nxjssc".equals("gjls") || "nxjssc".equals("longyan") || "nxjssc".equals("yichun")
                        || "nxjssc".equals("daqing")) {
                    collectIconRes = 0;
                } else {
                    collectIconRes = R.drawable.collection;
                }

                // The policy is stored only for policy articles; other types leave it null, so
                // they cannot add a collect record.
                policy = (PolicyInfor) bundle.getSerializable("com.fentavik.content");
            } else {
                collectIconRes = 0;
            }

            // The first title button is the collect icon, or nothing when the resource is 0. The
            // second is share.
            initContentView(new ContentView.ContentViewBuilder()
                    .hasBackBtn(true)
                    .setLayout(R.layout.information_detail_activity)
                    .setFirstDrawableId(collectIconRes)
                    .setSecondDrawableId(R.drawable.share)
                    .build());

            // The WebView must exist before loadDetail, because the request's callback loads the
            // URL into it.
            initWebView();
            loadDetail();
        }
    }

    @Override
    protected void onRightButton1Click() {
        super.onRightButton1Click();

        // A guest is sent to login first. The collect state is then queried in onActivityResult,
        // not toggled directly.
        if (!UserSession.isLoggedIn()) {
            startLoginActivity();
        } else {
            // The action depends on the state from the last query, not on a new database check.
            if (collected) {
                cancelCollect();
            } else {
                addCollect();
            }
        }
    }

    @Override
    protected void onRightButton2Click() {
        super.onRightButton2Click();

        share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the login started with request code 1 loads the collect
        // state, and only if it has not been queried yet.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (resultCode == RESULT_OK && !collectStateQueried) {
                loadCollectState();
                collectStateQueried = true;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so all messages from worker
     * threads and download callbacks are handled there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COLLECT_RESULT:
                    collected = (boolean) msg.obj;
                    if (collected) {
                        sendCollectRefreshBroadcast();
                        sendCollectListRefreshBroadcast();
                        // Reloads collectList so it holds the new record's id, which cancelCollect
                        // needs to delete it.
                        loadCollectState();
                        ToastUtil.show(InformationDetailActivity.this,
                                getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.show(InformationDetailActivity.this,
                                getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case MSG_COLLECT_LIST:
                    collectList.clear();

                    // A null list is never posted here, because both query branches assign the
                    // result before sending.
                    List<CollectRecord> list = (List<CollectRecord>) msg.obj;
                    if (!(list.size() > 0)) {
                        collected = false;
                    } else {
                        collected = true;
                    }

                    collectList.addAll(list);
                    updateCollectIcon();
                    break;
                case MSG_CANCEL_COLLECT:
                    sendCollectRefreshBroadcast();
                    sendCollectListRefreshBroadcast();
                    // The state is cleared without a new query, so collectList still holds the
                    // deleted record until the next query.
                    collected = false;
                    updateCollectIcon();
                    ToastUtil.show(InformationDetailActivity.this,
                            getString(R.string.tribe_cancel_collect_success));
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    int progress = (Integer)(msg.obj);
                    if(downloadDialog != null) {
                        downloadDialog.setProgress(progress);
                    }
                    break;
                case MSG_DOWNLOAD_ERROR:
                    // 文档链接有问题
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }

                    ToastUtil.show(InformationDetailActivity.this, "文档链接有问题");
                    break;
                case MSG_DOWNLOAD_DONE:
                    ToastUtil.show(InformationDetailActivity.this, R.string.download_successfully);
                    if(downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // Opens the finished download at the same path getFile checks, so later taps
                    // on the same file skip the download.
                    openFile(new File(PathUtil.getDownloadDir(), (String) msg.obj));
                    break;
            }
            // Returning false also passes the message on to the Handler's own handleMessage.
            return false;
        }
    });
}
