/*
 * Drives the expert detail screen and CardActivity under Robolectric, finding and tapping views by
 * their visible text through Screens and checking which activity each tap starts and with what
 * extras. Each test first calls open or openExpert, which sets the shared screen and root fields.
 * tap, awaitText and the Screens helpers then read and click views under that root. Waiting passes
 * a condition over the visible texts to StandIn.await, so list contents that arrive later are
 * checked once they are shown.
 */
package com.fentavik.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.ExpertDetailActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A person's achievements and demands on the expert's page, and the business cards. */
@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest {
    /**
     * Set together by open and replaced when a test opens a second screen, so tap always reads
     * started activities from the current one.
     */
    private Activity screen;
    private View root;

    @Before
    public void setUp() {
        StandIn.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before root
     * is taken from android.R.id.content.
     */
    private void open(Class<? extends Activity> type, Intent intent) {
        screen = Robolectric.buildActivity(type, intent).setup().get();
        root = screen.findViewById(android.R.id.content);
    }

    /**
     * These are the same id and type 1 extras that the card's home-page link is asserted to send
     * in the card test.
     */
    private void openExpert(String userId) {
        open(ExpertDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class)
                .putExtra("id", userId).putExtra("type", 1));
    }

    private void awaitText(String text) {
        StandIn.await(() -> Screens.texts(root).contains(text));
    }

    /**
     * Returns the intent the tap started, or null if none was started. getNextStartedActivity also
     * removes it, so each started intent is read once.
     */
    private Intent tap(String text) {
        Screens.tap(root, text);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void expertPageListsTheExpertsAchievementsAndDemandsThatOpenTheirDetail() {
        openExpert("2001");
        Screens.tap(root, "成果");
        awaitText("无人机植保系统");
        // The achievement item opens the detail with type 0, while the demand item below opens it
        // with type 1; in both cases the id is passed as a string.
        Intent detail = tap("无人机植保系统");
        assertEquals(ResultsAndDemandsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("type", -1));
        Screens.tap(root, "需求");
        awaitText("农产品加工设备投资");
        assertTrue(Screens.texts(root).contains("投资融资"));
        detail = tap("农产品加工设备投资");
        assertEquals("505", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("type", -1));
    }

    @Test
    public void personalListsLoadTenAtATimeAndTellWhenThereAreNone() {
        openExpert("2001");
        Screens.tap(root, "成果");
        awaitText("无人机植保系统");
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_com_recyclerview);
        // The first load gives the adapter ten rows plus one further item.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        // Lets pending work run once before the idle scroll state is delivered by hand, which is
        // what brings in the next page here.
        StandIn.await(() -> true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The next page adds one row, so the count goes from 11 to 12.
        StandIn.await(() -> list.getAdapter().getItemCount() == 1 + 11);

        // User 2002 has no demands, so the list shows the no_data_tip string instead of rows.
        openExpert("2002");
        Screens.tap(root, "需求");
        awaitText(screen.getString(R.string.no_data_tip));
    }

    @Test
    public void cardsOpenTheOwnersPageDialAndAgreeToAnExchange() {
        Screens.login();
        open(CardActivity.class, null);
        awaitText("王教授");
        // The card's home-page link opens the owner's expert page with the same extras that
        // openExpert uses.
        Intent page = tap("进入主页");
        assertEquals(ExpertDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2001", page.getStringExtra("id"));
        assertEquals(1, page.getIntExtra("type", -1));
        // Tapping the number starts ACTION_DIAL with a tel: URI, which opens the dialer rather
        // than placing the call.
        Intent dial = tap("13900000001");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        Screens.tap(root, "交换记录");
        awaitText("同意交换");
        // Exactly one exchange is marked as done before agreeing. Agreeing makes it two, and
        // tapping the waiting entry only shows a toast and leaves the count at two.
        assertEquals(1, Collections.frequency(Screens.texts(root), "已交换"));
        Screens.tap(root, "同意交换");
        StandIn.await(() -> Collections.frequency(Screens.texts(root), "已交换") == 2);
        Screens.tap(root, "等待对方同意");
        StandIn.await(() -> "等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Collections.frequency(Screens.texts(root), "已交换"));
    }
}
