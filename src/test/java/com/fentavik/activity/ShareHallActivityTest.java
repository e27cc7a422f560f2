/*
 * Opens the share hall with the main looper paused, once logged in and once not, and checks the
 * two pages of its ViewPager. Logged in, the first page lists the activities the user created, and
 * a row opens its fair. tv_join_action then moves to page 1, which lists the activities joined.
 */
package com.fentavik.activity;

import static com.fentavik.fragment.HomeTabSupport.awaitText;
import static com.fentavik.fragment.HomeTabSupport.started;
import static com.fentavik.fragment.HomeTabSupport.tap;
import static com.fentavik.fragment.HomeTabSupport.tapText;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.fentavik.R;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.fragment.HomeTabSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareHallActivityTest {

    /** Logged in: the activities created in the hall, each opening its fair, and those joined. */
    @Test
    public void showsTheUsersCreatedAndJoinedActivities() throws Exception {
        HomeTabSupport.reset("");
        HomeTabSupport.logIn();
        ShareHallActivity hall = Robolectric.buildActivity(ShareHallActivity.class).setup().get();
        ViewPager pages = hall.findViewById(R.id.viewpager);
        awaitText(pages, "2026宁夏科技成果对接会");
        tapText(pages, "2026宁夏科技成果对接会");
        // The fair id is passed as a string extra, "1" here.
        assertEquals("1", started(hall, FairDetailActivity.class).getStringExtra("com.fentavik.fairId"));

        tap(hall.findViewById(R.id.tv_join_action));
        // The join button selects page 1 of the pager.
        assertEquals(1, pages.getCurrentItem());
        awaitText(pages, "2026银川线上技术对接会");
    }

    /** Logged out: the server's refusal is shown in place of the list. */
    @Test
    public void showsTheServersErrorWhenLoggedOut() {
        HomeTabSupport.reset("");
        ShareHallActivity hall = Robolectric.buildActivity(ShareHallActivity.class).setup().get();
        // Without logIn, the refusal text is shown where the list would be.
        awaitText(hall.findViewById(R.id.viewpager), "请先登录");
    }
}
