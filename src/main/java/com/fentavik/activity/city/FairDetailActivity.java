/*
 * Shows one fair's detail screen. It fetches the detail by the fair id from the launching intent,
 * loads the returned page URL into a WebView, and exposes a JavaScript bridge that opens native
 * list and detail screens. The bottom bar, registration button and popup menu are driven by the
 * fetched eStatus and signState. Collect state lives in a local database. Background threads read
 * and write it and post results to messageHandler, which updates collected, talkList and the menu
 * icons on the main thread. onResume sums unread instant-message counts for the fair's talk
 * contacts into hasNewTalk, which only shows up the next time the menu icons are rebuilt.
 */
package com.fentavik.activity.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.collect.db.dao.CollectDao;
import com.collect.db.CollectRecord;
import com.google.gson.Gson;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.multivideo.activity.MultiVideoDetailActivity;
import com.ky.kyanimation.ZanAnimator;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.action.ActionExpertListActivity;
import com.fentavik.activity.action.ActionProjectListActivity;
import com.fentavik.activity.action.ActionRequireDetailActivity;
import com.fentavik.activity.action.ActionRequireListActivity;
import com.fentavik.activity.action.FairCollegeDetailActivity;
import com.fentavik.activity.action.FairCollegeListActivity;
import com.fentavik.activity.action.FairVideoDockListActivity;
import com.fentavik.activity.action.RegistrationActionActivity;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.dialog.ActionPopupMenu;
import com.fentavik.myInterface.FairDetailH5Interface;
import com.fentavik.protocol.data.FairDetailResponse;
import com.fentavik.protocol.data.GetFairTalkListResponse;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.ContentView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FairDetailActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private String TAG = FairDetailActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Declared as TextView but bound to an EditText in initViews, so only TextView methods are
     * called through it: reading, clearing and the editor-action listener.
     */
    private TextView inputEditText;
    /**
     * Set by updateBottomView only when the registration layout is shown; it shows the flower
     * count after a string prefix.
     */
    private TextView flowerCountView;
    private TextView congratulationCountView ;
    /**
     * Hidden entirely when eStatus is 5; otherwise one of fairIngLayout or registrationLayout
     * inside it is made visible.
     */
    private LinearLayout bottomInputLayout;
    private LinearLayout fairIngLayout ;
    private LinearLayout registrationLayout ;
    private TextView registrationButton ;
    /**
     * Four animators built in initAnimations. The names do not match the buttons that play them:
     * collectAnimation plays on the registration flower button, and talkAnimation plays on the
     * registration congratulation button.
     */
    private ZanAnimator flowerAnimation ;
    private ZanAnimator collectAnimation ;
    private ZanAnimator congratulationAnimation ;
    private ZanAnimator talkAnimation ;
    /**
     * Created lazily on the first right-button click. The collect and cancel-collect messages only
     * arise from clicks on this menu, so it already exists when messageHandler calls updateIcons
     * on it.
     */
    private ActionPopupMenu popupMenu;
    /**
     * Read from the intent only under the same condition that loadFairDetail uses before reading
     * its channel fields.
     */
    private FairAbsInfoNew fairAbsInfo ;

    /**
     * Stays "" only until onCreate, which overwrites it with the intent extra and finishes the
     * activity if that is empty.
     */
    private String fairId = "";
    private String fairTitle = "";
    /**
     * Holds the trimmed input text from the last send action; sendTalk posts this value.
     */
    private String talkContent = "";

    /**
     * Message codes for messageHandler. MSG_TALK_LIST carries the collect-record query result from
     * loadCollectState, not the talk list from loadTalkList.
     */
    private final int MSG_COLLECT = 0;
    private final int MSG_TALK_LIST = 1;
    private final int MSG_CANCEL_COLLECT = 2 ;
    /**
     * Reset to 0 and re-summed on every instant-message callback that returns at least one recent
     * contact.
     */
    private int unreadCount;

    /**
     * Null until loadFairDetail succeeds. The page is only loaded after this is set, so the
     * JavaScript bridge methods can read eStatus from it.
     */
    private FairDetailResponse.FairDetail fairDetail;
    private boolean collected = false;
    /**
     * Read only by updateMenuIcons, to choose the red talk icon.
     */
    private boolean hasNewTalk = false;
    /**
     * Tracks whether loadCollectState has been started for the current login; see loadFairDetail
     * for how it toggles.
     */
    private boolean joined ;

    /**
     * Replaced in initViews by a string-array resource. Positions 0, 1 and 2 are interpreted by
     * the switch in setupPopupMenu and line up with the icons from updateMenuIcons.
     */
    private String[] optionNames = new String[3];
    /**
     * Null until the first menu click; rebuilt by updateMenuIcons each time the menu opens or
     * collect state changes.
     */
    private int[] menuIcons = null;
    /**
     * Frame drawables handed to the flower and collect animators; the congratulation set below
     * goes to the other two.
     */
    private int[] flowerIcons = new int[]{
            R.drawable.yellow_flower,
            R.drawable.pink_flower,
            R.drawable.blue_flower,
            R.drawable.red_flower
    };
    private int[] congratulationIcons = new int[]{
            R.drawable.yellow_congratulation,
            R.drawable.pink_congratulation,
            R.drawable.blue_congratulation,
            R.drawable.red_congratulation,
    };
    /**
     * Collect records for this fair and user, replaced on each MSG_TALK_LIST. cancelCollect
     * deletes the first record's id, so this list must be filled before a cancel can do anything.
     */
    private List<CollectRecord> talkList = new ArrayList<>();
    /**
     * Launch extra "from"; together with the branch in onCreate and loadFairDetail it decides
     * whether channel parameters are sent.
     */
    private Boolean fromLogin = false ;

    /**
     * 初始化控件
     */
    private void initViews(){
        registrationButton = (TextView)findViewById(R.id.tv_registration);
        webView = (WebView) findViewById(R.id.wv_fair_detail);
        // Returning true marks every long press as handled, so the WebView's own long-press
        // handling (text selection, context menu) never starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        inputEditText = (EditText)findViewById(R.id.et_input_content);
        flowerCountView = (TextView)findViewById(R.id.tv_registration_flower);
        congratulationCountView = (TextView)findViewById(R.id.tv_registration_congratulation);
        bottomInputLayout = (LinearLayout)findViewById(R.id.ll_bottom_input);
        fairIngLayout = (LinearLayout)findViewById(R.id.ll_fair_ing);
        registrationLayout = (LinearLayout)findViewById(R.id.ll_fair_registration);
        // Picks the menu labels. The variant without collect has the message entry at position 1,
        // which setupPopupMenu mirrors with the same condition.
        if ("nxjssc".equals("wuhan") || "nxjssc".equals("tjkjcg") || "nxjssc".equals("gjls") || "nxjssc".equals("longyan")|| "nxjssc".equals("yichun")) {
            optionNames = getResources().getStringArray(R.array.fair_detial_option_without_collect);
        } else {
            optionNames = getResources().getStringArray(R.array.fair_detial_option);
        }
        // Acts only on the IME send action and returns true for it so the keyboard does not
        // process it further; any other action returns false. A logged-out user is sent to login
        // without sending, and blank text (after trim) only shows a toast.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    talkContent = inputEditText.getText().toString().trim();
                    if(!UserSession.isLoggedIn()){
                        goLogin();
                    } else {
                        if(!TextUtils.isEmpty(talkContent)){
                            sendTalk();
                        } else {
                            ToastUtil.show(FairDetailActivity.this, R.string.please_talk_something);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // onClick checks login before any button action, including registration.
        registrationButton.setOnClickListener(this);
    }

    /**
     * 点击发送消息
     */
    private void sendTalk(){
        // Posts the fair id as eId and the input text as content. The listener treats result code
        // 1 as success; any other code goes to handleTaskError.
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("eId", fairId);
        pMap.put("content", talkContent);
        ApiRequest request = new ApiRequest();
        request.setResponseClass(BaseResponse.class);
        request.setUrl(ApiConfig.getInstance().sendFairTalkUrl);
        request.setParams(pMap);

        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException exception, Bundle args) {
                if (code == 1) {
                    // On success the keyboard is hidden and the field cleared, so the same text is
                    // not resent by a second send action.
                    hideKeyboard();
                    inputEditText.setText("");
                    ToastUtil.show(FairDetailActivity.this, R.string.send_successfully);
                } else {
                    handleTaskError(code, exception);
                }
            }
        });

        trackThread(taskThread);
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The token comes
        // from whichever view holds focus when the send completes.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * JavaScript is enabled on purpose because the page calls the native bridge registered below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        WebSettings webSettings = webView.getSettings() ;
        webSettings.setJavaScriptEnabled(true);

        // When online, the cache is bypassed so every load fetches fresh content. When offline,
        // LOAD_DEFAULT lets unexpired cached copies be used.
        if(NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A WebChromeClient with no overrides, so its default handlers apply to dialogs, titles
        // and progress.
        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Exposes these methods to the page as window.keyiJs. Bridge methods run on a WebView
        // background thread, not the UI thread. Most of them forward the fair title and
        // fairDetail.eStatus so the target screen knows the fair's state.
        webView.addJavascriptInterface(new FairDetailH5Interface() {

            @Override
            @JavascriptInterface
            public void kyhlExhCollegeDetail(String imgPath, String kyTitle, String kyContent, String shareUrl, String userId){
                Intent intent = new Intent();
                intent.putExtra("title", kyTitle);
                intent.putExtra("com.fentavik.string", kyContent);
                intent.putExtra("shareImage", imgPath);
                intent.putExtra("shareUrl", shareUrl);
                intent.putExtra("com.fentavik.fairId", fairId);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("userId", userId);
                intent.setClass(FairDetailActivity.this, FairCollegeDetailActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhDemandList(String eId) {
                Intent intent = new Intent();
                intent.setClass(FairDetailActivity.this, ActionRequireListActivity.class);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("com.fentavik.title", fairTitle);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhProjectList(String eId) {
                Intent intent = new Intent(FairDetailActivity.this, ActionProjectListActivity.class);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("title", FairDetailActivity.this.getString(R.string.fair_project));
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhCollegeProjectList(String eId, String userId) {
                Intent intent = new Intent(FairDetailActivity.this, ActionProjectListActivity.class);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("username", userId);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("title", FairDetailActivity.this.getString(R.string.college_project));
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhCollegeList(String eId) {
                Intent intent = new Intent();
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.setClass(FairDetailActivity.this, FairCollegeListActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhDemandDetail(String eId, String infoId) {
                Intent intent = new Intent(FairDetailActivity.this, ActionRequireDetailActivity.class);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("com.fentavik.int", Integer.parseInt(infoId));
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhProjectDetail(String eId, String infoId) {
                Intent intent = new Intent(FairDetailActivity.this, ActionRequireDetailActivity.class);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("com.fentavik.int", Integer.parseInt(infoId));
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhExpertList(String eId) {
                Intent intent = new Intent();
                intent.setClass(FairDetailActivity.this, ActionExpertListActivity.class);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("com.fentavik.title", fairTitle);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhExpertDetail(String eId, String infoId) {
                Log.e("exhExpertDetail", "eId=" + eId);
                Intent intent = new Intent();
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.int", Integer.parseInt(infoId));
                intent.putExtra("com.fentavik.status", fairDetail.eStatus);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("type", 3);
                intent.setClass(FairDetailActivity.this, ActionRequireDetailActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void exhVideoDockList(String currentEid) {
                Intent intent = new Intent();
                intent.putExtra("com.fentavik.fairId", currentEid + "");
                intent.setClass(FairDetailActivity.this, FairVideoDockListActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void videoDockDetail(String eid, String collegeId) {
                // Checks connectivity before opening video; collegeId goes through
                // Integer.parseInt under the same decimal-string rule as the detail methods.
                if(!NetworkUtil.isNetworkAvailable(FairDetailActivity.this)) {
                    ToastUtil.show(FairDetailActivity.this, R.string.net_no_work);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(FairDetailActivity.this, MultiVideoDetailActivity.class);
                    intent.putExtra("com.fentavik.int", Integer.parseInt(collegeId));
                    startActivity(intent);
                }
            }
        }, "keyiJs");

        // On API 21 and above, HTTP resources inside an HTTPS page are blocked; below that, the
        // WebView's defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不加载页面
                handler.cancel();
            }
        });
    }

    /**
     * 加载沟通列表，统计未读消息
     */
    private void loadTalkList(){
        // This endpoint takes the fair id under the lowercase key eid. On success the parsed
        // response goes to updateUnreadCount; errors go to handleTaskError.
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("eid", fairId);

        ApiRequest request = new ApiRequest();
        request.setParams(pMap);
        request.setResponseClass(GetFairTalkListResponse.class);
        request.setUrl(ApiConfig.getInstance().fairTalkListUrl);

        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int i, KyException e, Bundle bundle) {
                if(i == 1) {
                    GetFairTalkListResponse response = (GetFairTalkListResponse) request.getResponse() ;
                    updateUnreadCount(response);
                } else {
                    handleTaskError(i, e);
                }
            }
        });

        trackThread(taskThread);
    }

    /**
     * 更新menu icon
     */
    private void updateMenuIcons(){
        // Icon order matches the option order: share, then collect (unless the no-collect variant
        // is used), then talk. Talk is only added when eStatus is 4. Example: eStatus 4, collected
        // true, hasNewTalk false gives {share, collection_selected, ic_action_talk}. Dereferences
        // fairDetail, so callers must have it loaded.
        if ("nxjssc".equals("wuhan") || "nxjssc".equals("tjkjcg") || "nxjssc".equals("gjls") || "nxjssc".equals("longyan")|| "nxjssc".equals("yichun")) {
            if(fairDetail.eStatus == 4){
                menuIcons = new int[]{
                        R.drawable.share,
                        hasNewTalk ? R.drawable.ic_action_talk_red : R.drawable.ic_action_talk,
                };
            } else {
                menuIcons = new int[]{
                        R.drawable.share,
                };
            }
        } else {
            if(fairDetail.eStatus == 4){
                menuIcons = new int[]{
                        R.drawable.share,
                        collected ? R.drawable.collection_selected :R.drawable.collection ,
                        hasNewTalk ? R.drawable.ic_action_talk_red : R.drawable.ic_action_talk,
                };
            } else {
                menuIcons = new int[]{
                        R.drawable.share,
                        collected ? R.drawable.collection_selected :R.drawable.collection ,
                };
            }
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect(){
        // Runs the delete off the main thread. If talkList is empty nothing is deleted and no
        // message is posted, so collected and the icons stay as they were.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao dao = new CollectDao(FairDetailActivity.this);
                    if (talkList.size() > 0 && talkList != null) {
                        dao.delete(talkList.get(0).id);
                        Message msg = messageHandler.obtainMessage();
                        msg.what = MSG_CANCEL_COLLECT;
                        msg.sendToTarget();
                    }
            }
        }).start();
    }

    /**
     * 添加收藏
     */
    private void addCollect(){
        // Snapshots the current detail fields into FairAbsInfoNew, stores it as JSON keyed by fair
        // id, user and channel, and reports success as msg.obj. If fairDetail is null nothing is
        // inserted or posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson() ;
                FairAbsInfoNew info = new FairAbsInfoNew() ;
                if(fairDetail != null){
                    info.eName = fairDetail.eName;
                    info.eTime = fairDetail.eTime;
                    info.sponsor = fairDetail.sponsor;
                    info.joinNum = fairDetail.joinNum;
                    info.flowerNum = fairDetail.flowerNum;
                    info.congratulationNum = fairDetail.congratulationNum;
                    info.eLogo = fairDetail.eLogo;
                    info.eStatus = fairDetail.eStatus;
                    info.eId = fairDetail.eId;
                    if("nxjssc".equals("keyi")){
                        info.channelUserId = UserSession.getChannelUserId();
                        info.channelId = UserSession.getChannelId();
                        info.yunId = UserSession.getYunId();
                    }

                    String json = gson.toJson(info);
                    CollectDao dao = new CollectDao(FairDetailActivity.this);
                    CollectRecord record = new CollectRecord();
                    // loadCollectState queries by this same type value, so records written here
                    // are found there.
                    record.type = 4;
                    record.channelId = UserSession.getChannelId();
                    record.userId = UserSession.getUserId();
                    record.content = json;
                    record.typeId = fairId;
                    long id = dao.insert(record);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_COLLECT;
                    // An insert id greater than 0 is treated as success; any other id reports
                    // failure.
                    if(id > 0){
                        msg.obj = true;
                    } else {
                        msg.obj = false;
                    }
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 发送更新收藏记录广播
     */
    private void sendRefreshCollectBroadcast(){
        // Sent as an implicit broadcast, so any receiver registered for this action gets it. Both
        // refresh broadcasts follow every successful add and every cancel.
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect");
        sendBroadcast(intent);
    }

    /**
     * 发送更新收藏列表记录广播
     */
    private void sendRefreshCollectListBroadcast(){
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect.list");
        sendBroadcast(intent);
    }

    /**
     * 打开消息页面
     */
    private void openMessage(){
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    /**
     * 分享功能
     */
    private void share(){
        String shareContent = "";
        String shareUrl = "";
        String shareImage = "";
        if(fairDetail != null){
            // Longer share text is cut to 100 characters plus "...". A 150-character text becomes
            // 103 characters; null is passed through as null.
            if(fairDetail.shareContent != null && fairDetail.shareContent.length() > 100){
                shareContent = fairDetail.shareContent.substring(0, 100) + "...";
            } else {
                shareContent = fairDetail.shareContent;
            }
            if(!TextUtils.isEmpty(fairDetail.shareUrl)){
                shareUrl = fairDetail.shareUrl;
            }
            if(!TextUtils.isEmpty(fairDetail.shareImg)){
                String url = fairDetail.shareImg;
                // Replaces every "//upload/" with "/upload/". For example, "img//upload/a.png"
                // becomes "img/upload/a.png"; an image path without that sequence is left
                // unchanged.
                String findStr = "//upload/";
                String replaceStr = "/upload/";
                shareImage = url.replace(findStr, replaceStr);
            }
            // Nothing is shared until the detail has loaded. A missing URL or image is passed as
            // "".
            ShareUtil.share(FairDetailActivity.this, fairDetail.shareTitle, shareContent, shareUrl, shareImage);
        }
    }

    /**
     * 前往登录页
     */
    private void goLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 1 makes onActivityResult reload the detail and collect state after a
        // successful login.
        startActivityForResult(intent, 1);
    }

    /**
     * 前往报名页
     */
    private void goRegistration(){
        Intent intent = new Intent();
        Class<?> aClass = null;
        // Under this branch, certain channel ids use a screen looked up by name. If Class.forName
        // fails, the standard registration screen is used instead.
        if("nxjssc".equals("keyi")){
            if("Kjdsc".equals(UserSession.getChannelId()) || "lgttc".equals(UserSession.getChannelId())){
                try {
                    aClass = Class.forName("com.fentavik.activity.OldRegistrationActionActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if(aClass != null){
                    intent.setClass(this, aClass);
                } else {
                    intent.setClass(this, RegistrationActionActivity.class);
                }
            } else {
                intent.setClass(this, RegistrationActionActivity.class);
            }
        } else {
            intent.setClass(this, RegistrationActionActivity.class);
        }
        intent.putExtra("com.fentavik.fairId", fairId);
        // A pending signState of 0 adds the int extra 3 for the registration screen. Request code
        // 0 lets onActivityResult mark the registration as waiting for review.
        if(fairDetail.signState == 0){
            intent.putExtra("com.fentavik.int", 3);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * 关闭动画
     */
    private void stopAnimations(){
        // Each animator is null-checked because onCreate finishes early on an empty fair id,
        // before initAnimations runs, and onDestroy still calls this.
        if(flowerAnimation != null){
            flowerAnimation.stop();
        }
        if(congratulationAnimation != null){
            congratulationAnimation.stop();
        }
        if(talkAnimation != null){
            talkAnimation.stop();
        }
        if(collectAnimation != null){
            collectAnimation.stop();
        }
    }

    /**
     * 查询本展会的收藏记录，已收藏时更新收藏内容
     */
    private void loadCollectState(){
        // Looks up this user's collect record for the fair. When one exists, its stored JSON is
        // rewritten with the current detail fields under the same id, so saved lists show fresh
        // numbers. The result list is posted as MSG_TALK_LIST either way, except when records
        // exist but fairDetail is null: then the thread returns without posting and collected is
        // left unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                CollectDao dao = new CollectDao(FairDetailActivity.this);
                List<CollectRecord> list = null;
                // Two query shapes: one also filters by channel id, the other by type, user and
                // fair only.
                if("nxjssc".equals("ketao") || "nxjssc".equals("keyi")){
                    list = dao.query(null, "channelId=? and type=? and userId =? and typeId=?",
                            new String[]{UserSession.getChannelId(), "4", UserSession.getUserId(), fairId}, null, null, null, null);
                } else {
                    list = dao.query(null, "type=? and userId =? and typeId=?", new String[]{"4", UserSession.getUserId(), fairId}, null, null, null, null);
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_TALK_LIST;
                if (list != null && list.size() > 0) {
                    msg.obj = list;
                    FairAbsInfoNew info = new FairAbsInfoNew();
                    if (fairDetail == null) {
                        return;
                    }

                    info.eName = fairDetail.eName;
                    info.eTime = fairDetail.eTime;
                    info.sponsor = fairDetail.sponsor;
                    info.joinNum = fairDetail.joinNum;
                    info.flowerNum = fairDetail.flowerNum;
                    info.congratulationNum = fairDetail.congratulationNum;
                    info.eLogo = fairDetail.eLogo;
                    info.eStatus = fairDetail.eStatus;
                    info.eId = fairDetail.eId;
                    if("nxjssc".equals("keyi")){
                        info.channelUserId = UserSession.getChannelUserId();
                        info.channelId = UserSession.getChannelId();
                        info.yunId = UserSession.getYunId();
                    }

                    String json = gson.toJson(info);

                    CollectRecord record = new CollectRecord();
                    record.type = 4;
                    record.channelId = UserSession.getChannelId();
                    record.userId = UserSession.getUserId();
                    record.content = json;
                    record.typeId = fairId;

                    CollectRecord old = list.get(0);
                    record.id = old.id ;
                    dao.update(record, "id=?", new String[]{old.id + ""});
                } else {
                    msg.obj = list ;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 判断是否有新沟通消息
     * @param response 沟通列表返回值
     */
    private void updateUnreadCount(final GetFairTalkListResponse response){
        // Only runs for eStatus 4 with a non-null response, and the recent-contacts query answers
        // asynchronously. A contact's unread count is added once for each talk entry whose hxId
        // matches it. Example: entries A and B, recents A(2), B(0), C(5) gives 2, so hasNewTalk
        // becomes true. A duplicated hxId counts the same contact twice. A null or empty recents
        // list leaves hasNewTalk as it was.
        if(fairDetail != null && fairDetail.eStatus == 4) {
            if (null != response) {
                NIMClient.getService(MsgService.class).queryRecentContacts()
                        .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                            @Override
                            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                                if (recents != null && recents.size() > 0) {
                                    unreadCount = 0;
                                    for (GetFairTalkListResponse.FairTalkListInfo info : response.data) {
                                        for (RecentContact recentContact : recents) {
                                            if(recentContact.getContactId().equals(info.hxId)){
                                                unreadCount += recentContact.getUnreadCount();
                                            }
                                        }
                                    }
                                    if (unreadCount > 0) {
                                        hasNewTalk = true;
                                    } else {
                                        hasNewTalk = false;
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 设置popup menu
     */
    private void setupPopupMenu(int[] menuIcons){
        // Built once with the icons current at the first click. Every item except share requires
        // login, and a logged-out tap opens login instead.
        popupMenu = new ActionPopupMenu(this, optionNames, menuIcons);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        share();
                        break;
                    // Position 1 means messages in the no-collect variant and a collect toggle
                    // otherwise. The toggle reads the in-memory collected flag, which
                    // loadCollectState and messageHandler keep in step with the database.
                    case 1:
                        if ("nxjssc".equals("wuhan") || "nxjssc".equals("tjkjcg") || "nxjssc".equals("gjls") || "nxjssc".equals("longyan")|| "nxjssc".equals("yichun")) {
                            if (!UserSession.isLoggedIn()) {
                                goLogin();
                            } else {
                                openMessage();
                            }
                        } else {
                            if (!UserSession.isLoggedIn()) {
                                goLogin();
                            } else {
                                if (collected) {
                                    cancelCollect();
                                } else {
                                    addCollect();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (!UserSession.isLoggedIn()) {
                            goLogin();
                        } else {
                            openMessage();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 赠送鲜花或喝彩
     * @param type 1:喝彩 2:鲜花
     */
    private void sendGift(String type){
        // Success is silent: counts shown on screen are not updated until the detail is reloaded.
        // Callers play the animation right away, whatever the server answers.
        HashMap<String , String> pMap = new HashMap<>() ;
        pMap.put("eId", fairId);
        pMap.put("sendType", type);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().sendFairGiftUrl);
        request.setParams(pMap);
        request.setResponseClass(BaseResponse.class);

        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int i, KyException e, Bundle bundle) {
                if(i != 1){
                    handleTaskError(i,e);
                }
            }
        });

        trackThread(taskThread);
    }

    /**
     * 初始化鲜花和喝彩动画
     */
    private void initAnimations() {
        // All four animators sit on rl_root, 25dp square and 30dp above the bottom. Congratulation
        // is 20dp and flower 70dp from the right; collect is 20dp and talk 80dp from the left.
        // Talk uses the congratulation frames and collect uses the flower frames.
        RelativeLayout layoutBackground = (RelativeLayout) findViewById(R.id.rl_root);

        congratulationAnimation = new ZanAnimator(this, layoutBackground);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25), DensityUtil.dp2px(25));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DensityUtil.dp2px(20);
        params.bottomMargin = DensityUtil.dp2px(30);
        congratulationAnimation.setLayoutParams(params);
        congratulationAnimation.setImageResources(congratulationIcons);
        congratulationAnimation.init();

        talkAnimation = new ZanAnimator(this, layoutBackground);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25), DensityUtil.dp2px(25));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.leftMargin = DensityUtil.dp2px(80);
        params1.bottomMargin = DensityUtil.dp2px(30);
        talkAnimation.setLayoutParams(params1);
        talkAnimation.setImageResources(congratulationIcons);
        talkAnimation.init();

        collectAnimation = new ZanAnimator(this, layoutBackground);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25), DensityUtil.dp2px(25));
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.leftMargin = DensityUtil.dp2px(20);
        params2.bottomMargin = DensityUtil.dp2px(30);
        collectAnimation.setLayoutParams(params2);
        collectAnimation.setImageResources(flowerIcons);
        collectAnimation.init();

        flowerAnimation = new ZanAnimator(this, layoutBackground);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25), DensityUtil.dp2px(25));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.rightMargin = DensityUtil.dp2px(70);
        params3.bottomMargin = DensityUtil.dp2px(30);
        flowerAnimation.setLayoutParams(params3);
        flowerAnimation.setImageResources(flowerIcons);
        flowerAnimation.init();
    }

    /**
     * 加载展会详情
     */
    private void loadFairDetail(){
        HashMap<String, String> pMap = new HashMap<String, String>();
        pMap.put("eId", fairId);

        // Under this branch, launches that came from login send the channel fields read from the
        // intent's fairAbsInfo, and the request is marked as a channel request below.
        if ("nxjssc".equals("keyi") && fromLogin) {
            pMap.put("channelId", fairAbsInfo.channelId);
            pMap.put("channelUserId", fairAbsInfo.channelUserId);
            pMap.put("yunId", fairAbsInfo.yunId);
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().fairDetailUrl);

        request.setParams(pMap);

        if ("nxjssc".equals("keyi") && fromLogin) {
            request.setChannelRequest(true);
        }
        request.setResponseClass(FairDetailResponse.class);
        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int i, KyException e, Bundle bundle) {
                dismissThreadDialog();
                if(i == 1){
                    FairDetailResponse detailResponse = (FairDetailResponse)request.getResponse();
                    // Each successful load replaces fairDetail and reloads the page, then
                    // refreshes the bottom bar.
                    fairDetail = detailResponse.data;
                    if(fairDetail != null){
                        webView.loadUrl(fairDetail.url);
                        // joined flips on each logged-in load. First logged-in load: collect state
                        // is queried and joined becomes true. Next load with joined true: no
                        // query, and joined resets to false. A logged-out load always leaves it
                        // false.
                        if(UserSession.isLoggedIn() && !joined){
                            loadCollectState();
                            joined = true ;
                        } else {
                            joined = false ;
                        }
                        updateBottomView() ;
                    }
                } else {
                    handleTaskError(i, e);
                }
            }
        });
        // The task is started here and also passed to trackThread.
        startThread(taskThread);
        trackThread(taskThread);
    }

    /**
     * Popup menu点击事件
     */
    @Override
    protected void onRightButton1Click() {
        // The menu is only shown once the detail has loaded. Icons are rebuilt on every open, so
        // collected and hasNewTalk changes made since the last open are shown.
        super.onRightButton1Click();
        if(fairDetail != null){
            updateMenuIcons();
            if(popupMenu == null){
                setupPopupMenu(menuIcons);
            } else {
                popupMenu.updateIcons(menuIcons);
            }
            // Drops the menu under the right button, shifted 25dp to the left.
            popupMenu.showAsDropDown(getRightButton1(), -DensityUtil.dp2px(this, 25), 0);
        }
    }

    /**
     * 处理报名页和登录页的返回结果
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == 0 && resultCode == RESULT_OK) {
                // Updates signState and the button in place without a reload, so the next
                // goRegistration passes the pending extra.
                fairDetail.signState = 0 ;
                registrationButton.setEnabled(true);
                registrationButton.setText(R.string.wait_checking);
            } else if(requestCode == 1 && resultCode == RESULT_OK){
                loadFairDetail();
                if(!joined){
                    loadCollectState();
                    joined = true ;
                }
            }
        }
    }

    /**
     * 按钮点击事件
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Every button, including registration, is gated on login; a logged-out tap only opens
        // login.
        if(!UserSession.isLoggedIn()){
            goLogin();
        } else {
            switch (v.getId()){
                // Both flower buttons send "2" and both congratulation buttons send "1". Only the
                // animator that plays differs.
                case R.id.tv_flower:
                    sendGift("2");
                    flowerAnimation.playAnimation();
                    break;
                case R.id.tv_congratulation:
                    congratulationAnimation.playAnimation();
                    sendGift("1");
                    break;
                case R.id.tv_registration_flower:
                    collectAnimation.playAnimation();
                    sendGift("2");
                    break;
                case R.id.tv_registration_congratulation:
                    talkAnimation.playAnimation();
                    sendGift("1");
                    break;
                case R.id.tv_registration:
                    // Fast repeated taps are ignored. With no mobile number on record, the binding
                    // screen opens instead, and its OK result is handled like a login under
                    // request code 1.
                    if(!ClickUtil.isFastClick()){
                        if(TextUtils.isEmpty(UserSession.getMobile())){
                            Intent intent = new Intent();
                            intent.setClass(this, BindMobileActivity.class);
                            intent.putExtra("type", 3);
                            startActivityForResult(intent, 1);
                        } else {
                            goRegistration() ;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 创建页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing or empty fair id finishes the activity before any view or animator is created.
        fairId = intent.getStringExtra("com.fentavik.fairId");
        fairTitle = intent.getStringExtra("com.fentavik.title");
        fromLogin = intent.getBooleanExtra("from",false) ;
        if ("nxjssc".equals("keyi") && fromLogin) {
            fairAbsInfo = (FairAbsInfoNew) intent.getSerializableExtra("com.fentavik.content");
        }
        if(TextUtils.isEmpty(fairId)){
            finish();
        } else {
            // The layout must be set before initAnimations and initViews look up views.
            // setupWebView must run before loadFairDetail, whose callback loads the page and
            // toggles the bottom layouts.
            initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true).setTitle(fairTitle).
                    setLayout(R.layout.fair_detail_activity_layout).setFirstDrawableId(R.drawable.ic_action_red_more).build());
            initAnimations();
            initViews();
            setupWebView();
            loadFairDetail();
        }
    }

    /**
     * Dismissing the popup here keeps its window from staying attached after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopAnimations();
        if(popupMenu != null){
            popupMenu.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 暂停H5页面
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                // WebView.onPause is called through reflection; any failure is only printed. It
                // pauses pausable work such as animations and geolocation, but it does not pause
                // JavaScript.
                webView.getClass().getMethod("onPause").invoke(webView,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新沟通列表并恢复H5页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The talk list is refreshed on every resume while logged in, so unread counts change
        // after returning from the message screen.
        if(UserSession.isLoggedIn()){
            loadTalkList();
        }
        if (webView != null) {
            try {
                webView.getClass().getMethod("onResume").invoke(webView,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Created during activity construction, so it uses the main looper; the database threads post
     * here and all UI and flag changes happen on the main thread. Returning false lets
     * Handler.handleMessage run as well.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_COLLECT:
                    // After a successful insert, collect state is queried again so talkList gets
                    // the new record's id; without that, a cancel would find no record to delete.
                    boolean isSuccess = (Boolean) msg.obj;
                    if(isSuccess){
                        sendRefreshCollectBroadcast();
                        sendRefreshCollectListBroadcast();
                        collected = true;
                        updateMenuIcons();
                        popupMenu.updateIcons(menuIcons);
                        loadCollectState();
                        ToastUtil.show(FairDetailActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        collected = false;
                        ToastUtil.show(FairDetailActivity.this, getString(R.string.collect_fail));
                    }
                    break;
                case MSG_CANCEL_COLLECT:
                    sendRefreshCollectBroadcast();
                    sendRefreshCollectListBroadcast();
                    collected = false;
                    updateMenuIcons();
                    popupMenu.updateIcons(menuIcons);
                    ToastUtil.show(FairDetailActivity.this, getString(R.string.tribe_cancel_collect_success));
                    break ;
                case MSG_TALK_LIST:
                    // The query result replaces talkList, and collected follows whether any record
                    // exists.
                    talkList.clear() ;
                    List<CollectRecord> list = (List<CollectRecord>) msg.obj ;
                    if(list.size() > 0){
                        collected = true ;
                    } else {
                        collected = false ;
                    }
                    talkList.addAll(list);
                    break;
            }
            return false;
        }
    });

    /**
     * 更新底部按钮的view
     */
    private void updateBottomView(){
        // eStatus 5 hides the whole bar and 4 shows the ll_fair_ing layout. Any other status shows
        // the registration layout with counts and a button set by signState. A signState outside
        // -1, 0, 1 and 2 leaves the button as it was.
        if(fairDetail != null){
            if(fairDetail.eStatus == 5){
                bottomInputLayout.setVisibility(View.GONE);
            } else {
                bottomInputLayout.setVisibility(View.VISIBLE);
                if(fairDetail.eStatus == 4){
                    fairIngLayout.setVisibility(View.VISIBLE);
                    registrationLayout.setVisibility(View.GONE);
                } else {
                    fairIngLayout.setVisibility(View.GONE);
                    registrationLayout.setVisibility(View.VISIBLE);
                    flowerCountView.setText(getString(R.string.flower_number) + fairDetail.flowerNum);
                    congratulationCountView.setText(getString(R.string.congratulation_number) + fairDetail.congratulationNum);
                    switch (fairDetail.signState){
                        case -1:
                            registrationButton.setEnabled(true);
                            registrationButton.setText(R.string.i_will_registrate);
                            break;
                        case 0:
                            registrationButton.setEnabled(true);
                            registrationButton.setText(R.string.wait_checking);
                            break;
                        case 1:
                            // Only state 1 changes the button's colors and disables it; the other
                            // states set the enabled flag and the label only.
                            registrationButton.setBackgroundColor(getResources().getColor(R.color.border_gray));
                            registrationButton.setTextColor(getResources().getColor(R.color.white));
                            registrationButton.setEnabled(false);
                            registrationButton.setText(R.string.registrate_successfully);
                            break;
                        case 2:
                            registrationButton.setEnabled(true);
                            registrationButton.setText(R.string.re_registrate);
                            break;
                    }
                }
            }
        }
    }
}
