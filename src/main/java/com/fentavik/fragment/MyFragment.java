/*
 * Builds the account tab: a header with avatar and name, plus rows that open the profile,
 * messages, actions, live list, favourites, card, password, settings, about and feedback screens.
 * initView inflates the layout and wires the clickable views to onClick. It then decides which
 * rows show by comparing string literals, fills the header from UserSession, and registers a
 * receiver on the host activity that onDestroy unregisters. Most rows check UserSession.isLoggedIn
 * first and otherwise start LoginActivity for request code 0; onActivityResult refreshes the
 * header when that login returns RESULT_OK, and onResume refreshes it each time.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.keyiimageview.CircleImageView;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.AboutUsActivity;
import com.fentavik.activity.ServerActivity;
import com.fentavik.activity.action.MyActionKindListActivity;
import com.fentavik.activity.baseinfo.BaseInfoActivity;
import com.fentavik.activity.login.ChangePasswordActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.activity.setting.FeedBackActivity;
import com.fentavik.activity.setting.SettingActivity;
import com.fentavik.personal.CardActivity;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView facePhoto;
    private ImageView settingIcon;

    private TextView showName;
    private LinearLayout headerView;
    private TextView redPointView;
    private TextView redPointCountView;
    private TextView liveText;

    private LinearLayout myMessagesLayout;
    private LinearLayout baseInfoLayout;
    private LinearLayout myLiveLayout;
    private LinearLayout myActionLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout settingLayout;
    private LinearLayout myOnlineActionLayout;
    private LinearLayout myCollectLayout;
    private LinearLayout feedbackLayout;
    private TextView feedbackText;
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Handles the two actions registered in initView: the live action decides again whether the
     * live row shows and which icon it gets, and the action one decides again whether the "my
     * action" row shows.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction must be non-null because equals is called on it; broadcasts that match the
            // registered filter carry one of the two actions.
            String action = intent.getAction();

            if (action.equals("action.refresh.my.live")) {
                if ("nxjssc".equals("ketao")) {
                    refreshUserInfo();
                }
                // The last operand compares "nxjssc" with itself, so the whole test holds and the
                // live row is shown whatever the channel id is.
                if (("nxjssc".equals("ketao")
                        && (TextUtils.isEmpty(UserSession.getChannelId())
                        || "ketao".equals(UserSession.getChannelId())))
                        || "nxjssc".equals("keyi")
                        || "nxjssc".equals("nxjssc")) {
                    myLiveLayout.setVisibility(View.VISIBLE);
                    Drawable drawable;
                    // Both sides are "nxjssc", so ic_ningxia_live is the icon picked.
                    if ("nxjssc".equals("nxjssc")) {
                        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_ningxia_live);
                    } else if ("nxjssc".equals("ketao")) {
                        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_live);
                    } else {
                        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyi_live);
                    }
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    liveText.setCompoundDrawables(drawable, null, null, null);
                } else {
                    myLiveLayout.setVisibility(View.GONE);
                }
            } else if (action.equals("action.refresh.my.action")) {
                if (myActionLayout != null) {
                    // "nxjssc" never equals "keyi", so this test is false and the row is shown;
                    // initViews applies the same rule, and the two must stay in step.
                    if ("nxjssc".equals("keyi") && "xkx".equals(UserSession.getChannelId())) {
                        myActionLayout.setVisibility(View.GONE);
                    } else {
                        myActionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Starts an explicit intent with no extras and no request code, so no result comes back to
     * this fragment.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * The URL travels under "com.fentavik.string" and the title under "title". ServerActivity reads
     * these keys.
     */
    private void openServerActivity(String serverUrl) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ServerActivity.class);
        intent.putExtra("com.fentavik.string", serverUrl);
        intent.putExtra("title", getString(R.string.service));
        startActivity(intent);
    }

    /**
     * Must run after rootView is inflated, because every lookup here assumes the my_fragment
     * layout contains these ids; each listener set here routes taps to onClick.
     */
    private void initViews() {
        facePhoto = rootView.findViewById(R.id.iv_my_fragment_facephoto);
        facePhoto.setOnClickListener(this);

        showName = rootView.findViewById(R.id.tv_my_fragment_showname);
        showName.setOnClickListener(this);

        baseInfoLayout = rootView.findViewById(R.id.ll_my_fragment_base_info);
        baseInfoLayout.setOnClickListener(this);

        myLiveLayout = rootView.findViewById(R.id.ll_my_fragment_my_live);
        myLiveLayout.setOnClickListener(this);

        myActionLayout = rootView.findViewById(R.id.ll_my_fragment_my_action);
        myActionLayout.setOnClickListener(this);

        changePasswordLayout = rootView.findViewById(R.id.ll_my_fragment_change_password);
        changePasswordLayout.setOnClickListener(this);

        aboutUsLayout = rootView.findViewById(R.id.ll_my_fragment_about_ours);
        aboutUsLayout.setOnClickListener(this);

        settingLayout = rootView.findViewById(R.id.ll_my_fragment_setting);
        settingLayout.setOnClickListener(this);

        myMessagesLayout = rootView.findViewById(R.id.ll_my_fragment_my_messages);
        myMessagesLayout.setOnClickListener(this);

        redPointView = rootView.findViewById(R.id.tv_my_message_red_point);
        redPointCountView = rootView.findViewById(R.id.tv_my_message_red_point_count);

        headerView = rootView.findViewById(R.id.ll_header_view);
        liveText = rootView.findViewById(R.id.tv_live);
        myOnlineActionLayout = rootView.findViewById(R.id.ll_my_fragment_my_online_action);
        myOnlineActionLayout.setOnClickListener(this);

        settingIcon = rootView.findViewById(R.id.iv_setting);

        myCollectLayout = rootView.findViewById(R.id.ll_my_fragment_my_collect);
        myCollectLayout.setOnClickListener(this);
        // The card row is not kept in a field because only its click is needed.
        rootView.findViewById(R.id.ll_my_fragment_my_card).setOnClickListener(this);

        feedbackLayout = rootView.findViewById(R.id.ll_my_fragment_feedback);
        feedbackLayout.setOnClickListener(this);

        feedbackText = rootView.findViewById(R.id.tv_feedback);

        // Uses the same visibility rule as the receiver's action branch; with the literal "nxjssc"
        // the first operand is false, so the row is shown.
        if ("nxjssc".equals("keyi") && "xkx".equals(UserSession.getChannelId())) {
            myActionLayout.setVisibility(View.GONE);
        } else {
            myActionLayout.setVisibility(View.VISIBLE);
        }

        // The first operand compares "nxjssc" with itself, so this branch runs. It shows the
        // online-action and favourites rows, hides the password and settings rows, and gives the
        // header's setting icon the job of opening settings.
        if ("nxjssc".equals("nxjssc") || "nxjssc".equals("tjkjcg")) {
            myOnlineActionLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
            settingIcon.setImageResource(R.drawable.ic_my_setting);
            settingIcon.setOnClickListener(this);
            myCollectLayout.setVisibility(View.VISIBLE);
            headerView.setBackgroundResource(R.drawable.my_bg);
            showName.setTextColor(getResources().getColor(R.color.white));
            // "nxjssc" is not "tjkjcg", so the feedback row is hidden, yet its label is still set
            // to the feedback string.
            if ("nxjssc".equals("tjkjcg")) {
                feedbackLayout.setVisibility(View.VISIBLE);
                feedbackText.setText(getString(R.string.contact_customer));
            } else {
                feedbackLayout.setVisibility(View.GONE);
                feedbackText.setText(getString(R.string.feedback));
            }
        } else {
            myOnlineActionLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            // Resource id 0 clears the icon image, and the icon gets no click listener in this
            // branch, so settings open from the settings row instead.
            settingIcon.setImageResource(0);
            headerView.setBackgroundResource(R.drawable.my_fragment_bg);
            showName.setTextColor(getResources().getColor(R.color.theme_color));
            if ("nxjssc".equals("wuhan")) {
                myMessagesLayout.setVisibility(View.GONE);
                myCollectLayout.setVisibility(View.VISIBLE);
                feedbackLayout.setVisibility(View.VISIBLE);
            } else {
                if ("nxjssc".equals("keyi")) {
                    myMessagesLayout.setVisibility(View.GONE);
                } else {
                    myMessagesLayout.setVisibility(View.VISIBLE);
                }
                myCollectLayout.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
            }
        }
        // Runs last, so the live row's visibility and icon are decided after the other rows; it
        // needs liveText, which is looked up above.
        updateLiveEntry();
    }

    /**
     * Applies the same rule as the receiver's live branch without the "keyi" operand. Before
     * initViews runs, myLiveLayout is null and nothing happens.
     */
    private void updateLiveEntry() {
        if (myLiveLayout != null) {
            // The trailing comparison of "nxjssc" with itself makes this condition true.
            if (("nxjssc".equals("ketao")
                    && (TextUtils.isEmpty(UserSession.getChannelId())
                    || "ketao".equals(UserSession.getChannelId())))
                    || "nxjssc".equals("nxjssc")) {
                myLiveLayout.setVisibility(View.VISIBLE);
                Drawable drawable;
                if ("nxjssc".equals("nxjssc")) {
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_ningxia_live);
                } else if ("nxjssc".equals("ketao")) {
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_live);
                } else {
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyi_live);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                liveText.setCompoundDrawables(drawable, null, null, null);
            } else {
                myLiveLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the live list through an implicit action string rather than a class, and the "nxjssc"
     * branch is the one taken. If no activity handles the action, the catch logs the
     * ActivityNotFoundException and the tap does nothing.
     */
    private void openLiveList() {
        try {
            if ("nxjssc".equals("keyi")) {
                Intent intent = new Intent("com.fentavik.ui.MyLiveListActivity");
                startActivity(intent);
            } else if ("nxjssc".equals("ketao")) {
                Intent intent = new Intent("com.fentavik.ketao.ui.MyLiveListActivity");
                startActivity(intent);
            } else if ("nxjssc".equals("nxjssc")) {
                Intent intent = new Intent("com.fentavik.nxjssc.ui.MyLiveListActivity");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses request code 0, the code onActivityResult checks before it refreshes the header after
     * login.
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 0);
    }

    private void openOfflineAction() {
        try {
            Intent intent = new Intent();
            // The activity is loaded by name, so if the class is missing, ClassNotFoundException
            // is logged and nothing opens.
            Class<?> cls = Class.forName("com.fentavik.activity.OfflineActionActivity");
            intent.setClass(getActivity(), cls);
            // Example: with user id 42 the URL is BASE_URL followed by
            // "/page/partActListHome?userId=42"; a null user id would add the text "null".
            String url = ApiConfig.BASE_URL + "/page/partActListHome?userId=" + UserSession.getUserId();
            // Uses the same extra key that openServerActivity uses for its URL.
            intent.putExtra("com.fentavik.string", url);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openFeedBack() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the views must exist before refreshUserInfo writes to them, and the
        // receiver is registered last so its handlers find the rows already looked up.
        rootView = inflater.inflate(R.layout.my_fragment, container, false);
        initViews();
        refreshUserInfo();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refresh.my.live");
        intentFilter.addAction("action.refresh.my.action");
        // Registered on the host activity, so it stays active until onDestroy removes it;
        // getActivity must be non-null at this point.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    // 设置我的消息小红点可见性
    public void setRedPointVisible(boolean isVisible) {
        // Changes only the background drawable, not the visibility; a call made before initViews
        // is ignored.
        if (redPointView != null) {
            if (isVisible) {
                redPointView.setBackgroundResource(R.drawable.red_point);
            } else {
                redPointView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * Public wrapper that lets outside callers run updateLiveEntry again.
     */
    public void refreshLiveEntry() {
        updateLiveEntry();
    }

    public void refreshUserInfo() {
        // Does nothing until the layout is inflated, so an early onResume or broadcast cannot
        // write to null views.
        if (rootView != null) {
            if (UserSession.isLoggedIn()) {
                // If the photo URL is empty, the image already showing stays, because nothing
                // resets it here.
                if (!TextUtils.isEmpty(UserSession.getFacePhoto())) {
                    ImageLoader.getInstance().loadImage(UserSession.getFacePhoto(), facePhoto);
                }
                if (!TextUtils.isEmpty(UserSession.getShowName())) {
                    showName.setText(UserSession.getShowName());
                } else {
                    // Falls back to the user id when no display name is set.
                    showName.setText(UserSession.getUserId());
                }
            } else {
                // When logged out, the default face and the not-logged-in label replace whatever
                // the last user left behind.
                facePhoto.setImageResource(R.drawable.face_default_img);
                showName.setText(getString(R.string.no_login));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started by gotoLogin with code 0 that returns RESULT_OK refreshes the
        // header.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that need a session send a logged-out user to login instead; settings and about
        // open without one.
        switch (v.getId()) {
            case R.id.iv_my_fragment_facephoto:
            case R.id.tv_my_fragment_showname:
                // When the user is already logged in, tapping the face or name does nothing.
                if (!UserSession.isLoggedIn()) {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_base_info:
                if (UserSession.isLoggedIn()) {
                    openActivity(BaseInfoActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_messages:
                if (UserSession.isLoggedIn()) {
                    try {
                        Intent intent = new Intent();
                        // The messages screen is opened by class name; if that class is absent,
                        // the exception is logged and the tap does nothing.
                        Class<?> cls = Class.forName("com.velmetia.middleplugin.nim.main.activity.MessageActivity");
                        intent.setClass(getActivity(), cls);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_online_action:
                if (UserSession.isLoggedIn()) {
                    openActivity(MyActionKindListActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_action:
                if (UserSession.isLoggedIn()) {
                    // This test holds with these literals, so a logged-in tap opens the web-based
                    // offline action page rather than MyActionKindListActivity.
                    if ("nxjssc".equals("nxjssc") || "nxjssc".equals("tjkjcg")) {
                        openOfflineAction();
                    } else {
                        openActivity(MyActionKindListActivity.class);
                    }
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_live:
                if (UserSession.isLoggedIn()) {
                    openLiveList();
                } else {
                    gotoLogin();
                }
                break;
            case R.id.iv_setting:
            case R.id.ll_my_fragment_setting:
                openActivity(SettingActivity.class);
                break;
            case R.id.ll_my_fragment_about_ours:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.ll_my_fragment_change_password:
                if (UserSession.isLoggedIn()) {
                    openActivity(ChangePasswordActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_collect:
                if (UserSession.isLoggedIn()) {
                    // The first branch is taken, opening favourites through an implicit action
                    // string.
                    if ("nxjssc".equals("nxjssc")) {
                        Intent intent = new Intent("com.fentavik.nxjssc.ui.MyCollectActivity");
                        startActivity(intent);
                    } else if ("nxjssc".equals("wuhan")) {
                        Intent intent = new Intent("com.fentavik.wuhan.ui.MyCollectActivity");
                        startActivity(intent);
                    } else if ("nxjssc".equals("tjkjcg")) {
                        Intent intent = new Intent("com.fentavik.tjkjcg.ui.MyCollectActivity");
                        startActivity(intent);
                    }
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_my_card:
                if (UserSession.isLoggedIn()) {
                    openActivity(CardActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_my_fragment_feedback:
                // The "nxjssc" operand makes this true, so feedback opens the customer service
                // page without any login check.
                if ("nxjssc".equals("keyi")
                        || "nxjssc".equals("ketao")
                        || "nxjssc".equals("nxjssc")
                        || "nxjssc".equals("tjkjcg")) {
                    openServerActivity(ApiConfig.getInstance().customerServiceUrl);
                } else {
                    if (UserSession.isLoggedIn()) {
                        openFeedBack();
                    } else {
                        gotoLogin();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment returns to the foreground, which picks up
        // session changes made on other screens.
        refreshUserInfo();
    }

}
