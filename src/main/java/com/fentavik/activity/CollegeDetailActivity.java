/*
 * Shows one college's detail: a header with photo, name and address, a title indicator bound to a
 * four-page pager, and title-bar actions to chat, collect and share. onCreate reads the extras,
 * builds the views and the empty view, then requests the detail. On success the header is filled,
 * the pager is built and, if the user is logged in, the local collect state is read. Collect
 * insert, delete and query run on plain threads against CollectDao and post their results to the
 * handler, which updates collected, collectList and the icon on the main thread. Login opens for a
 * result with request code 1, and a successful return reads the collect state.
 */
package com.fentavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.indicator.CommonNavigator;
import com.ky.indicator.CommonNavigatorAdapter;
import com.ky.indicator.IPagerIndicator;
import com.ky.indicator.IPagerTitleView;
import com.ky.indicator.LinePagerIndicator;
import com.ky.indicator.MagicIndicator;
import com.ky.indicator.ScaleTransitionPagerTitleView;
import com.ky.indicator.SimplePagerTitleView;
import com.ky.indicator.ViewPagerHelper;
import com.ky.keyiimageview.CircleImageView;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.fragment.CollegeDetailFragment;
import com.fentavik.protocol.data.CollegeDetailResponse;
import com.fentavik.protocol.data.mode.CollegeInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 学校详情
 */
