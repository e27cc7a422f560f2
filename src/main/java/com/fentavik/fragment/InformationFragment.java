/*
 * Hosts four information channels in a pager, each an InformationCentreFragment built with a
 * channel type. Tab clicks and outside callers go through setCurrentTab, and swipes go through the
 * page listener. Both paths set currentTab and recolour the tabs. currentTab is shared state: a
 * value set before the view exists is read when initView picks the first page.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;

import java.util.ArrayList;

/**
 * The main screen's information tab: four channels in a pager under a row of text tabs, 0 notices,
 * 1 service news, 2 technology news, 3 policies. The home page opens a channel through
 * MainActivity's setCurrentTab call.
 */
public class InformationFragment extends LazyBaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Four tabs, one per page; the page loop below runs to tabViews.length, so this size sets the
     * page count.
     */
    private TextView[] tabViews = new TextView[4];
    private int currentTab = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.information_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        tabViews[0] = (TextView) rootView.findViewById(R.id.tv_information_notice);
        tabViews[1] = (TextView) rootView.findViewById(R.id.tv_information_service);
        tabViews[2] = (TextView) rootView.findViewById(R.id.tv_information_news);
        tabViews[3] = (TextView) rootView.findViewById(R.id.tv_information_policy);
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }

        // The pages in the order of the message centre's: notices, then the channels 0, 2 and 1.
        int[] channelTypes = {3, 0, 2, 1};
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Page i gets channel channelTypes[i]: tab 1 (service) shows channel 0, service news, and
        // tab 3 (policy) shows channel 1, policies.
        for (int i = 0; i < tabViews.length; i++) {
            InformationCentreFragment fragment = new InformationCentreFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", channelTypes[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_information);
        viewPager.setAdapter(new CollegeDetailPagerAdapter(getChildFragmentManager(), fragments));
        // With four pages the limit is 3, so the pager keeps all pages beside the current one
        // instead of rebuilding them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentTab in step with swipes, so the stored tab matches the page on
                // screen.
                currentTab = position;
                highlightTab(position);
            }
        });
        // Uses any tab stored by setCurrentTab before the view was built.
        viewPager.setCurrentItem(currentTab);
        highlightTab(currentTab);
    }

    /**
     * Shows the channel at the given index. Called before the view exists, it is kept for the
     * view's first page.
     */
    public void setCurrentTab(int position) {
        currentTab = position;
        // Before initView, viewPager is null and only currentTab is stored.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
            // Highlighting here as well covers a call for the page already shown, which the pager
            // does not report as a change.
            highlightTab(position);
        }
    }

    /**
     * A position that matches no tab leaves all four in the plain colour.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                tabViews[i].setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.attached_word_color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab's index is its position in tabViews and in the pager.
        switch (v.getId()) {
            case R.id.tv_information_notice:
                setCurrentTab(0);
                break;
            case R.id.tv_information_service:
                setCurrentTab(1);
                break;
            case R.id.tv_information_news:
                setCurrentTab(2);
                break;
            case R.id.tv_information_policy:
                setCurrentTab(3);
                break;
            default:
                break;
        }
    }
}
