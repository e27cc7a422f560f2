/*
 * Hosts three pages, online, offline and live, in a ViewPager under a matching row of three tab
 * labels. currentTab is the shared index: it starts from the intent's "type" extra, which
 * Bundle.getInt reads as 0 when absent. Tab clicks and page swipes both update it and recolor the
 * labels through highlightTab, which keeps the labels and the pager in step. Tab index i, label
 * tabViews[i] and fragment position i in the adapter list must all refer to the same page.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.fragment.LiveListFragment;
import com.fentavik.fragment.OfflineFragment;
import com.fentavik.fragment.OnlineFragment;

import java.util.ArrayList;

/**
 * 创新活动中间页
 *
 */
public class ActionActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private TextView onlineTab;

    private TextView offlineTab;

    private TextView liveTab;

    /**
     * Ordered like the pager: 0 online, 1 offline, 2 live.
     */
    private TextView[] tabViews = new TextView[3];

    private int currentTab = 0;

    private OnlineFragment onlineFragment;

    private OfflineFragment offlineFragment;

    private LiveListFragment liveListFragment;

    private ViewPager viewPager;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_action);
        initTabs();
    }

    /**
     * Colors the selected label with the theme color and all others with the attached word color;
     * every slot of tabViews must be filled before this is called.
     */
    private void highlightTab(int selectedTabIndex) {
        for (int i = 0; i < tabViews.length; i++) {
            if (i == selectedTabIndex) {
                tabViews[i].setTextColor(getResources().getColor(
                        R.color.theme_color));
            } else {
                tabViews[i].setTextColor(getResources().getColor(
                        R.color.attached_word_color));
            }

        }
    }

    private void initTabs() {

        onlineTab = (TextView) findViewById(R.id.tv_online);
        onlineTab.setOnClickListener(this);

        offlineTab = (TextView) findViewById(R.id.tv_offline);
        offlineTab.setOnClickListener(this);

        liveTab = (TextView) findViewById(R.id.tv_live);
        liveTab.setOnClickListener(this);

        tabViews[0] = onlineTab;
        tabViews[1] = offlineTab;
        tabViews[2] = liveTab;

        // Colors the labels for the starting tab before the pager is built, so the right label is
        // highlighted from the start.
        highlightTab(currentTab);

        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        onlineFragment = new OnlineFragment();
        offlineFragment = new OfflineFragment();
        liveListFragment = new LiveListFragment();

        // The order added here fixes each fragment's page position, which must match the tab
        // indices used in onClick.
        fragmentList.add(onlineFragment);
        fragmentList.add(offlineFragment);
        fragmentList.add(liveListFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        CollegeDetailPagerAdapter collegeDetailPagerAdapter = new CollegeDetailPagerAdapter(
                fragmentManager, fragmentList);
        viewPager.setAdapter(collegeDetailPagerAdapter);
        viewPager.setCurrentItem(currentTab);
        // With three pages, a limit of 2 keeps every fragment alive from any position, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // Swipes update currentTab and the label colors. A tab click that changes the page also
        // triggers onPageSelected, which sets the same values again.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                highlightTab(position);
            }

            @Override
            public void onPageScrolled(
                    int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int status) {

            }

        });

    }

    /**
     * Each label maps to a fixed index. The index is stored, the labels are recolored and the
     * pager jumps to that page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_online:
                currentTab = 0;
                highlightTab(currentTab);
                viewPager.setCurrentItem(currentTab);
                break;
            case R.id.tv_offline:
                currentTab = 1;
                highlightTab(currentTab);
                viewPager.setCurrentItem(currentTab);
                break;
            case R.id.tv_live:
                currentTab = 2;
                highlightTab(currentTab);
                viewPager.setCurrentItem(currentTab);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without extras keeps currentTab at 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentTab = extras.getInt("type");
        }
        setTitleWithBack(getString(R.string.science_innovate_fair),
                R.layout.action_activity_layout, false, 0);
        // Must follow setTitleWithBack, which sets the layout that initViews searches.
        initViews();
    }
}
