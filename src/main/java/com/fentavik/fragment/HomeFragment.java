/*
 * Drives the home screen: it settles on a city channel, then fills the page from the server and
 * keeps a rotating "guess" list below it. On first lazy load a city cached as JSON in AppPrefs is
 * applied directly. Otherwise the Baidu location client supplies province, city and district for a
 * server match, and when no channel matches, a grid of cities is shown so the user can pick one.
 * applyCityMatch stores the choice, updates UserSession and the host, and is followed by
 * loadHomeData and loadGuessList. requestType and emptyGuesses together decide which of six
 * categories the next guess request asks for and when to stop after empty answers.
 */
package com.fentavik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.keyiimageview.CircleImageView;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.DuliAppResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.CityGridAdapter;
import com.fentavik.activity.ActionActivity;
import com.fentavik.activity.CollegeDetailActivity;
import com.fentavik.activity.ExpertDetailActivity;
import com.fentavik.activity.PatentDetailActivity;
import com.fentavik.activity.PlatformDataActivity;
import com.fentavik.activity.QuestionnaireActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.SearchActivity;
import com.fentavik.activity.ShareHallActivity;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.protocol.data.ChangeAchievementResponse;
import com.fentavik.protocol.data.ChangeCollegeResponse;
import com.fentavik.protocol.data.ChangeDemandResponse;
import com.fentavik.protocol.data.ChangeExpertResponse;
import com.fentavik.protocol.data.ChangePatentResponse;
import com.fentavik.protocol.data.ChangeProviderResponse;
import com.fentavik.protocol.data.CityListResponse;
import com.fentavik.protocol.data.CityMatchResponse;
import com.fentavik.protocol.data.HomeResponse;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.fentavik.protocol.data.mode.AdsInfo;
import com.fentavik.protocol.data.mode.CityMatchInfo;
import com.fentavik.protocol.data.mode.CollegeInfo;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.protocol.data.mode.HomeActionInfo;
import com.fentavik.protocol.data.mode.HomeInfo;
import com.fentavik.protocol.data.mode.KeYiNoticeListInfor;
import com.fentavik.protocol.data.mode.PatentInfo;
import com.fentavik.protocol.data.mode.ProviderInfo;
import com.fentavik.protocol.data.mode.ResExpertInfo;
import com.fentavik.utils.AdUtils;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.SmoothMarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works as refresh, click, grid-item and banner listener at once, so every tap on this screen ends
 * up in one of its callbacks. The host activity has to implement ChannelCallback, because onAttach
 * casts it without a check. Its views exist only after initView has run.
 */
public class HomeFragment extends LazyBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener , BGABanner.Adapter, BGABanner.Delegate {
    private final String TAG = HomeFragment.class.getSimpleName();
    private TextView searchText;
    private GridView cityGrid;
    private SwipeRefreshLayout refreshLayout;
    private CityGridAdapter cityAdapter;
    /**
     * Created lazily by startLocation and stopped by LocationReceiver as soon as the first fix
     * arrives.
     */
    private LocationClient locationClient = null;
    /**
     * province, city and district stay null until LocationReceiver runs, which swaps any null part
     * for an empty string. requestCityMatch sends them as request parameters.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Set only from a successful home response with non-null data, and the bind methods read it
     * without a null check, so they may run only after that assignment.
     */
    private HomeInfo homeData;
    private TextView channelNameText;
    private BGABanner banner;

    private LinearLayout noticeLayout;
    private ImageView noticeMoreIcon;
    private SmoothMarqueeView noticeMarquee;
    private ImageView resultsIcon;
    private ImageView demandIcon;
    private ImageView expertIcon;
    private ImageView actionIcon;
    private ImageView hallIcon;
    private ImageView collegeIcon;

    private ViewFlipper dataFlipper;
    private TextView platformDataMore;

    private ImageView questionnaireIcon;

    private LinearLayout actionItemsLayout;
    private ImageView onlineImage;
    private TextView onlineMore;

    private TextView policyMore;
    private LinearLayout policyLayout;
    private LinearLayout newsLayout;
    private LinearLayout serviceLayout;
    private TextView changeText;
    private LinearLayout guessListLayout;


    // 定位语句接收器
    public BDLocationListener locationListener = new LocationReceiver();
    /**
     * A copy of homeData.adPics, used only as the source for the two parallel banner lists below.
     */
    private ArrayList<AdsInfo> adsList = new ArrayList<AdsInfo>();

    /**
     * bannerImages feeds the banner pages and bannerLinks feeds clicks. Both are cleared and
     * refilled together in bindBanner, so index i in one always matches index i in the other.
     */
    private List<String> bannerImages = new ArrayList<String>();
    private List<String> bannerLinks = new ArrayList<String>();
    /**
     * Makes restoreCachedCity do its work once per fragment instance, so later lazy loads neither
     * reapply the cached city nor start locating again.
     */
    private boolean cityRestored = false;
    /**
     * Zero until the first guess request, and 1 to 6 after that. The guess listener reads this
     * field when the response arrives, so dispatchResponse picks its handler from the value at
     * that moment.
     */
    private int requestType = 0;

    /**
     * Implemented by the host activity. setChannelName gets an empty string whenever the city grid
     * is hidden and the city label string whenever it is shown. onChannelChanged fires after a
     * channel has been applied.
     */
    public interface ChannelCallback {
        public void onChannelChanged();

        public void setChannelName(String name);
    }

    private ChannelCallback callback;

    /**
     * Rebuilt from homeData.noticeList on every bindNotice call, then handed whole to the marquee.
     */
    private ArrayList<String> noticeTitles = new ArrayList<String>();
    private ArrayList<Integer> noticeIndexes = new ArrayList<Integer>();

