/*
 * Checks the resource tab's pages under a logged-out session. setUp builds the main screen and
 * keeps the resource pager, and list(page) reaches the recycler view of a page's fragment through
 * the pager adapter. The tests check that the tab-change broadcast opens the college page with its
 * own filters, that talent types from the server filter the talent page, and that a chosen
 * industry filter pages on scroll and its rows open their detail.
 */
package com.fentavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.ky.syntask.utils.UserSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource tab: its pages from the tab-change broadcast, the talent types, the filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class ResFragmentTest {
    private MainActivity main;
    private ViewPager resPager;

    @Before
    public void setUp() {
        StandIn.start();
        UserSession.setLoginInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        resPager = main.findViewById(R.id.vp_res_no_scrollview);
    }

    private RecyclerView list(int page) {
        // The fragment from getItem(page) must already have a view, or this call throws.
        return ((FragmentPagerAdapter) resPager.getAdapter()).getItem(page).getView().findViewById(R.id.rv_com_recyclerview);
    }

    /** The texts that the list shows, once its rows are laid out. */
    static List<String> texts(View view) {
        // A tenth of a second of main-looper time lets pending layout and binding run before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so texts inside hidden rows or pages are left out; a
        // TextView is never searched further.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void chooseFilter(int labelId, int position) {
        main.findViewById(labelId).performClick();
        // The filter's choices come as a ListView in the latest popup window, and clicking a
        // position picks that entry.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, position, position);
    }

    @Test
    public void tabChangeBroadcastShowsThatPageWithItsFilters() {
        // A college tab change moves the main pager to the resource tab, index 1, and the resource
        // pager to page 2.
        main.sendBroadcast(new Intent("action.key.tab.change").putExtra("type", "college"));
        StandIn.await(() -> texts(list(2)).contains("宁夏大学"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_viewpager)).getCurrentItem());
        assertEquals(2, resPager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_industry_type).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_maturity).getVisibility());
    }

    @Test
    public void talentTypesFromTheServerFilterTheTalentPage() {
        main.findViewById(R.id.rb_res).performClick();
        main.findViewById(R.id.tv_talent).performClick();
        LinearLayout types = main.findViewById(R.id.ll_talent_type_item);
        // Both talent types must be laid out and the first, unfiltered list loaded before the
        // second type is tapped.
        StandIn.await(() -> types.getChildCount() == 2 && texts(list(3)).contains("赵博士"));
        assertEquals("青年英才", ((TextView) types.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        types.getChildAt(1).performClick();
        StandIn.await(() -> !texts(list(3)).contains("赵博士"));
        types.getChildAt(0).performClick();
        StandIn.await(() -> texts(list(3)).contains("赵博士"));
    }

    @Test
    public void aFilteredListPagesAndItsRowsOpenTheirDetail() {
        main.findViewById(R.id.rb_res).performClick();
        RecyclerView achievements = list(0);
        StandIn.await(() -> texts(achievements).contains("马铃薯脱毒种薯繁育技术"));
        // Position 8 of the industry list is the "航空航天" entry, which then labels the filter.
        chooseFilter(R.id.tv_industry_type, 8);
        assertEquals("航空航天", ((TextView) main.findViewById(R.id.tv_industry_type)).getText().toString());
        StandIn.await(() -> texts(achievements).contains("无人机植保系统"));
        assertFalse(texts(achievements).contains("马铃薯脱毒种薯繁育技术"));

        // The eleventh item of the filter comes with the next page, at the end of the list.
        achievements.scrollToPosition(10);
        texts(achievements);
        // scrollToPosition jumps without a drag, so the idle scroll state is reported to the list
        // by hand; the wait then expects the next page to bring the count to 12.
        achievements.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        StandIn.await(() -> achievements.getAdapter().getItemCount() == 12);
        achievements.scrollToPosition(11);
        StandIn.await(() -> texts(achievements).contains("航空润滑油脂"));

        // Position 11 holds item id 11, the one that came with the next page.
        achievements.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.touch_helper_item).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsAndDemandsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("11", opened.getStringExtra("id"));
        assertEquals("航空润滑油脂", ((AchievementInfo) opened.getSerializableExtra("com.fentavik.content")).title);
    }
}
