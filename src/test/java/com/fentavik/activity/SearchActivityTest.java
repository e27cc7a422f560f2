/*
 * Covers the search screen. A keyword fills eight result tabs, and the first row of each opens its
 * own detail screen. A blank keyword is refused, and an unknown one shows the empty tip. Results
 * page in at the end of a list, and a tab reloads only when the keyword has changed since it last
 * loaded. The helpers reach each tab's list through the tag the pager adapter gives its fragments.
 * They lay the list out by hand so that rows exist to be tapped.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() {
        StandIn.start();
        // The fast-tap guard keeps its last tap across tests: start it afresh.
        ClickUtil.isFastClick();
        // Reset on the line above, so this build starts with a cleared fast-tap guard.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static void tap(View view) {
        // Runs the main looper a second forward so the click that follows clears the fast-tap
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private void search(String keyword) {
        EditText input = activity.findViewById(R.id.etSearch);
        input.setText(keyword);
        // Gives the input the current focus, then sends the IME search action, as the keyboard's
        // search key would.
        shadowOf(activity).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView list(int tab) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the fragment for tab without going through the adapter.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_search_viewpager + ":" + tab)
                .getView().findViewById(R.id.rv_com_recyclerview);
    }

    /** The rows of a page's list: its items less the empty-tip header. */
    private int rows(int tab) {
        // For example, an item count of 11 means 10 result rows.
        return list(tab).getAdapter().getItemCount() - 1;
    }

    private void selectTab(int tab) {
        ((LinearLayout) activity.findViewById(R.id.ll_search_type)).getChildAt(tab).performClick();
    }

    /** Lays the page's list out on a phone-sized screen, as a frame would. */
    private RecyclerView laidOut(int tab) {
        RecyclerView rv = list(tab);
        // Exactly 480 by 800 pixels, so that rows near the top are bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private View firstRow(int tab) {
        // Position 0 is the header, so the first result is at 1. findViewHolderForAdapterPosition
        // returns null for positions not laid out, which is why the list is laid out first.
        return laidOut(tab).findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void keywordListsMatchesOfEveryTypeAndEachOpensItsDetail() {
        search("宁夏");
        // The detail screen expected for each tab index. Tabs 0, 5 and 6 share one screen and are
        // told apart by the type extra listed in demandTypes.
        Class<?>[] details = {ResultsAndDemandsDetailActivity.class, PatentDetailActivity.class,
                CollegeDetailActivity.class, TalentExpertDetailActivity.class, ExpertDetailActivity.class,
                ResultsAndDemandsDetailActivity.class, ResultsAndDemandsDetailActivity.class,
                TecServiceCompanyActivity.class};
        // -1 means the tab's intent has no type to check.
        int[] demandTypes = {0, -1, -1, -1, -1, 1, 2, -1};
        for (int tab = 0; tab < 8; tab++) {
            final int t = tab;
            selectTab(tab);
            StandIn.await(() -> rows(t) > 0);
            // Tabs 1 and 7 put the click on ll_item, and the other tabs on touch_helper_item.
            firstRow(tab).findViewById(tab == 1 || tab == 7 ? R.id.ll_item : R.id.touch_helper_item).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("tab " + tab, details[tab].getName(), started.getComponent().getClassName());
            if (demandTypes[tab] >= 0) {
                assertEquals(demandTypes[tab], started.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void theResourceTabTheHomePageAndTheMessageCentreOpenSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search field on the home page.
        tap(main.findViewById(R.id.tv_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rb_res).performClick();
        // The resource tab's title bar button, pressed after switching to that tab.
        tap(main.findViewById(R.id.iv_title_bar_right_btn1));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        centre.findViewById(R.id.iv_title_bar_right_btn1).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyKeywordIsRefusedAndUnknownKeywordShowsTheEmptyTip() {
        // A keyword of only spaces counts as empty: a toast is shown and the tab strip stays
        // hidden.
        search("   ");
        assertEquals(activity.getString(R.string.please_input_search_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_type).getVisibility());

        search("不存在的内容");
        // A keyword with no hits leaves tab 0 with just its header, with the empty tip visible and
        // set to the no-data text.
        StandIn.await(() -> list(0).findViewById(R.id.tv_refresh_empty_tip).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(0));
        assertEquals(activity.getString(R.string.search_no_data_tip),
                ((TextView) list(0).findViewById(R.id.tv_refresh_empty_tip)).getText().toString());
    }

    @Test
    public void pagesLoadAtTheEndAndATabRefreshesOnlyWhenItsKeywordIsStale() {
        search("技术");
        StandIn.await(() -> rows(0) == 10);
        RecyclerView rv = list(0);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Once the last item is laid out, an idle scroll state asks for the next page.
        laidOut(0).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The second page adds one row, so 10 + 1 = 11.
        StandIn.await(() -> rows(0) == 11);

        // Back on a tab whose keyword is current: no reload (a reload would leave page 1 only).
        selectTab(5);
        StandIn.await(() -> rows(5) == 2);
        selectTab(0);
        // A new keyword searched on another tab makes this one stale: it reloads when chosen.
        selectTab(5);
        search("枸杞");
        StandIn.await(() -> rows(5) == 1);
        // Tab 0 still holds 11 rows, because the new search reloaded only the tab being shown.
        assertEquals(11, rows(0));
        selectTab(0);
        // Chosen again, tab 0 finds its keyword stale and reloads with 枸杞, leaving one row.
        StandIn.await(() -> rows(0) == 1);
    }
}
