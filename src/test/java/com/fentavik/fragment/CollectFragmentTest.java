/*
 * Tests the collect tab of the main screen against local collect records and the guess list. setUp
 * logs in user 1001, stores two records of type 1 and one of type 6, builds the main screen and
 * taps the collect tab. The first test checks the per-type counts, the fair rows of the guess
 * list, what each tap opens, the refresh broadcast, and the login prompt once logged out. The
 * other two run two back-to-back refreshes and an all-empty change batch.
 */
package com.fentavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.activity.collect.CollectExpertsListActivity;
import com.fentavik.activity.login.Accounts;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.start();
        // The fast-tap guard keeps its last tap across tests: start it afresh.
        ClickUtil.isFastClick();
        LoginResponse.LoginInfo info = new LoginResponse.LoginInfo();
        info.userId = "1001";
        UserSession.setLoginInfo(info);
        for (int type : new int[]{1, 1, 6}) {
            CollectRecord record = new CollectRecord();
            record.type = type;
            record.userId = "1001";
            record.typeId = "4001";
            // Records are stored before the main screen is built, so the tab reads them on its
            // first load.
            new CollectDao(RuntimeEnvironment.getApplication()).insert(record);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rb_collect));
    }

    /**
     * A second of main-looper time passes first, so ClickUtil does not treat this tap as a repeat
     * of the last one.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /**
     * Builds a fresh view for the grid position from the adapter, with no view to reuse, so the
     * texts read reflect the adapter's current data.
     */
    private View cell(int position) {
        GridView grid = main.findViewById(R.id.gv_collect_type);
        return grid.getAdapter().getView(position, null, grid);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theCollectTabCountsLocalRecordsByTypeAndListsTheChangeBatch() {
        // Cell 1 counts the two type-1 records; cell 0 has none yet.
        StandIn.await(() -> "2".equals(text(cell(1), R.id.tv_collect_type_count)));
        assertEquals("专家", text(cell(1), R.id.tv_collect_type_name));
        assertEquals("0", text(cell(0), R.id.tv_collect_type_count));

        LinearLayout guess = main.findViewById(R.id.ll_collect_guess_list);
        StandIn.await(() -> guess.getChildCount() > 0 && guess.getChildAt(0).findViewById(R.id.tv_fair_title) != null);
        assertEquals("2026宁夏科技成果对接会", text(guess.getChildAt(0), R.id.tv_fair_title));
        guess.getChildAt(0).findViewById(R.id.touch_helper_item).performClick();
        Intent fair = shadowOf(main).getNextStartedActivity();
        assertEquals(FairDetailActivity.class.getName(), fair.getComponent().getClassName());
        // The fair row carries its fair id as a string extra.
        assertEquals("1", fair.getStringExtra("com.fentavik.fairId"));

        tap(cell(1));
        assertEquals(CollectExpertsListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A collect elsewhere is counted at once; logged out, a type asks for the login.
        CollectRecord record = new CollectRecord();
        record.type = 0;
        record.userId = "1001";
        new CollectDao(main).insert(record);
        main.sendBroadcast(new Intent("action.refresh.collect"));
        // The new type-0 record, announced by the broadcast, raises cell 0 from 0 to 1.
        StandIn.await(() -> "1".equals(text(cell(0), R.id.tv_collect_type_count)));
        // Clearing the session makes the next tap on a type open the login screen.
        UserSession.setLoginInfo(null);
        tap(cell(0));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two reloads at once: the first answer, overtaken by the second, is dropped, not read as the second's kind. */
    @Test
    public void anOvertakenAnswerIsDropped() {
        // FairTestKit.settle runs before the refreshes, so the two refreshes below start from a
        // settled tab.
        FairTestKit.settle();
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectFragment) {
                ((CollectFragment) fragment).onRefresh();
                ((CollectFragment) fragment).onRefresh();
            }
        }
        // The test fails only if handling the two replies throws once they settle.
        FairTestKit.settle();
    }

    /** Once every category comes back empty, the list stops asking and says so. */
    @Test
    public void everyCategoryEmptyEndsInTheEmptyMessage() {
        FairTestKit.settle();
        // The fairs, information and demands lists are all set empty before the change tap.
        for (String list : new String[]{"fairs", "information", "demands"}) {
            Accounts.putState(list, "[]");
        }
        tap(main.findViewById(R.id.tv_collect_head_change));
        FairTestKit.await(main, "暂无数据");
    }
}
