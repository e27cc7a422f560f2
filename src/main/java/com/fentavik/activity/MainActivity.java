/*
 * Hosts the app's five-page main screen: a pager of home, resource, information, personal and
 * collection fragments that the user cannot swipe, driven by radio buttons. The pager's
 * page-selected listener is the one place that keeps currentTab, the title bar, the tab text
 * colours and the checked button in step. Broadcasts and the instant-messaging SDK's
 * receive-message observer can switch pages or light the unread red point; both are registered in
 * onCreate and unregistered in onDestroy. The scan button opens the capture screen for logged-in
 * users, and the scanned content is posted to the scan API, whose returned URL is opened. Each
 * resume re-queries the profile and recomputes the red point.
 */
package com.fentavik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.MainPagerAdapter;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.fragment.CollectFragment;
import com.fentavik.fragment.HomeFragment;
import com.fentavik.fragment.InformationFragment;
import com.fentavik.fragment.MyFragment;
import com.fentavik.fragment.ResFragment;
import com.fentavik.protocol.data.LoadingResponse;
import com.fentavik.protocol.data.ScanResponse;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.NoScrollViewPager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the home fragment's channel callback so that a channel change on the home page can
 * refresh the resource and personal pages.
 */
public class MainActivity extends SideTransitionBaseActivity implements View.OnClickListener, HomeFragment.ChannelCallback {

    private String tag = MainActivity.class.getSimpleName();
    private NoScrollViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private FrameLayout scanLayout;
    private RadioButton mainRadio;
    private RadioButton resRadio;
    private RadioButton informationRadio;
    private RadioButton myRadio;
    //当前tab位置
    private int currentTab = 0;
    private TextView redPoint;
    /**
     * Indexed by pager position 0 to 4, so the order filled in initViews must match the fragment
     * order; updateTabColors colours entry i for page i.
     */
    private RadioButton[] tabButtons = new RadioButton[5];
    /**
     * These fragments are kept as fields so that broadcasts, callbacks and the red-point logic can
     * reach them; the collection fragment is not kept.
     */
    private HomeFragment homeFragment;
    private ResFragment resFragment;
    private MyFragment myFragment;
    private InformationFragment informationFragment;

    //返回键点击的最后时间
    private long lastBackPressTime = 0;

    private boolean pendingFlag = false;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it receives only while
     * the activity exists.
     */
    private MainActivity.TabBroadcastReceiver tabReceiver;

