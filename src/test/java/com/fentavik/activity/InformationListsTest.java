package com.fentavik.activity;

import static com.fentavik.fragment.HomeTabSupport.awaitText;
import static com.fentavik.fragment.HomeTabSupport.started;
import static com.fentavik.fragment.HomeTabSupport.tapText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.fragment.HomeTabSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InformationListsTest {

    @Before
    public void setUp() {
        HomeTabSupport.reset("");
    }

    /** Notices page by ten; reaching the end asks the next page until one comes back empty. */
    @Test
    public void noticesPageToTheEndOfTheList() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_com_recyclerview);
        // One header row (the empty tip) above the notices.
        StandIn.await(() -> list.getAdapter().getItemCount() == 11);
        loadMore(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 13);
        loadMore(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 13);
        awaitText(list, "通知公告第12号");

        tapText(list, "通知公告第12号");
        Intent detail = started(notices, InformationDetailActivity.class);
        assertEquals(112, detail.getIntExtra("id", 0));
        assertEquals("notice", detail.getStringExtra("type"));
    }

    /** A pull that starts on a row at the top, where the empty tip is a header of no height, reloads the first page. */
    @Test
    public void aPullAtTheTopReloadsTheNotices() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_com_recyclerview);
        StandIn.await(() -> list.getAdapter().getItemCount() == 11);
        loadMore(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(0);
        StandIn.await(() -> true);
        // The finger lands on the first notice, which takes the down, and drags 120 dp down.
        View row = HomeTabSupport.clickable(list);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        float pull = 120 * notices.getResources().getDisplayMetrics().density;
        notices.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            notices.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y + pull * step / 10, 0));
        }
        notices.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, y + pull, 0));
        StandIn.await(() -> list.getAdapter().getItemCount() == 11);
    }

    private static void loadMore(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StandIn.await(() -> true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Choiceness, opened as its push opens it, lists its channel; a row opens its detail. */
    @Test
    public void choicenessListsItsArticles() {
        ChoicenessActivity choiceness = Robolectric.buildActivity(ChoicenessActivity.class).setup().get();
        RecyclerView list = choiceness.findViewById(R.id.rv_com_recyclerview);
        awaitText(list, "精选：专家访谈");
        tapText(list, "精选：专家访谈");
        Intent detail = started(choiceness, InformationDetailActivity.class);
        assertEquals(120, detail.getIntExtra("id", 0));
        assertEquals("choiceness", detail.getStringExtra("type"));
    }

    /** The message centre opens on the page its extra names; its tab strip switches pages. */
    @Test
    public void messageCentreOpensOnTheTabItsIntentNames() {
        Intent intent = new Intent().putExtra("com.fentavik.int", 2);
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ViewPager pages = centre.findViewById(R.id.vp_information_centre);
        assertEquals(2, pages.getCurrentItem());
        awaitText(pages, "新型储能技术取得突破");

        tapText(centre.findViewById(R.id.magic_indicator_information_centre), "政策法规");
        assertEquals(3, pages.getCurrentItem());
        awaitText(pages, "宁夏科技成果转化若干措施");
        tapText(centre.findViewById(R.id.magic_indicator_information_centre), "通知公告");
        awaitText(pages, "通知公告第1号");
    }
}
