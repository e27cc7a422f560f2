/*
 * Shows the user's actions in three tabs. A tab strip of titles read from a string array sits
 * above a ViewPager of three MyActionFragment pages, which differ only in their actionType
 * argument (3, 4 or 5). onCreate picks the title and sets the layout, then initView finds both
 * views, builds the tab strip and fills the pager. ViewPagerHelper.bind links the two so that a
 * swipe moves the indicator, while a title's click listener moves the pager. The i-th title labels
 * the i-th fragment, so the string array and the fragment list must keep the same order and
 * length.
 */
package com.fentavik.activity.action;

import android.content.Context;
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
import com.ky.indicator.ViewPagerHelper;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.fragment.MyActionFragment;
import com.fentavik.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyActionKindListActivity extends SideTransitionBaseActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Overwritten in setupNavigator by the resource array, so the tabs always come from that array
     * and not from these three empty slots.
     */
    private String[] kindArray = new String[3];
    /**
     * A fixed-size list view over kindArray; its size sets the tab count.
     */
    private List<String> kindList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 按站点决定标题
        if ("nxjssc".equals("nxjssc") || "nxjssc".equals("tjkjcg") || "nxjssc".equals("longyan")
                || ("nxjssc".equals("keyi") && "Kjdsc".equals(UserSession.getChannelId()))) {
            // Both branches use the same layout and differ only in the title string resource.
            setContentViewWithBack(R.string.my_online_action, R.layout.my_action_kind_list_activity, false, 0);
        } else {
            setContentViewWithBack(R.string.my_action, R.layout.my_action_kind_list_activity, false, 0);
        }
        initView();
    }

    private void initView() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator_my_action);
        viewPager = (ViewPager) findViewById(R.id.vp_my_action);
        // viewPager is assigned before setupNavigator runs because bind registers on it there; the
        // adapter is attached afterwards.
        setupNavigator();
        initViewPager();
    }

    private void initViewPager() {
        /*加载每个指标的内容页fragment*/
        ArrayList<Fragment> list = new ArrayList<>();
        // Each page gets its own Bundle; page index i pairs with title i of indicator_action_type.
        MyActionFragment myActionFragment = new MyActionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", 3);
        myActionFragment.setArguments(bundle);
        list.add(myActionFragment);
        MyActionFragment myActionFragment2 = new MyActionFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("actionType", 4);
        myActionFragment2.setArguments(bundle2);
        list.add(myActionFragment2);
        MyActionFragment myActionFragment3 = new MyActionFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("actionType", 5);
        myActionFragment3.setArguments(bundle3);
        list.add(myActionFragment3);
        CollegeDetailPagerAdapter adapter = new CollegeDetailPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // With three pages and an offscreen limit of 2, all three fragments stay alive once
        // created, so switching tabs does not recreate them.
        viewPager.setCurrentItem(0);
        //指定缓存的fragment个数，默认为1
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupNavigator() {
        kindArray = getResources().getStringArray(R.array.indicator_action_type);
        kindList = Arrays.asList(kindArray);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // kindList is set before this adapter is attached, so the null check only matters
                // if the navigator asks for the count earlier.
                return kindList == null ? 0 : kindList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line's leading edge accelerates and its trailing edge decelerates, so it
                // stretches and then follows when moving between tabs; its height is 1dp in
                // pixels.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.2f));
                indicator.setLineHeight(DensityUtil.dp2px(context, 1.0F));
                indicator.setColors(getResources().getColor(R.color.theme_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // index is final so the click listener can capture it; a click jumps the pager to
                // the page at the same position.
                titleView.setText(kindList.get(index));
                titleView.setTextSize(16.0F);
                titleView.setNormalColor(getResources().getColor(R.color.content_text_gray));
                titleView.setSelectedColor(getResources().getColor(R.color.theme_color));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });

        //设置导航条间的分割线
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        // Dividers appear only between titles, not before the first or after the last, so the ends
        // get no extra space.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable created without a color is transparent, so the divider only adds empty
        // space between titles. Its width is 20dp converted to pixels, and that count converted again.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtil.dp2px(MyActionKindListActivity.this, DensityUtil.dp2px(20.0F));
            }
        });

        //fragment改变时，联动
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