    /**
     * 监听tab切换的广播的接收者
     */
    private class TabBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each page jump calls setCurrentItem before forwarding the extra, so the
            // page-selected listener has already updated the title and tabs by the time the
            // fragment is told what to show.
            String action = intent.getAction();
            if ("action.key.tab.change".equals(action)) {
                // The type extra is passed on unchecked and may be null when the sender omitted
                // it.
                String savedTypeValue = intent.getStringExtra("type");
                if (null != resFragment) {
                    // Position 1 is the resource page because of the order in which initViews adds
                    // the fragments.
                    viewPager.setCurrentItem(1);
                    resFragment.scrollToTab(savedTypeValue);
                }
            } else if ("action.refresh.home.redpoint".equals(action)) {
                updateRedPoint();
            } else if ("action.key.to.information".equals(action)) {
                // Defaults to 0 when the sender gives no position.
                int currentPosition = intent.getIntExtra("com.fentavik.int", 0);
                if (null != informationFragment) {
                    viewPager.setCurrentItem(2);
                    informationFragment.setCurrentTab(currentPosition);
                }

            }
        }
    }

    /**
     * Total unread count across all sessions from the instant-messaging SDK; updateRedPoint
     * compares it with zero.
     */
    private int getUnreadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * Request code 0 is the one onActivityResult checks before it reads the scan result.
     */
    private void startScan() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("from", CaptureActivity.FROM_MAIN);
        startActivityForResult(intent, 0);
    }

    /**
     * Starts or reuses the main screen; the CLEAR_TOP and SINGLE_TOP flags together bring an
     * existing instance to the front and deliver the intent to onNewIntent instead of creating a
     * second one. Extras are copied in only when non-null.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }


    /**
     * 根据position设置标题栏
     *
     * @param position
     */
    private void updateTitleBar(int position) {
        // Positions 0 and 3 hide the title bar, 1 shows the search button, and 2 and 4 show a
        // plain title; any other position leaves the bar unchanged.
        switch (position) {
            case 0:
                setTitleBarVisible(false);
                setRightText("");
                setRightButton1Res(0);
                setBackVisible(false);
                break;
            case 1:
                setTitleBarVisible(true);
                setTitleText(getString(R.string.res_center));
                setRightButton1Res(R.drawable.ic_search);
                setBackVisible(false);
                break;
            case 2:
                setTitleBarVisible(true);
                setTitleText(getString(R.string.info_center));
                setRightText("");
                setRightButton1Res(0);
                setBackVisible(false);
                break;
            case 3:
                setTitleBarVisible(false);
                setRightText("");
                setRightButton1Res(0);
                setBackVisible(false);
                break;
            case 4:
                setTitleBarVisible(true);
                setTitleText(getString(R.string.my_collection));
                setRightText("");
                setRightButton1Res(0);
                setBackVisible(false);
                break;
        }

    }

    /**
     * For example, with position 2 entry 2 gets the theme colour and entries 0, 1, 3 and 4 get the
     * attached-word colour. All five entries must already be set by initViews.
     */
    private void updateTabColors(int position) {
        //更新未选中的按钮的颜色
        for (int i = 0; i < tabButtons.length; i++) {
            if (i == position) {
                tabButtons[i].setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                tabButtons[i].setTextColor(getResources().getColor(R.color.attached_word_color));
            }
        }

    }


    /**
     * Posts the scanned content to the scan URL. On completion the progress dialog is dismissed
     * first, whatever the outcome.
     */
    private void queryScanResult(final String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);

        final ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiConfig.getInstance().scanUrl);
        apiRequest.setResponseClass(ScanResponse.class);
        apiRequest.setParams(params);

        TaskUtil.TaskThread mCurrentThread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int result, KyException e, Bundle response) {
                dismissThreadDialog();
                // A result of 1 counts as success; a response without data or with an empty URL is
                // ignored, and any other result goes to handleTaskError.
                if (result == 1) {
                    ScanResponse responseData = (ScanResponse) apiRequest.getResponse();
                    if (responseData != null && responseData.data != null && !TextUtils.isEmpty(responseData.data.url)) {
                        openScanUrl(responseData.data.url);
                    }
                } else {
                    handleTaskError(result, e);
                }

            }
        });
        // The thread is tracked before it is started.
        trackThread(mCurrentThread);
        startThread(mCurrentThread);
    }

    /**
     * 打开扫码结果url
     *
     * @param url
     */
    private void openScanUrl(String url) {
        // The URL travels to the next screen under the string extra key.
        Intent intent = new Intent(this, OfflineActionActivity.class);
        intent.putExtra("com.fentavik.string", url);
        startActivity(intent);
    }

    private void initViews() {

        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main_viewpager);
        mainRadio = (RadioButton) findViewById(R.id.rb_main);
        mainRadio.setOnClickListener(this);
        resRadio = (RadioButton) findViewById(R.id.rb_res);
        resRadio.setOnClickListener(this);
        informationRadio = (RadioButton) findViewById(R.id.rb_information);
        informationRadio.setOnClickListener(this);
        myRadio = (RadioButton) findViewById(R.id.rb_my);
        myRadio.setOnClickListener(this);

        // This order fixes each button's tab index for updateTabColors and must match the fragment
        // order below.
        tabButtons[0] = mainRadio;
        tabButtons[1] = resRadio;
        tabButtons[2] = informationRadio;
        tabButtons[3] = myRadio;
        tabButtons[4] = (RadioButton) findViewById(R.id.rb_collect);
        tabButtons[4].setOnClickListener(this);

        scanLayout = (FrameLayout) findViewById(R.id.fl_scan);
        scanLayout.setOnClickListener(this);
        redPoint = (TextView) findViewById(R.id.tv_my_red_point);


        informationFragment = new InformationFragment();
        resFragment = new ResFragment();
        myFragment = new MyFragment();
        homeFragment = new HomeFragment();

        // Page positions come from this order: 0 home, 1 resources, 2 information, 3 personal, 4
        // collection. The receiver, onClick and updateTitleBar all depend on it.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(homeFragment);
        fragments.add(resFragment);
        fragments.add(informationFragment);
        fragments.add(myFragment);
        fragments.add(new CollectFragment());
        pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // With swiping off, pages change only through tab clicks, broadcasts and explicit
        // setCurrentItem calls.
        viewPager.setNoScroll(true);
        // A limit of four with five pages keeps every page's fragment attached, so calls made on
        // the stored fragments reach live views whichever page is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page first, because setChannelName and goBack branch on currentTab.
                currentTab = position;
                updateTitleBar(position);
                updateTabColors(position);
                switch (position) {
                    case 0:
                        mainRadio.setChecked(true);
                        break;
                    case 1:
                        resRadio.setChecked(true);
                        break;
                    case 2:
                        informationRadio.setChecked(true);
                        break;
                    case 3:
                        myRadio.setChecked(true);
                        break;
                    case 4:
                        tabButtons[4].setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Selecting the item that is already current does not fire onPageSelected, so the title
        // bar for the first page is set directly.
        viewPager.setCurrentItem(currentTab);
        updateTitleBar(currentTab);
    }

    /**
     * Queries the profile with no parameters. On success the returned user is stored only if it
     * has a user ID, and the personal page is refreshed only while a logged-in user ID exists;
     * failures go to handleTaskError.
     */
    private void refreshUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        final ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiConfig.getInstance().loadingUrl);
        apiRequest.setResponseClass(LoadingResponse.class);
        apiRequest.setParams(params);
        TaskUtil.TaskThread mCurrentThread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int result, KyException e, Bundle response) {

                if (result == 1) {
                    LoadingResponse loadingResponseData = (LoadingResponse) apiRequest.getResponse();
                    //判断返回值
                    if (loadingResponseData != null && loadingResponseData.data != null && loadingResponseData.data.user != null) {
                        if (!TextUtils.isEmpty(loadingResponseData.data.user.userId)) {
                            // Copies the session's current token onto the returned user, so the
                            // stored login info keeps that token instead of whatever the response
                            // held.
                            loadingResponseData.data.user.token = UserSession.getToken();
                            UserSession.setLoginInfo(loadingResponseData.data.user);
                        }
                        if (myFragment != null && !TextUtils.isEmpty(UserSession.getUserId()) && UserSession.isLoggedIn()) {
                            myFragment.refreshUserInfo();
                        }
                    }
                } else {
                    handleTaskError(result, e);
                }

            }
        });
        trackThread(mCurrentThread);
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 更新红点
     */
    private void updateRedPoint() {
        // Returns early when the views have not been looked up yet.
        if (null == redPoint) {
            return;
        }

        // Any unread count above zero shows the red point on the tab and on the personal page;
        // zero clears the tab's point to transparent and hides the page's.
        if (getUnreadCount() > 0) {
            redPoint.setBackgroundResource(R.drawable.red_point);
            if (null != myFragment) {
                myFragment.setRedPointVisible(true);
            }
        } else {
            redPoint.setBackgroundResource(R.color.transparent);
            if (null != myFragment) {
                myFragment.setRedPointVisible(false);
            }
        }

    }


    @Override
    public void onChannelChanged() {
        if (null != resFragment) {
            resFragment.refresh();
        }
        if (null != myFragment) {
            myFragment.refreshLiveEntry();
        }
    }

    @Override
    public void setChannelName(String name) {
        // On the home page this re-applies the page-0 title bar; on other pages it only hides the
        // back button.
        if (currentTab == 0) {
            updateTitleBar(0);
        } else {
            setBackVisible(false);
        }
    }


    @Override
    protected void goBack() {
        if (currentTab != 0) {
            return;
        }
        if (null == homeFragment) {
            return;
        }
        updateTitleBar(currentTab);
        homeFragment.onRefresh();
    }

    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();
    }

    @Override
    protected void onRightButton1Click() {
        // ClickUtil filters rapid repeat taps so that only one search screen opens.
        if (!ClickUtil.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires an OK result, request code 0 from startScan and non-null data; the result extra
        // itself is passed on without a check.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            queryScanResult(data.getStringExtra(CaptureActivity.RESULT_KEY));
        }
    }

    @Override
    public void onClick(View v) {
        // The four tab buttons and the collection button map to positions 0 to 4. The personal tab
        // also recomputes the red point from the unread count.
        switch (v.getId()) {
            case R.id.rb_main:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_res:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_information:
                viewPager.setCurrentItem(2);
                break;
            case R.id.rb_my:
                viewPager.setCurrentItem(3);
                updateRedPoint();
                break;
            case R.id.rb_collect:
                viewPager.setCurrentItem(4);
                break;
            case R.id.fl_scan:
                //检查是否已经登录，如果未登录弹出登录界面登录
                boolean isLogin = UserSession.isLoggedIn();
                if (isLogin) {
                    startScan();
                } else {
                    gotoLogin();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up its views.
        setTitleAlt("", R.layout.main_activity, false, R.id.activity_view);
        initViews();

        tabReceiver = new MainActivity.TabBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.key.tab.change");
        filter.addAction("action.refresh.home.redpoint");
        filter.addAction("action.key.to.information");
        registerReceiver(tabReceiver, filter);

        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);

        unregisterReceiver(tabReceiver);
    }

    /**
     * Initialised with the instance, before onCreate registers it, so the field is never null at
     * registration.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            onMessageReceived(imMessages);
        }

        // Any incoming batch lights the red point without checking the unread count;
        // updateRedPoint later recomputes it from the SDK total on resume, on a personal-tab tap
        // or on the refresh broadcast.
        public void onMessageReceived(List<IMMessage> messages) {
            if (null != redPoint) {
                redPoint.setBackgroundResource(R.drawable.red_point);
            }
            if (null != myFragment) {
                myFragment.setRedPointVisible(true);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //判断两次返回键的间隔时间，如果是2秒内，则退程序，否则提示再按一次退出
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    ToastUtil.show(MainActivity.this, getString(R.string.angain_to_exit));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                // Returning true consumes the back key, so the default back handling never runs.
                return true;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the profile and red point are re-checked whenever the user
        // returns to this screen.
        refreshUserInfo();
        updateRedPoint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
