/*
 * Shows a message centre with four pages: a notification list followed by three information
 * fragments that differ only by a type argument of 0, 2 and 1, in that order. A tab strip built
 * from a string array is bound to the pager, so tapping a title and changing the page stay in
 * sync. The starting page comes from an int extra read before the views are built.
 */
package com.fentavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.ky.indicator.CommonNavigator;
import com.ky.indicator.CommonNavigatorAdapter;
import com.ky.indicator.IPagerIndicator;
import com.ky.indicator.IPagerTitleView;
import com.ky.indicator.LinePagerIndicator;
import com.ky.indicator.MagicIndicator;
import com.ky.indicator.ScaleTransitionPagerTitleView;
import com.ky.indicator.SimplePagerTitleView;
import com.ky.indicator.ViewPagerHelper;
import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.fragment.InformationCentreFragment;
import com.fentavik.fragment.NotificationFragment;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.ContentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends SideTransitionBaseActivity {

    /**
     * Replaced in initNavigator by the resource string array, which titles then wraps; the number
     * of titles sets the tab count, while initFragments sets the page count.
     */
    private String[] titleArray = new String[3];
    private List<String> titles;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Taken from the int extra in onCreate, with 0 when the extra is absent.
     */
    private int initialTab = 0;

    private void initViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator_information_centre);
        viewPager = (ViewPager) findViewById(R.id.vp_information_centre);

        initNavigator();
        initFragments();

    }

    private void initFragments() {

        // Resulting pages: 0 notifications, 1 type 0, 2 type 2, 3 type 1. The titles in the string
        // array must follow the same order for each tab to label its page.
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(new NotificationFragment());
        Bundle projectBundle = new Bundle();
        projectBundle.putInt("type", 0);
        InformationCentreFragment informationFragment = new InformationCentreFragment();
        informationFragment.setArguments(projectBundle);
        list.add(informationFragment);

        Bundle consultBundle = new Bundle();
        consultBundle.putInt("type", 2);

        InformationCentreFragment consultFragment = new InformationCentreFragment();
        consultFragment.setArguments(consultBundle);
        list.add(consultFragment);

        Bundle activityBundle = new Bundle();
        activityBundle.putInt("type", 1);

        InformationCentreFragment activityFragment = new InformationCentreFragment();
        activityFragment.setArguments(activityBundle);
        list.add(activityFragment);

        CollegeDetailPagerAdapter adapter = new CollegeDetailPagerAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);

        // The ViewPager clamps an out-of-range start tab to the last page.
        viewPager.setCurrentItem(initialTab);
        // A limit of three with four pages keeps every page's fragment attached while switching.
        viewPager.setOffscreenPageLimit(3);


    }

    private void initNavigator() {
        titleArray = getResources().getStringArray(R.array.message_centre_type);
        titles = Arrays.asList(titleArray);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against titles not yet being set.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.2f));
                // A line height of 0 dp leaves the indicator line with no height, so the selected
                // tab is shown only by the title's colour and scale.
                indicator.setLineHeight(DensityUtil.dp2px(context, 0));
                indicator.setColors(getResources().getColor(R.color.content_text_gray));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);

                titleView.setText(titles.get(position));
                titleView.setTextSize(16);
                titleView.setNormalColor(getResources().getColor(R.color.content_text_gray));
                titleView.setSelectedColor(getResources().getColor(R.color.theme_color));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The divider is used only for spacing: its 10 dp intrinsic width separates titles, and
        // SHOW_DIVIDER_MIDDLE places it between titles and not at the ends.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtil.dp2px(MessageCenterActivity.this, 10);
            }
        });

        // Binding forwards the pager's scroll and selection events to the indicator, so swipes
        // also move the highlighted title.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    @Override
    protected void onRightButton1Click() {
        // Runs the base handling first, then opens the search screen.
        super.onRightButton1Click();
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentView contentView = new ContentView.ContentViewBuilder().hasBackBtn(true).setTitle("信息中心").setLayout(R.layout.information_centre_activity)
                .setFirstDrawableId(R.drawable.ic_search).build();
        // Read before initViews so that initFragments can start on the requested page.
        initialTab = getIntent().getIntExtra("com.fentavik.int", 0);
        initContentView(contentView);
        initViews();
    }
}
