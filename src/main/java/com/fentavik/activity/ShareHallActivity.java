/*
 * Shows two pages, ShareHallCreateFragment and ShareHallJoinFragment, in a swipeable pager under
 * two text tabs. Tapping a tab moves the pager and swiping fires onPageSelected. Both paths call
 * highlightTab, so the selected tab keeps the theme color and the other the secondary color.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.fragment.ShareHallCreateFragment;
import com.fentavik.fragment.ShareHallJoinFragment;

import java.util.ArrayList;

public class ShareHallActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private TextView createActionView;
    private TextView joinActionView;
    private ViewPager viewPager;
    /**
     * Tabs by page index: 0 is create, 1 is join.
     */
    private TextView[] tabViews = new TextView[2];
    private ShareHallCreateFragment createFragment;
    private ShareHallJoinFragment joinFragment;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        createActionView = (TextView) findViewById(R.id.tv_create_action);
        createActionView.setOnClickListener(this);
        joinActionView = (TextView) findViewById(R.id.tv_join_action);
        joinActionView.setOnClickListener(this);
        // tabViews must be filled before highlightTab, which loops over every entry.
        tabViews[0] = createActionView;
        tabViews[1] = joinActionView;
        highlightTab(0);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        createFragment = new ShareHallCreateFragment();
        joinFragment = new ShareHallJoinFragment();

        fragments.add(createFragment);
        fragments.add(joinFragment);

        CollegeDetailPagerAdapter adapter = new CollegeDetailPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // A limit of two covers both pages, so neither is torn down when the other is shown.
        viewPager.setOffscreenPageLimit(2);

        // Keeps the highlight in step with swipes, which the click handler does not see.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Colors the tab at index with the theme color and every other tab with attached_word_color.
     * Every entry of tabViews must be set before this runs.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            if (i == index) {
                tabViews[i].setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.attached_word_color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_action:
                // setCurrentItem also fires onPageSelected when the page changes, so the highlight
                // is set twice, with the same result.
                highlightTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_join_action:
                highlightTab(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is passed in here, so initViews, which looks up its views, must run
        // afterwards.
        setTitleWithBack("共享展厅", R.layout.share_hall_activity, false, 0);
        initViews();
    }
}