    /**
     * 加载页面布局
     */
    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false, so no container layout params are
        // applied to the root. The result is stored in contentView, which initView searches.
        contentView = inflater.inflate(R.layout.home_fragment_layout, null, false);
    }

    /**
     * 加载轮播图片
     */
    @Override
    public void fillBannerItem(BGABanner bgaBanner, View view, Object item, int position) {
        // BGABanner calls this for each page, and item is the matching entry of bannerImages. The
        // same drawable serves as placeholder and error image, and centerCrop fills the page's
        // ImageView.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.img_down_fail)
                .error(R.drawable.img_down_fail).centerCrop();
        Glide.with(getContext()).load(item).apply(options).into((ImageView) view);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the hosting activity does not implement
        // ChannelCallback, so any host of this fragment has to implement it.
        callback = (ChannelCallback) getActivity();
    }

    /**
     * 绑定页面ID
     */
    @Override
    protected void initView() {
        // restoreCachedCity and the network callbacks use cityGrid, refreshLayout and
        // channelNameText, so these lookups have to be finished before any of them runs.
        searchText = (TextView) contentView.findViewById(R.id.tv_search);
        cityGrid = (GridView) contentView.findViewById(R.id.gv_city);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.rv_home_list);

        // The adapter starts with no cities. It is filled only by updateCityList once
        // requestCityList succeeds, and onItemClick reads from it by position.
        cityAdapter = new CityGridAdapter(getActivity());
        cityGrid.setAdapter(cityAdapter);
        cityGrid.setOnItemClickListener(this);

        channelNameText = (TextView) contentView.findViewById(R.id.tv_home_channel_name);
        banner = (BGABanner) contentView.findViewById(R.id.banner_qa_accordion);

        noticeLayout = (LinearLayout) contentView.findViewById(R.id.ll_notice);
        noticeMoreIcon = (ImageView) contentView.findViewById(R.id.iv_notice_more);
        noticeMarquee = (SmoothMarqueeView) contentView.findViewById(R.id.marquee_notification);

        resultsIcon = (ImageView) contentView.findViewById(R.id.iv_results);
        demandIcon = (ImageView) contentView.findViewById(R.id.iv_demand);
        expertIcon = (ImageView) contentView.findViewById(R.id.iv_expert);
        actionIcon = (ImageView) contentView.findViewById(R.id.iv_action);
        hallIcon = (ImageView) contentView.findViewById(R.id.iv_hall);
        collegeIcon = (ImageView) contentView.findViewById(R.id.iv_college);

        dataFlipper = (ViewFlipper) contentView.findViewById(R.id.filpper);
        platformDataMore = (TextView) contentView.findViewById(R.id.tv_platform_data_more);

        questionnaireIcon = (ImageView)contentView.findViewById(R.id.iv_questionnaire);

        actionItemsLayout = (LinearLayout) contentView.findViewById(R.id.ll_action_item);
        onlineMore = (TextView) contentView.findViewById(R.id.tv_online_more);
        onlineImage = (ImageView) contentView.findViewById(R.id.iv_online);

        policyMore = (TextView) contentView.findViewById(R.id.tv_policy_consultation_more);
        policyLayout = (LinearLayout) contentView.findViewById(R.id.ll_policy);
        newsLayout = (LinearLayout) contentView.findViewById(R.id.ll_news);
        serviceLayout = (LinearLayout) contentView.findViewById(R.id.ll_service);

        changeText = (TextView) contentView.findViewById(R.id.tv_home_change);
        guessListLayout = (LinearLayout) contentView.findViewById(R.id.ll_home_guess_list);

        // Both helpers attach listeners to the views found above, so they have to stay after the
        // lookups.
        initRefresh();
        setClickListeners();
    }

    /**
     * 懒加载页面数据
     */
    @Override
    protected void onLazyLoad() {
        // Lazy loading depends only on the cached-city check. All data requests start from there
        // or from the location result.
        restoreCachedCity();
    }

    @Override
    public void onRefresh() {
        // Without a cached city, a pull redoes the channel match using whatever province, city and
        // district were last received. With one, the page reloads and the guess list moves to the
        // next category, since every loadGuessList call advances requestType.
        String cityJson = AppPrefs.getCityJson();
        if (TextUtils.isEmpty(cityJson)) {
            requestCityMatch();
        } else {
            loadHomeData();
            loadGuessList();
        }
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
        // The distance and offsets are raw pixels: a pull of 100 px starts a refresh, and the
        // spinner scales in while moving from 100 to 200 px.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setProgressViewOffset(true, 100, 200);
    }

    private void setClickListeners() {
        // All these views send taps to onClick. The banner delegate goes to onBannerItemClick
        // instead, and the city grid's item listener was set in initView.
        searchText.setOnClickListener(this);

        channelNameText.setOnClickListener(this);
        banner.setDelegate(this);
        noticeMoreIcon.setOnClickListener(this);
        changeText.setOnClickListener(this);
        resultsIcon.setOnClickListener(this);
        demandIcon.setOnClickListener(this);
        expertIcon.setOnClickListener(this);
        actionIcon.setOnClickListener(this);
        hallIcon.setOnClickListener(this);
        collegeIcon.setOnClickListener(this);
        platformDataMore.setOnClickListener(this);
        questionnaireIcon.setOnClickListener(this);
        onlineMore.setOnClickListener(this);
        onlineImage.setOnClickListener(this);
        policyMore.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // When ClickUtil.isFastClick() returns true, the whole tap is dropped before the switch,
        // so no branch below runs.
        if(ClickUtil.isFastClick())
            return;

        switch (view.getId()) {
            case R.id.tv_search:
                openSearch();
                break;

            case R.id.tv_home_channel_name:
                showCityGrid();
                break;

            // The information broadcast carries an int key: 0 for the notice and policy "more"
            // links, 3 for policy, 2 for news and 1 for service.
            case R.id.iv_notice_more:
                sendInformationBroadcast(0);
                break;

            // The tab-change broadcast carries a string key: "result", "demand", "talent" or
            // "college".
            case R.id.iv_results:
                sendTabChange("result");
                break;
            case R.id.iv_demand:
                sendTabChange("demand");
                break;
            case R.id.iv_expert:
                sendTabChange("talent");
                break;
            // Three views share one branch, so the action icon, the online "more" text and the
            // online image all open ActionActivity.
            case R.id.iv_action:
            case R.id.tv_online_more:
            case R.id.iv_online:
                openActivity(ActionActivity.class);
                break;
            case R.id.iv_hall:
                openActivity(ShareHallActivity.class);
                break;

            case R.id.iv_college:
                sendTabChange("college");
                break;

            case R.id.tv_platform_data_more:
                openActivity(PlatformDataActivity.class);
                break;

            case R.id.iv_questionnaire:
                openActivity(QuestionnaireActivity.class);
                break;

            case R.id.tv_policy_consultation_more:
                sendInformationBroadcast(0);
                break;

            case R.id.ll_policy:
                sendInformationBroadcast(3);
                break;
            case R.id.ll_news:
                sendInformationBroadcast(2);
                break;
            case R.id.ll_service:
                sendInformationBroadcast(1);
                break;

            // Only asks for the next category. The list already on screen stays until a non-empty
            // answer replaces it.
            case R.id.tv_home_change:
                loadGuessList();
                break;
        }
    }

    /**
     * Sent through the host activity, so getActivity() must be non-null, meaning the fragment has
     * to be attached when a tap arrives.
     */
    private void sendInformationBroadcast(int key) {
        Intent intent = new Intent();
        intent.setAction("action.key.to.information");
        intent.putExtra("com.fentavik.int", key);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Carries no extras. applyCityMatch sends it straight after storing a new channel.
     */
    private void sendRefreshCollectBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.collect.type");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Carries no extras either, and applyCityMatch sends it right after the collect refresh.
     */
    private void sendRefreshLiveBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.my.live");
        getActivity().sendBroadcast(intent);
    }

    /**
     * position is an index into cityAdapter. The chosen city is applied first, then the grid gives
     * way to the content, the host label is cleared, and home data and the next guess category are
     * requested for the new channel.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // cityAdapter is created in initView, so this check only fails if a grid click arrives
        // before the view has been set up.
        if (cityAdapter != null) {
            CityMatchInfo city = (CityMatchInfo) cityAdapter.getItem(position);
            applyCityMatch(city);

            cityGrid.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            if (callback != null) {
                callback.setChannelName("");
            }

            loadHomeData();
            loadGuessList();
        }
    }

    // 定位监听器
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stops the client before reading the fix, so the rest of this method runs only once
            // per startLocation call.
            locationClient.stop();
            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();

            if (province == null)
                province = "";

            if (city == null)
                city = "";

            if (district == null)
                district = "";

            // The grid is hidden before the match answer arrives, and requestCityMatch shows it
            // again if no channel matches.
            cityGrid.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            requestCityMatch();
        }
    }

    /**
     * The id is sent as a string with type 0, and openDemandDetail uses type 1 for the same detail
     * activity. The whole achievement object goes along under the content key.
     */
    private void openAchievementDetail(AchievementInfo achievement) {
        Intent intent = new Intent(getContext(), ResultsAndDemandsDetailActivity.class);
        intent.putExtra("id", achievement.id + "");
        intent.putExtra("type", 0);
        intent.putExtra("com.fentavik.content", achievement);
        startActivity(intent);
    }

    /**
     * Chooses the renderer from type and drops any response whose class does not match that type.
     * For example, type 2 with a ChangePatentResponse goes to showPatents, while a type 2 with any
     * other response class is ignored and nothing changes on screen.
     */
    private void dispatchResponse(int type, BaseResponse response) {
        switch (type) {
            case GUESS_TYPE_ACHIEVEMENT:
                if (response instanceof ChangeAchievementResponse) {
                    ChangeAchievementResponse achievementResponse = (ChangeAchievementResponse) response;
                    showAchievements(achievementResponse);
                }
                break;
            case GUESS_TYPE_PATENT:
                if (response instanceof ChangePatentResponse) {
                    showPatents((ChangePatentResponse) (response));
                }
                break;
            case GUESS_TYPE_COLLEGE:
                if (response instanceof ChangeCollegeResponse) {
                    showColleges((ChangeCollegeResponse) (response));
                }
                break;
            case GUESS_TYPE_EXPERT:
                if (response instanceof ChangeExpertResponse) {
                    showExperts((ChangeExpertResponse) (response));
                }
                break;
            case GUESS_TYPE_DEMAND:
                if (response instanceof ChangeDemandResponse) {
                    showDemands((ChangeDemandResponse) (response));
                }
                break;

            case GUESS_TYPE_PROVIDER:
                if (response instanceof ChangeProviderResponse) {
                    showProviders((ChangeProviderResponse) (response));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds one achievement row per item into guessListLayout, and tapping a row opens that
     * achievement's detail. A non-null response must carry non-null data, because size() is called
     * on it.
     */
    private void showAchievements(ChangeAchievementResponse achievementResponse) {
        // A null or empty result asks again, which advances to the next type. An empty category is
        // passed over instead of clearing the list, until every type has come back empty in a row.
        if (achievementResponse == null || achievementResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<AchievementInfo> achievementList = achievementResponse.data;
            int length = achievementList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final AchievementInfo achievement = achievementList.get(i);
                // Inflated with no parent, so the row's root layout params from XML are not kept,
                // and addView gives it the LinearLayout defaults.
                View itemView = inflater.inflate(R.layout.res_achievement_item_layout, null, false);
                LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.touch_helper_item);
                TextView titleText = (TextView) itemView.findViewById(R.id.tv_achievements_title);
                TextView typeText = (TextView) itemView.findViewById(R.id.tv_achievements_type);
                TextView maturityText = (TextView) itemView.findViewById(R.id.tv_achievements_maturity);
                TextView provinceText = (TextView) itemView.findViewById(R.id.tv_province);
                TextView cityText = (TextView) itemView.findViewById(R.id.tv_city);

                // The listener captures the final per-iteration achievement, so each row opens its
                // own item and not the last one in the loop.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAchievementDetail(achievement);
                    }
                });

                cityText.setText(achievement.city);
                provinceText.setText(achievement.province);
                titleText.setText(achievement.title);
                maturityText.setText(achievement.maturityDesc);
                typeText.setText(achievement.patentTypeDesc);
                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * Same pattern as showAchievements, for colleges. The old rows are replaced only when data is
     * non-empty, and an empty answer moves on to the next category through loadNextGuess.
     */
    private void showColleges(ChangeCollegeResponse collegeResponse) {
        if (collegeResponse == null || collegeResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<CollegeInfo> collegeList = collegeResponse.data;
            int length = collegeList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final CollegeInfo college = collegeList.get(i);
                View itemView = inflater.inflate(R.layout.res_college_item_layout, null, false);
                View itemLayout = itemView.findViewById(R.id.touch_helper_item);
                CircleImageView photoImage = (CircleImageView) itemView.findViewById(R.id.iv_college_icon);
                TextView titleText = (TextView) itemView.findViewById(R.id.tv_college_name);
                TextView studyText = (TextView) itemView.findViewById(R.id.tv_research_field);
                TextView provinceText = (TextView) itemView.findViewById(R.id.tv_province);
                TextView cityText = (TextView) itemView.findViewById(R.id.tv_city);
                TextView achievementNumText = (TextView) itemView.findViewById(R.id.tv_achievement_num);
                TextView expertNumText = (TextView) itemView.findViewById(R.id.tv_expert_num);
                TextView labNumText = (TextView) itemView.findViewById(R.id.tv_test_num);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCollegeDetail(college);
                    }
                });

                // The photo is loaded asynchronously through the shared ImageLoader, and the row
                // is added to the layout before the image arrives.
                ImageLoader.getInstance().loadImage(college.facePhoto, photoImage);
                titleText.setText(college.collegeName);
                studyText.setText(college.subject);
                achievementNumText.setText(college.tecNum);
                // Concatenating with "" gives setText a CharSequence, so the count is shown as
                // text and never read as a resource id.
                expertNumText.setText("" + college.expertNum);
                labNumText.setText("" + college.labNum);
                provinceText.setText(college.province);
                cityText.setText(college.city);
                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * The id extra is collegeUserId as it is, unlike the achievement and demand ids, which are
     * turned into strings.
     */
    private void openCollegeDetail(CollegeInfo info) {
        Intent intent = new Intent(getActivity(), CollegeDetailActivity.class);
        intent.putExtra("id", info.collegeUserId);
        intent.putExtra("com.fentavik.content", info);
        getActivity().startActivity(intent);
    }

    /**
     * Renders demand rows. demandType 1 to 4 puts a category icon before the title, and any other
     * value leaves the title without an icon.
     */
    private void showDemands(ChangeDemandResponse demandResponse) {
        if (demandResponse == null || demandResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<DemandInfo> demandList = demandResponse.data;
            int length = demandList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final DemandInfo demand = demandList.get(i);
                View itemView = inflater.inflate(R.layout.demands_list_item, null, false);
                View itemLayout = itemView.findViewById(R.id.touch_helper_item);
                TextView titleText = (TextView) itemView.findViewById(R.id.tv_demands_list_title);
                TextView addressText = (TextView) itemView.findViewById(R.id.tv_demands_list_adress);
                TextView priceText = (TextView) itemView.findViewById(R.id.tv_demands_list_price);

                addressText.setText(demand.province + " " + demand.city);
                titleText.setText(demand.title);
                priceText.setText(demand.price);
                Drawable drawable = null;

                switch (demand.demandType) {
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.ic_problem_require);
                        break;
                    case 2:
                        drawable = getResources().getDrawable(R.drawable.ic_investment_require);
                        break;
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.ic_consultation_require);
                        break;
                    case 4:
                        drawable = getResources().getDrawable(R.drawable.ic_patent_require);
                        break;
                    default:
                        break;
                }
                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's current bounds, so without
                    // setBounds the icon would have zero size and not show. The bounds here are
                    // the drawable's minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
                    titleText.setCompoundDrawables(drawable, null, null, null);
                    // The gap between icon and title is 10 raw pixels, and it is set only when an
                    // icon exists.
                    titleText.setCompoundDrawablePadding(10);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDemandDetail(demand);
                    }
                });

                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * A null demand opens nothing. The id goes as a string with type 1, which tells the shared
     * detail activity this is a demand and not an achievement.
     */
    private void openDemandDetail(DemandInfo info) {
        if (info != null) {
            Intent intent = new Intent(getContext(), ResultsAndDemandsDetailActivity.class);
            intent.putExtra("id", info.id + "");
            intent.putExtra("type", 1);
            intent.putExtra("com.fentavik.content", info);
            startActivity(intent);
        }
    }

    /**
     * Converts eId to a string for the fair id extra and passes eName as the title, whatever its
     * value.
     */
    private void openFairDetail(HomeActionInfo info) {
        Intent intent = new Intent();
        intent.setClass(getContext(), FairDetailActivity.class);
        intent.putExtra("com.fentavik.fairId", info.eId + "");
        intent.putExtra("com.fentavik.title", info.eName);
        startActivity(intent);
    }

    /**
     * Renders expert rows. The address line is hidden only when both province and city are empty;
     * otherwise both are joined with a space, so province "A" with an empty city shows as "A ".
     */
    private void showExperts(ChangeExpertResponse expertResponse) {
        if (expertResponse == null || expertResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<ResExpertInfo> expertList = expertResponse.data;
            int length = expertList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final ResExpertInfo expert = expertList.get(i);
                View itemView = inflater.inflate(R.layout.experts_list_item, null, false);
                View itemLayout = itemView.findViewById(R.id.touch_helper_item);
                CircleImageView photoImage = (CircleImageView) itemView.findViewById(R.id.cv_experts_list_photo);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_experts_list_name);
                TextView worksText = (TextView) itemView.findViewById(R.id.tv_experts_list_works);
                TextView addressText = (TextView) itemView.findViewById(R.id.tv_experts_list_adress);

                ImageLoader.getInstance().loadImage(expert.facePhoto, photoImage);
                nameText.setText(expert.showName);
                worksText.setText(expert.subject);
                if (TextUtils.isEmpty(expert.province) && TextUtils.isEmpty(expert.city)) {
                    addressText.setVisibility(View.GONE);
                } else {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(expert.province + " " + expert.city);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openExpertDetail(expert);
                    }
                });
                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * Renders patent rows with an image, a name and a price, which is prefixed by the escaped sign
     * in the string literal.
     */
    private void showPatents(ChangePatentResponse patentResponse) {
        if (patentResponse == null || patentResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<PatentInfo> patentList = patentResponse.data;
            int length = patentList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final PatentInfo patent = patentList.get(i);
                View itemView = inflater.inflate(R.layout.patent_transaction_item_layout, null, false);
                View itemLayout = itemView.findViewById(R.id.ll_item);
                ImageView photoImage = (ImageView) itemView.findViewById(R.id.iv_patent_img);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_patent_name);
                TextView priceText = (TextView) itemView.findViewById(R.id.tv_patent_price);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPatentDetail(patent);
                    }
                });

                ImageLoader.getInstance().loadImage(patent.pic, photoImage);
                nameText.setText(patent.patentName);
                priceText.setText("\u00A5" + patent.price);

                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * Renders provider rows. A null provider still adds a row, but with no image, no text and no
     * click listener.
     */
    private void showProviders(ChangeProviderResponse providerResponse) {
        if (providerResponse == null || providerResponse.data.size() == 0) {
            loadNextGuess();
        } else {
            ArrayList<ProviderInfo> providerList = providerResponse.data;
            int length = providerList.size();
            if (length > 0) {
                guessListLayout.removeAllViews();
                emptyGuesses = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < length; ++i) {
                final ProviderInfo provider = providerList.get(i);
                View itemView = inflater.inflate(R.layout.technology_services_item_layout, null, false);
                View itemLayout = itemView.findViewById(R.id.ll_item);
                ImageView photoImage = (ImageView) itemView.findViewById(R.id.iv_tec_service_img);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_tec_company_name);
                TextView typeText = (TextView) itemView.findViewById(R.id.tv_tec_service_type);

                if (provider != null) {
                    ImageLoader.getInstance().loadImage(provider.facePhoto, photoImage);

                    nameText.setText(provider.companyName);
                    typeText.setText(provider.serviceRecom);

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProviderDetail(provider);
                        }
                    });
                }
                guessListLayout.addView(itemView);
            }
        }
    }

    /**
     * Passes only the patent id, under the shared int key, to PatentDetailActivity.
     */
    private void openPatentDetail(PatentInfo info) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PatentDetailActivity.class);
        intent.putExtra("com.fentavik.int", info.id);
        startActivity(intent);
    }

    /**
     * The target activity is found by class name at run time. If that class cannot be loaded, or
     * starting the activity fails, the exception is printed and no screen opens.
     */
    private void openProviderDetail(ProviderInfo info) {
        try {
            Intent intent = new Intent();
            Class<?> clz = Class.forName("com.fentavik.activity.TecServiceCompanyActivity");
            intent.setClass(getActivity(), clz);
            intent.putExtra("com.fentavik.int", info.id);
            intent.putExtra("serviceRecom", info.serviceRecom);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the expert type, user id and the expert object itself, then starts the activity
     * through the host activity.
     */
    private void openExpertDetail(ResExpertInfo expert) {
        Intent intent = new Intent();
        intent.putExtra("type", expert.expertType);
        intent.putExtra("id", expert.expertUserId);
        intent.putExtra("com.fentavik.content", expert);
        intent.setClass(getActivity(), ExpertDetailActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Starts any activity class with no extras. The onClick branches use it for screens that need
     * no data from here.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * Asks, by broadcast, for a switch to the tab named by key. The intent carries only that
     * string under "type".
     */
    private void sendTabChange(String key) {
        Intent intent = new Intent();
        intent.setAction("action.key.tab.change");
        intent.putExtra("type", key);
        getActivity().sendBroadcast(intent);
    }

    // 刷新城市列表
    private void updateCityList(ArrayList<CityMatchInfo> cityList) {
        if (cityAdapter != null) {
            cityAdapter.setData(cityList);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the chosen city as JSON first, so onRefresh() and restoreCachedCity find it on later runs.
     * It then copies the channel fields into the session and broadcasts the refresh-collect and
     * refresh-live actions for the new channel.
     */
    private void applyCityMatch(CityMatchInfo city) {
        String json = new Gson().toJson(city);
        AppPrefs.saveCity(json == null ? "" : json);
        // Only these six fields are copied into the session channel. Any other field of DuliApp
        // keeps its default value.
        DuliAppResponse.DuliApp channel = new DuliAppResponse.DuliApp();
        channel.channelName = city.channelName;
        channel.logo = city.logo;
        channel.channelPlace = city.channelPlace;
        channel.channelId = city.channelId;
        channel.channelUserId = city.channelUserId;
        channel.yunId = city.yunId;
        UserSession.setChannel(channel);
        sendRefreshCollectBroadcast();
        sendRefreshLiveBroadcast();
        // The label update and both host notifications run only when a callback exists. Without
        // one, the prefs, session and broadcasts still change, but the label keeps its old text.
        if (callback != null) {
            channelNameText.setText(city.channelName);
            callback.setChannelName("");
            callback.onChannelChanged();
        }
    }

    /**
     * A cached city is applied and loaded straight away without locating. A malformed cached
     * string makes Gson throw JsonSyntaxException here, before cityRestored is set.
     */
    private void restoreCachedCity() {
        if (!cityRestored) {
            String cityJson = AppPrefs.getCityJson();
            if (!TextUtils.isEmpty(cityJson)) {
                CityMatchInfo city = new Gson().fromJson(cityJson, CityMatchInfo.class);
                applyCityMatch(city);
                loadHomeData();
                loadGuessList();
                cityGrid.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                // A fixed default label is shown while the device is being located. It stays until
                // a match or a picked city replaces it.
                channelNameText.setText("宁夏");

                startLocation();
            }
            // Set in both branches, so a second lazy load does nothing even if locating is still
            // going on.
            cityRestored = true;
        }
    }

    // 开始定为
    private void startLocation() {
        // A new client is made whenever there is none or the old one is not running. The listener
        // is registered on each new client, and the old client is simply replaced.
        if (locationClient == null || !locationClient.isStarted()) {
            locationClient = new LocationClient(getActivity());
            // 注册定位语句加听器
            locationClient.registerLocationListener(locationListener);
            // 定位客户端选项
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
            option.setCoorType("bd09ll");// 设置坐标类型,getLatitude(),getLongitude
            option.setScanSpan(0);// 设置发起定位请求的间隔为0，及单次定位
            option.setIsNeedAddress(true);// 反地理信息
            option.setOpenGps(true);// 打开Gps
            option.setLocationNotify(false);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
            option.setIsNeedLocationPoiList(false);// 可选，设置是否需要POI结果
            option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位服务进程
            option.SetIgnoreCacheException(false);// 可选，设置是否收集CRASH信息
            option.setEnableSimulateGps(true);// 可选，设置是否需要过滤GPS仿真结果
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    /**
     * The six guess categories are numbered 1 to 6. GUESS_TYPE_PROVIDER doubles as the number of
     * categories, both as the rotation bound in advanceRequestType and as the empty-answer limit
     * in loadNextGuess.
     */
    private static final int GUESS_TYPE_ACHIEVEMENT = 1;
    private static final int GUESS_TYPE_PATENT = 2;
    private static final int GUESS_TYPE_COLLEGE = 3;
    private static final int GUESS_TYPE_EXPERT = 4;
    private static final int GUESS_TYPE_DEMAND = 5;
    private static final int GUESS_TYPE_PROVIDER = 6;
    // Types that came back empty in a row; once all six have, no more are asked for.
    private int emptyGuesses = 0;

    /**
     * Called for each empty answer. Trace: the first empty answer makes emptyGuesses 1 and asks
     * for the next category; after five empties the sixth category is requested; if that is empty
     * too, the count reaches 6, the method stops asking and resets the count to 0.
     */
    private void loadNextGuess() {
        if (++emptyGuesses < GUESS_TYPE_PROVIDER) {
            loadGuessList();
        } else {
            emptyGuesses = 0;
        }
    }

    /**
     * Steps requestType through 1 to 6 and wraps around: 0→1, 5→6, and 6 resets to 0 and becomes
     * 1. The first call after creation therefore asks for achievements.
     */
    private void advanceRequestType() {
        if (requestType >= GUESS_TYPE_PROVIDER) {
            requestType = 0;
        }
        requestType += 1;
    }

    /**
     * 加载猜你喜欢
     */
    private void loadGuessList() {
        // Advancing before building the request means each call, including the "change" tap and a
        // pull to refresh, asks for a different category than the last.
        advanceRequestType();

        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        // After advanceRequestType the value is always between 1 and 6, so the default branch
        // never runs.
        switch (requestType) {
            case GUESS_TYPE_ACHIEVEMENT:
                request.setUrl(ApiConfig.getInstance().changeAchievementUrl);
                request.setResponseClass(ChangeAchievementResponse.class);
                break;
            case GUESS_TYPE_PATENT:
                request.setUrl(ApiConfig.getInstance().changePatentUrl);
                request.setResponseClass(ChangePatentResponse.class);
                break;
            case GUESS_TYPE_COLLEGE:
                request.setUrl(ApiConfig.getInstance().changeCollegeUrl);
                request.setResponseClass(ChangeCollegeResponse.class);
                break;
            case GUESS_TYPE_EXPERT:
                request.setUrl(ApiConfig.getInstance().changeExpertUrl);
                request.setResponseClass(ChangeExpertResponse.class);
                break;
            case GUESS_TYPE_DEMAND:
                request.setUrl(ApiConfig.getInstance().changeDemandUrl);
                request.setResponseClass(ChangeDemandResponse.class);
                break;
            case GUESS_TYPE_PROVIDER:
                request.setUrl(ApiConfig.getInstance().changeProviderUrl);
                request.setResponseClass(ChangeProviderResponse.class);
                break;
            default:
                break;
        }

        // No parameters are sent, so the server alone decides which items of the category come
        // back.
        request.setParams(requestParamsMap);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {
                    @Override
                    public void onComplete(int status, KyException exception, Bundle result) {
                        // The loading indicator and the refresh spinner are cleared whatever the
                        // outcome, including errors.
                        hideLoading();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Status 1 is the success case here. Every other status goes with its
                        // exception to handleError.
                        if (status == 1) {
                            // requestType is read when the answer arrives, not when the request
                            // was built.
                            dispatchResponse(requestType, request.getResponse());

                        } else {
                            handleError(status, exception);
                        }
                    }
                });
        // The guess thread is tracked and then started. Both calls stay in this order for every
        // guess request.
        trackThread(thread);
        startThread(thread);
    }

    /**
     * 加载首页数据
     */
    private void loadHomeData() {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        ApiConfig.getInstance();
        request.setUrl(ApiConfig.getInstance().homeUrl);
        request.setResponseClass(HomeResponse.class);
        request.setParams(requestParamsMap);

        Thread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int status, KyException exception, Bundle result) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (status == 1) {
                    HomeResponse userResponse = (HomeResponse) request.getResponse();
                    if (userResponse == null || userResponse.data == null) {
                        return;
                    }
                    homeData = userResponse.data;
                    bindHomeData();
                } else {
                    handleError(status, exception);
                }
            }
        });
        trackThread(thread);
    }

    /**
     * The notice strip is hidden when there are no notices. The banner is rebound only when ads
     * exist, so with no ads the previous pages stay. The data flipper and the action area are
     * rebuilt on every call.
     */
    private void bindHomeData() {
        if ((homeData.noticeList == null || homeData.noticeList.size() == 0)) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            bindNotice();
        }

        if (homeData.adPics != null && homeData.adPics.size() > 0) {
            bindBanner();
        }

        bindDataFlipper();
        bindActions();
    }

    /**
     * 设置轮播图
     */
    private void bindBanner() {
        // bannerLinks and bannerImages are filled in the same order from adsList, so banner
        // position i in onBannerItemClick() maps to bannerLinks.get(i). Keep the two lists parallel.
        adsList.clear();
        adsList.addAll(homeData.adPics);

        bannerLinks.clear();
        bannerImages.clear();

        // When the server sent no ads, both lists stay empty and the banner is not given new data.
        if (adsList == null || adsList.size() == 0) {
            return;
        }

        for (int i = 0; i < adsList.size(); ++i) {
            bannerLinks.add(adsList.get(i).link);
            bannerImages.add(adsList.get(i).pic);
        }
        // Setting this fragment as adapter makes the banner call fillBannerItem for each image.
        // The second argument of setData is passed as null, so no tips are set.
        banner.setAdapter(this);
        if (bannerImages.size() != 0) {
            banner.setData(bannerImages, null);
        }
    }

    /**
     * Titles are added in server order, and a null title is added as it is.
     */
    private void bindNotice() {
        noticeTitles.clear();
        noticeIndexes.clear();

        for (KeYiNoticeListInfor notice : homeData.noticeList) {
            noticeTitles.add(notice.title);
        }
        noticeMarquee.updateTitles(noticeTitles);
    }

    /**
     * Builds two flipper pages of three cells each. The first page shows tec, expert and univ; the
     * second shows gxdj, htje and qyht. A missing entry shows "0", a default title string and an
     * empty unit.
     */
    private void bindDataFlipper() {
        // Clearing first keeps repeated binds, for example after each pull to refresh, from
        // stacking extra pages.
        dataFlipper.removeAllViews();
        View dataView = LayoutInflater.from(getActivity()).inflate(R.layout.home_data_layout, null);
        TextView tecNumText = (TextView) dataView.findViewById(R.id.tv_data_num1);
        TextView tecTitleText = (TextView) dataView.findViewById(R.id.tv_data_title1);
        TextView tecUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit1);
        TextView expertNumText = (TextView) dataView.findViewById(R.id.tv_data_num2);
        TextView expertTitleText = (TextView) dataView.findViewById(R.id.tv_data_title2);
        TextView expertUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit2);
        TextView univNumText = (TextView) dataView.findViewById(R.id.tv_data_num3);
        TextView univTitleText = (TextView) dataView.findViewById(R.id.tv_data_title3);
        TextView univUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit3);

        if (homeData.tec != null) {
            // %.0f rounds to a whole number, so 1234.6 shows as "1235"; String.format uses the
            // default locale.
            tecNumText.setText(String.format("%.0f", homeData.tec.num));
            tecTitleText.setText(homeData.tec.title);
            tecUnitText.setText(homeData.tec.unit);
        } else {
            tecNumText.setText("0");
            tecTitleText.setText(getString(R.string.type_results));
            tecUnitText.setText("");
        }

        if (homeData.expert != null) {
            expertNumText.setText(String.format("%.0f", homeData.expert.num));
            expertTitleText.setText(homeData.expert.title);
            expertUnitText.setText(homeData.expert.unit);
        } else {
            expertNumText.setText("0");
            expertTitleText.setText(getString(R.string.type_experts));
            expertUnitText.setText("");
        }

        if (homeData.univ != null) {
            univNumText.setText(String.format("%.0f", homeData.univ.num));
            univTitleText.setText(homeData.univ.title);
            univUnitText.setText(homeData.univ.unit);
        } else {
            univNumText.setText("0");
            univTitleText.setText(getString(R.string.type_colleges));
            univUnitText.setText("");
        }

        dataFlipper.addView(dataView);

        // The second page reuses the same locals on a freshly inflated layout, so the first page's
        // views are no longer referenced here.
        dataView = LayoutInflater.from(getActivity()).inflate(R.layout.home_data_layout, null);
        tecNumText = (TextView) dataView.findViewById(R.id.tv_data_num1);
        tecTitleText = (TextView) dataView.findViewById(R.id.tv_data_title1);
        tecUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit1);
        expertNumText = (TextView) dataView.findViewById(R.id.tv_data_num2);
        expertTitleText = (TextView) dataView.findViewById(R.id.tv_data_title2);
        expertUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit2);
        univNumText = (TextView) dataView.findViewById(R.id.tv_data_num3);
        univTitleText = (TextView) dataView.findViewById(R.id.tv_data_title3);
        univUnitText = (TextView) dataView.findViewById(R.id.tv_data_unit3);

        if (homeData.gxdj != null) {
            tecNumText.setText(String.format("%.0f", homeData.gxdj.num));
            tecTitleText.setText(homeData.gxdj.title);
            tecUnitText.setText(homeData.gxdj.unit);
        } else {
            tecNumText.setText("0");
            tecTitleText.setText(getString(R.string.demand_docking));
            tecUnitText.setText("");
        }

        if (homeData.htje != null) {
            // This value is concatenated, not formatted with %.0f, so it keeps its fractional part
            // the way Java prints it, e.g. 12.5 stays "12.5".
            expertNumText.setText("" + homeData.htje.num);
            expertTitleText.setText(homeData.htje.title);
            expertUnitText.setText(homeData.htje.unit);
        } else {
            expertNumText.setText("0");
            expertTitleText.setText(getString(R.string.contract_amount));
            expertUnitText.setText("");
        }

        if (homeData.qyht != null) {
            univNumText.setText(String.format("%.0f", homeData.qyht.num));
            univTitleText.setText(homeData.qyht.title);
            univUnitText.setText(homeData.qyht.unit);
        } else {
            univNumText.setText("0");
            univTitleText.setText(getString(R.string.contract_signing));
            univUnitText.setText("");
        }

        dataFlipper.addView(dataView);
    }

    /**
     * With no actions, the placeholder image is stretched to screen width at a third of that
     * height (1080 px wide gives 360 px high). Otherwise one item is added per non-null action,
     * each opening its fair detail.
     */
    private void bindActions() {
        if (homeData.actionList == null || homeData.actionList.size() <= 0) {
            onlineImage.setVisibility(View.VISIBLE);
            actionItemsLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)onlineImage.getLayoutParams();
            lp.width = DensityUtil.getScreenWidth(getActivity());
            lp.height = lp.width/3;
            onlineImage.setLayoutParams(lp);
            onlineImage.setImageResource(R.drawable.online_img);
        } else {
            onlineImage.setVisibility(View.GONE);
            actionItemsLayout.setVisibility(View.VISIBLE);
            actionItemsLayout.removeAllViews();
            for (int i = 0; i < homeData.actionList.size(); ++i) {
                final HomeActionInfo actionInfo = homeData.actionList.get(i);
                if (actionInfo != null) {
                    View dataView = LayoutInflater.from(getActivity()).inflate(R.layout.home_action_item_layout, null);
                    ImageView actionImg = (ImageView) dataView.findViewById(R.id.iv_action_img);
                    TextView eNameText = (TextView) dataView.findViewById(R.id.tv_action_title);
                    TextView eTimeText = (TextView) dataView.findViewById(R.id.tv_action_time);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) eNameText.getLayoutParams();
                    // Half of the screen width left after dp2px(50.0F). Where that returns 150, a
                    // 1080 px screen gives (1080 - 150) / 2 = 465 px.
                    lp.width = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(50.0F))/2;
                    eNameText.setLayoutParams(lp);
                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)actionImg.getLayoutParams();
                    imageParams.width = (DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(50.0F))/2;
                    // The height is two thirds of the width in integer maths, so the 465 px width
                    // above gives 465 * 2 / 3 = 310 px.
                    imageParams.height = imageParams.width * 2/3;
                    actionImg.setLayoutParams(imageParams);
                    ImageLoader.getInstance().loadImage(actionInfo.eLogo, actionImg);

                    // An empty or null name is set to "" explicitly, so the item shows no name.
                    if (!TextUtils.isEmpty(actionInfo.eName)) {
                        eNameText.setText(actionInfo.eName);
                    } else {
                        eNameText.setText("");
                    }

                    if (!TextUtils.isEmpty(actionInfo.eTime)) {
                        eTimeText.setText(actionInfo.eTime);
                    } else {
                        eTimeText.setText("");
                    }
                    // The whole item is clickable, and the captured final actionInfo makes each
                    // item open its own fair.
                    dataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFairDetail(actionInfo);
                        }
                    });

                    actionItemsLayout.addView(dataView);
                }
            }
        }
    }

    /**
     * Sends the last location parts as province, city and area. A match with a channel name
     * applies it and loads the page; a missing response, missing data or blank channel name falls
     * back to the city grid.
     */
    private void requestCityMatch() {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("province", province);
        requestParamsMap.put("city", city);
        requestParamsMap.put("area", district);

        final ApiRequest request = new ApiRequest();
        request.setParams(requestParamsMap);
        request.setResponseClass(CityMatchResponse.class);
        request.setUrl(ApiConfig.getInstance().cityMatchUrl);

        Thread thread = TaskUtil.createTask(request,
                new TaskUtil.TaskListener() {
                    @Override
                    public void onComplete(int status, KyException exception, Bundle result) {
                        if (status == 1) {
                            CityMatchResponse response = (CityMatchResponse) request.getResponse();
                            if (response == null || response.data == null
                                    || TextUtils.isEmpty(response.data.channelName)) {
                                // A location that matches no channel needs a manual choice, so the
                                // content is hidden, the host shows the city label, and the city
                                // list is requested.
                                cityGrid.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);

                                if (callback != null) {
                                    callback.setChannelName(getString(R.string.city));
                                }

                                requestCityList();
                            } else {
                                CityMatchInfo city = response.data;
                                applyCityMatch(city);
                                cityGrid.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                loadHomeData();
                                loadGuessList();
                            }
                        } else {
                            handleError(status, exception);
                        }
                    }
                });

        trackThread(thread);
    }

    /**
     * Sends no parameters. An empty or missing list returns early and leaves the grid's current
     * data unchanged.
     */
    private void requestCityList() {
        final ApiRequest request = new ApiRequest();
        request.setParams(new HashMap<String, String>());
        request.setResponseClass(CityListResponse.class);
        ApiConfig.getInstance();
        request.setUrl(ApiConfig.getInstance().cityListUrl);

        Thread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int status, KyException exception, Bundle result) {
                if (status == 1) {
                    CityListResponse response = (CityListResponse) request.getResponse();
                    if (response == null || response.data == null || response.data.size() <= 0) {
                        return;
                    }
                    updateCityList(response.data);
                } else {
                    handleError(status, exception);
                }
            }
        });
        trackThread(thread);
    }

    /**
     * Shows the city grid in place of the content and stops any running refresh spinner, since its
     * layout is now hidden. The city list is fetched again on every call.
     */
    private void showCityGrid() {
        cityGrid.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (callback != null) {
            callback.setChannelName(getString(R.string.city));
        }
        requestCityList();
    }

    /**
     * Undoes showCityGrid without applying a city, so the channel and data shown before stay in
     * place.
     */
    public void hideCityGrid() {
        cityGrid.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        if (callback != null) {
            callback.setChannelName("");
        }
    }

    @Override
    public void onBannerItemClick(BGABanner bgaBanner, View view,Object o, int i) {
        // i indexes bannerLinks, which is parallel to the images given to the banner. An empty
        // link ends the tap, and because of short-circuit evaluation isFastClick is then not
        // called.
        String link = bannerLinks.get(i);
        if(!TextUtils.isEmpty(link) && !ClickUtil.isFastClick()) {
            // Offline, a toast is shown and the link is not opened.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                ToastUtil.show(getActivity(), getString(R.string.exception_net_error));
                return;
            }
            AdUtils.openAdLink(getActivity(), link);
        }
    }

    /**
     * Only calls the superclass. No data is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