public class CollegeDetailActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private String collegeId;
    private CollegeInfo collegeInfo;
    private RelativeLayout rootLayout;//布局
    private RelativeLayout headerLayout;//顶部封面布局
    private CircleImageView photoView;//头像
    private ImageView collectionButton;//收藏
    private ImageView shareButton;//分享
    private ImageView talkButton;//聊天
    private ImageView backButton;//返回键
    private TextView nameView;//名称
    private TextView addressView;//地址
    private MagicIndicator indicator;
    private ViewPager viewPager;//viewPager
    private List<String> typeList;
    private String[] typeNames;
    private CollegeDetailResponse.CollegeDetailInfor detailInfo;
    private boolean collected;//是否收藏
    private View emptyView;
    private TextView emptyText;
    private ImageButton retryButton;//重试
    private final int tabMain = 0;
    private final int tabComment = 1;
    private final int tabNews = 2;
    private List<CollectRecord> collectList = new ArrayList<>();
    private int tabIndex = 0;//开始加载fragment
    private int itemId = -1;
    private boolean collectionLoaded;
    private boolean fromFlag;

    /**
     * Receives results from the worker threads by message.what: 0 carries the Boolean insert
     * outcome, 1 the queried record list, and 2 a finished delete with no payload. The Handler is
     * built without a Looper while the activity is constructed, so it handles messages on the main
     * thread, where the views may be touched.
     */
    Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0://添加收藏
                    collected = (boolean) message.obj;
                    // A successful insert notifies both collect screens and re-queries, so
                    // collectList gets the new row with its database id; cancelCollect deletes by
                    // that id.
                    if (collected) {
                        sendRefreshCollectBroadcast();
                        sendRefreshCollectListBroadcast();
                        loadCollectState();
                        ToastUtil.show(CollegeDetailActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.show(CollegeDetailActivity.this, getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case 1://加载本地收藏
                    // The list is replaced rather than merged, so it mirrors the latest query. Any
                    // row at all marks the college as collected.
                    collectList.clear();
                    List<CollectRecord> data = (List<CollectRecord>) message.obj;
                    if (data.size() > 0) {
                        collected = true;
                    } else {
                        collected = false;
                    }
                    collectList.addAll(data);
                    updateCollectIcon();
                    break;
                case 2://取消收藏
                    // collectList is left as it is here; only the flag and the icon switch to
                    // uncollected.
                    sendRefreshCollectBroadcast();
                    sendRefreshCollectListBroadcast();
                    collected = false;
                    updateCollectIcon();
                    ToastUtil.show(CollegeDetailActivity.this, getString(R.string.tribe_cancel_collect_success));
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without extras there is no college to show, so the activity closes at once.
        final Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // Bundle.getInt returns 0 for a missing key. An absent ID therefore leaves itemId at 0
        // rather than its initial -1, and an absent tab index opens the first page.
        tabIndex = extras.getInt("com.fentavik.int");
        itemId = extras.getInt("ID");
        collegeId = extras.getString("id");
        // collegeInfo may be null here; loadCollegeDetail then builds one from the response, so
        // collecting still has content to save.
        collegeInfo = (CollegeInfo) extras.getSerializable("com.fentavik.content");
        fromFlag = extras.getBoolean("from");
        // Order matters: initViews sets rootLayout, initEmptyView adds emptyView to it, and
        // only then can loadCollegeDetail's error path show emptyView.
        setContentView(R.layout.college_detail_activity);
        initViews();
        initEmptyView();
        loadCollegeDetail();

    }

    private void setupIndicator() {
        // Tab titles come from a string array. Each title position maps to the pager page with the
        // same index, through the click handler and ViewPagerHelper.
        typeNames = getResources().getStringArray(R.array.college_detial_type);
        typeList = Arrays.asList(typeNames);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return typeList == null ? 0 : typeList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.2f));
                // A 0dp line height gives the underline no visible height, so the selected tab
                // shows only through the scaled, coloured title.
                indicator.setLineHeight(DensityUtil.dp2px(context, 0));
                indicator.setColors(getResources().getColor(R.color.content_text_gray));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(typeList.get(index));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.content_text_gray));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.theme_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // An otherwise empty ColorDrawable with a 10dp intrinsic width acts as a spacer.
        // SHOW_DIVIDER_MIDDLE places it between titles and sizes the gap from that width.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtil.dp2px(CollegeDetailActivity.this, 10);
            }
        });
        // Binding happens before the pager has an adapter; the adapter is only set in
        // setupViewPager after the detail loads.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void setupViewPager() {
        ArrayList<Fragment> list = new ArrayList<>();
        // Pages are added in the order of their type argument, 0 to 3. Only the first gets the
        // loaded detailInfo. The others get collegeId to load their own content, and the last two
        // also get itemId.
        CollegeDetailFragment mainFragment = new CollegeDetailFragment();
        Bundle extras = new Bundle();
        extras.putInt("type", tabMain);
        extras.putSerializable("com.fentavik.object", detailInfo);
        mainFragment.setArguments(extras);
        list.add(mainFragment);

        CollegeDetailFragment detailFragment = new CollegeDetailFragment();
        Bundle extras2 = new Bundle();
        extras2.putInt("type", tabComment);
        extras2.putString("id", collegeId);
        detailFragment.setArguments(extras2);
        list.add(detailFragment);

        CollegeDetailFragment resultFragment = new CollegeDetailFragment();
        Bundle extras3 = new Bundle();
        extras3.putInt("type", 2);
        extras3.putString("id", collegeId);
        extras3.putInt("ID", itemId);
        resultFragment.setArguments(extras3);
        list.add(resultFragment);

        CollegeDetailFragment newsFragment = new CollegeDetailFragment();
        Bundle extras4 = new Bundle();
        extras4.putInt("type", 3);
        extras4.putString("id", collegeId);
        extras4.putInt("ID", itemId);
        newsFragment.setArguments(extras4);
        list.add(newsFragment);

        // tabIndex from the extras picks the starting page. An offscreen limit of 3 keeps the
        // other three pages alive while one is shown.
        CollegeDetailPagerAdapter adapter = new CollegeDetailPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabIndex);
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 先登录
     */
    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 1 is the value onActivityResult matches to read the collect state after
        // login.
        startActivityForResult(intent, 1);
    }

    private void addCollect() {
        // Runs the insert off the main thread and reports through handler message 0. If
        // collegeInfo is null, nothing is posted and the icon stays as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                if (collegeInfo != null) {
                    if ("nxjssc".equals("acme")) {
                        collegeInfo.channelUserId = UserSession.getChannelUserId();
                        collegeInfo.channelId = UserSession.getPlatformChannelId();
                        collegeInfo.yunId = UserSession.getYunId();
                    }
                    // The record stores the whole collegeInfo as JSON. It is keyed by the user id,
                    // the channel id and a typeId set to the college id.
                    String content = gson.toJson(collegeInfo);
                    CollectDao dao = new CollectDao(CollegeDetailActivity.this);
                    CollectRecord bean = new CollectRecord();
                    if ("nxjssc".equals("acme") && "xkx".equals(UserSession.getChannelId())) {
                        bean.type = 13;
                    } else {
                        bean.type = 2;
                    }
                    bean.channelId = UserSession.getChannelId();
                    bean.userId = UserSession.getUserId();
                    bean.content = content;
                    bean.typeId = collegeId + "";
                    long id = dao.insert(bean);

                    Message message = handler.obtainMessage();
                    message.what = 0;
                    // A positive row id counts as success; any other value is reported as failure.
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
     * 取消收藏
     */
    private void cancelCollect() {
        // Deletes only the first matching record, using its id from the last state query. With no
        // records it posts nothing, so the icon does not change.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectDao dao = new CollectDao(CollegeDetailActivity.this);
                if (null != collectList && collectList.size() > 0) {
                    dao.delete(collectList.get(0).id);
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                }
            }
        }).start();
    }

    private void share() {
        String title = "";
        String desc = "";
        String imgUrl = "";
        if (null != detailInfo) {
            desc = detailInfo.shareContent;
            // Descriptions over 100 characters are cut: a 150-character text becomes its first 100
            // characters plus three dots, 103 in all.
            if (null != desc && desc.length() > 100) {
                desc = desc.substring(0, 100) + "...";
            }
            if (!TextUtils.isEmpty(detailInfo.shareUrl)) {
                // title holds shareUrl and is passed as the fourth argument to ShareUtil.share,
                // after shareTitle and desc.
                title = detailInfo.shareUrl;
            }
            if (!TextUtils.isEmpty(detailInfo.shareImg)) {
                imgUrl = detailInfo.shareImg;
                // A doubled slash before upload is collapsed, so host//upload/x.png becomes
                // host/upload/x.png.
                imgUrl = imgUrl.replace("//upload/", "/upload/");
            }

            // Nothing is shared before the detail has loaded, because detailInfo is still null
            // then.
            ShareUtil.share(this, detailInfo.shareTitle, desc, title, imgUrl);
        }
    }

    /**
     * 加载收藏状态
     */
    private void loadCollectState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The final branch matches rows by type 2, the current user id and the college id,
                // the values addCollect writes in its else branch. Whichever query runs, its list
                // goes to handler message 1.
                CollectDao db = new CollectDao(CollegeDetailActivity.this);
                List<CollectRecord> data;
                if ("nxjssc".equals("acme") && "xkx".equals(UserSession.getChannelId())) {
                    data = db.query(null, "type=? and userId =? and typeId=?", new String[]{"13", UserSession.getUserId(), "" + collegeId}, null, null, null, null);
                } else if ("nxjssc".equals("ketao")) {
                    data = db.query(null, "channelId=? and type=? and userId =? and typeId=?", new String[]{UserSession.getChannelId(), "2", UserSession.getUserId(), "" + collegeId}, null, null, null, null);
                    Log.e("initCollect", "===" + data);
                } else {
                    data = db.query(null, "type=? and userId =? and typeId=?", new String[]{"2", UserSession.getUserId(), "" + collegeId}, null, null, null, null);
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = data;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * 发送需要刷新我的收藏页面的通知
     */
    private void sendRefreshCollectBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect");
        sendBroadcast(intent);
    }

    /**
     * 通知我的收藏列表刷新
     */
    private void sendRefreshCollectListBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect.list");
        sendBroadcast(intent);
    }

    /**
     * 更新收藏图标
     */
    private void updateCollectIcon() {
        if (collected) {
            collectionButton.setImageResource(R.drawable.collection_selected);
        } else {
            collectionButton.setImageResource(R.drawable.collection);
        }
    }

    /**
     * 关闭自己
     */
    private void closeActivity() {
        finish();
    }

    private void startChat() {
        if (!TextUtils.isEmpty(collegeId)) {
            // Chat is refused when the college id equals the signed-in user's id. An empty
            // collegeId does nothing.
            if (UserSession.getUserId().equals(collegeId)) {
                ToastUtil.show(this, getResources().getString(R.string.no_talk_myself));
            } else {
                NimUIKit.startP2PSession(this, collegeId);
            }
        }
    }

    private void initEmptyView() {
        // Inflated without a parent and added to rootLayout at the end of this method, so it
        // covers the page when made visible.
        emptyView = getLayoutInflater().inflate(R.layout.pull_to_refresh_empty, null, false);
        RelativeLayout relativeLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data);
        retryButton = (ImageButton) emptyView.findViewById(R.id.imageButton1);
        // The no-data block is pushed down by one sixth of the screen height, for example 320px on
        // a 1920px-high screen. The cast requires its parent in that layout to be a LinearLayout.
        int height = DensityUtil.getScreenHeight(this) / 6;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.setMargins(0, height, 0, 0);
        relativeLayout.setLayoutParams(layoutParams);
        emptyText = (TextView) emptyView.findViewById(R.id.no_data);
        // This back button goes through onClick, which closes the activity.
        emptyView.findViewById(R.id.iv_back).setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the whole detail request, including hiding the empty view on
                // success.
                loadCollegeDetail();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(emptyView, params);
    }

    private void loadCollegeDetail() {
        final HashMap<String, String> map = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest();
        // In the default path collegeUserId, the id from the extras, is the only parameter.
        map.put("collegeUserId", collegeId);
        if ("nxjssc".equals("acme") && fromFlag) {
            map.put("channelId", collegeInfo.channelId);
            map.put("channelUserId", collegeInfo.channelUserId);
            map.put("yunId", collegeInfo.yunId);
        }
        apiRequest.setUrl(ApiConfig.getInstance().collegeDetailUrl);
        apiRequest.setResponseClass(CollegeDetailResponse.class);
        if ("nxjssc".equals("acme") && fromFlag) {
            apiRequest.setChannelRequest(true);
        }
        apiRequest.setParams(map);
        TaskUtil.TaskThread thread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle data) {
                // The progress dialog is dismissed before either result is handled.
                dismissThreadDialog();
                // Code 1 is success. Any other code shows the empty view with the exception's
                // message and passes the error to handleTaskError.
                if (code == 1) {
                    CollegeDetailResponse response = (CollegeDetailResponse) apiRequest.getResponse();
                    if (null != response && null != response.data) {
                        detailInfo = response.data;
                        // An existing collegeInfo always takes the photo and name from the
                        // response. The three counts are filled only when empty, so values passed
                        // in by the caller are kept.
                        if (collegeInfo != null) {
                            collegeInfo.facePhoto = detailInfo.facePhoto;
                            collegeInfo.collegeName = detailInfo.collegeName;
                            if (TextUtils.isEmpty(collegeInfo.tecNum))
                                collegeInfo.tecNum = detailInfo.tecNum;
                            if (TextUtils.isEmpty(collegeInfo.expertNum))
                                collegeInfo.expertNum = detailInfo.expertNum;
                            if (TextUtils.isEmpty(collegeInfo.labNum))
                                collegeInfo.labNum = detailInfo.labNum;
                        } else {
                            // Without a passed-in collegeInfo, one is built from the response so
                            // that a later addCollect has something to serialize.
                            collegeInfo = new CollegeInfo();
                            collegeInfo.province = detailInfo.province;
                            collegeInfo.city = detailInfo.city;
                            collegeInfo.facePhoto = detailInfo.facePhoto;
                            collegeInfo.collegeName = detailInfo.collegeName;
                            collegeInfo.expertNum = detailInfo.expertNum;
                            collegeInfo.labNum = detailInfo.labNum;
                            collegeInfo.subject = detailInfo.subject;
                            collegeInfo.tecNum = detailInfo.tecNum;
                            collegeInfo.collegeUserId = detailInfo.userId;
                        }
                        // The header and pager are built only after detailInfo is set, because the
                        // first page receives it as an argument.
                        fillHeader();
                        setupViewPager();
                        emptyView.setVisibility(View.GONE);

                        //已登录时加载收藏状态
                        if (UserSession.isLoggedIn() && !collectionLoaded) {
                            // The state is read once while logged in. A success that finds it
                            // already loaded, or finds no login, resets the flag, so the next
                            // success or login return reads it again.
                            loadCollectState();
                            collectionLoaded = true;
                        } else {
                            collectionLoaded = false;
                        }
                    }
                } else {
                    showError(e.getMessage());
                    handleTaskError(code, e);
                }
            }
        });
        trackThread(thread);
        startThread(thread);
    }

    /**
     * 填充头部
     */
    private void fillHeader() {
        ImageLoader.getInstance().loadImage(detailInfo.facePhoto, photoView);
        if (!TextUtils.isEmpty(detailInfo.collegeName)) {
            nameView.setText(detailInfo.collegeName);
        }
        // The address joins both parts with a space when both exist, falls back to whichever one
        // exists, and otherwise is empty. Province A with city B gives "A B".
        if (TextUtils.isEmpty(detailInfo.province) || TextUtils.isEmpty(detailInfo.city)) {
            if (!TextUtils.isEmpty(detailInfo.province)) {
                addressView.setText(detailInfo.province);
            } else if (!TextUtils.isEmpty(detailInfo.city)) {
                addressView.setText(detailInfo.city);
            } else {
                addressView.setText("");
            }
        } else {
            addressView.setText(detailInfo.province + " " + detailInfo.city);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.college_detail_activity);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_college_detail_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(this);
        // The header is kept at a 3:1 ratio, for example 1080px wide and 360px high.
        layoutParams.height = DensityUtil.getScreenWidth(this) / 3;
        headerLayout.setLayoutParams(layoutParams);
        photoView = (CircleImageView) findViewById(R.id.cv_college_detail_photo);
        talkButton = (ImageView) findViewById(R.id.iv_college_detail_talk);
        nameView = (TextView) findViewById(R.id.tv_college_detail_name);
        addressView = (TextView) findViewById(R.id.tv_college_detail_adress);
        indicator = (MagicIndicator) findViewById(R.id.magic_indicator_college_detail);
        viewPager = (ViewPager) findViewById(R.id.vp_college_detail);
        backButton = (ImageView) findViewById(R.id.iv_college_detail_titlebar_back);
        collectionButton = (ImageView) findViewById(R.id.iv_college_detail_titlebar_collection);
        shareButton = (ImageView) findViewById(R.id.iv_college_detail_titlebar_share);
        bindClickListeners();
        // setupIndicator needs indicator and viewPager, which are found above; it runs before any
        // data has arrived.
        setupIndicator();
    }

    /**
     * 绑定控件点击事件
     */
    private void bindClickListeners() {
        talkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    public void showError(String error) {
        // Shows the empty view with the error text. The button icon reflects whether a network is
        // available.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        emptyText.setText(error);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            retryButton.setImageResource(R.drawable.ic_no_service);
        } else {
            retryButton.setImageResource(R.drawable.ic_no_data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen triggers the collect-state read, and only
        // if it has not run yet.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://从登录页返回
                    if (resultCode == RESULT_OK) {
                        // 尚未加载时加载收藏状态
                        if (!collectionLoaded) {
                            loadCollectState();
                            collectionLoaded = true;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil judges too fast are dropped, so a double tap cannot start two
        // collect threads.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
            case R.id.iv_college_detail_titlebar_back:
                closeActivity();
                break;
            case R.id.iv_college_detail_talk: // 聊天
                if (UserSession.isLoggedIn()) {
                    startChat();
                } else {
                    startLogin();
                }
                break;
            case R.id.iv_college_detail_titlebar_collection: // 收藏
                if (UserSession.isLoggedIn()) {
                    // Chat and collect need a login; otherwise the login screen opens. Collect
                    // toggles: a collected college has its record deleted, and an uncollected one
                    // gets a record inserted.
                    if (collected) {
                        cancelCollect();
                    } else {
                        addCollect();
                    }
                } else {
                    startLogin();
                }
                break;
            case R.id.iv_college_detail_titlebar_share:// 分享
                share();
                break;
        }
    }
}
