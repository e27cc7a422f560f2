/*
 * Exercises collections end to end. Detail pages store collect records through CollectDao. The
 * collections grid counts them per type for the logged-in user, each cell opens a list of that
 * type, and a list row reopens the item. setUp starts the shared state, primes the fast-click
 * guard and logs in user 1001. Tests seed records with insert, read them back with records, and
 * wait on views and toasts because loading and saving complete after the calls return. Records
 * under another user id are seeded to check that they stay hidden.
 */
package com.fentavik.activity.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.PatentDetailActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.login.Accounts;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.livemodule.FullScreenPlayActivity;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /**
     * The application, used to build intents and to open CollectDao.
     */
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The fast-tap guard keeps its last tap across tests: start it afresh.
        ClickUtil.isFastClick();
        logIn("1001");
    }

    /**
     * A null id sets a null login info, which the pages treat as logged out. Otherwise only the
     * user id is filled in.
     */
    static void logIn(String userId) {
        LoginResponse.LoginInfo info = null;
        if (userId != null) {
            info = new LoginResponse.LoginInfo();
            info.userId = userId;
        }
        UserSession.setLoginInfo(info);
    }

    /** A tap, a second after the last one, so that no fast-click guard drops it. */
    static void tap(View view) {
        // Idling the main looper for a second also runs tasks that fall due in that time, so
        // pending work lands before the click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /**
     * Takes a string resource id and waits until the latest toast has exactly that text.
     */
    static void awaitToast(int text) {
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        StandIn.await(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The grid cell of a collect type, as the adapter draws it. */
    static View cell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_collect_type);
        // Builds a fresh view from the adapter with no convert view, so reading it does not depend
        // on the grid having laid out its children.
        return grid.getAdapter().getView(position, null, grid);
    }

    static String count(Activity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.tv_collect_type_count)).getText().toString();
    }

    /**
     * Writes one record straight to the database, with no detail page involved. The content is the
     * JSON whose title the list screens show.
     */
    private void insert(String userId, int type, String typeId, String content) {
        CollectRecord record = new CollectRecord();
        record.type = type;
        record.userId = userId;
        record.typeId = typeId;
        record.content = content;
        new CollectDao(app).insert(record);
    }

    private List<CollectRecord> records(int type) {
        // Filters by type only, not by user, so it counts every user's records of that type. The
        // type is bound as a string argument.
        return new CollectDao(app).query(null, "type=?", new String[]{type + ""}, null, null, null, null);
    }

    @Test
    public void collectedResultShowsInMyCollectionsAndItsListOpensItAndUncollectRemovesIt() {
        AchievementInfo item = new AchievementInfo();
        item.id = 101;
        item.title = "马铃薯脱毒种薯繁育技术";
        // The detail page gets the id as a string extra and the item itself under
        // "com.fentavik.content". Its first right title button toggles the collect.
        Intent open = new Intent(app, ResultsAndDemandsDetailActivity.class)
                .putExtra("id", "101").putExtra("type", 0).putExtra("com.fentavik.content", item);
        ResultsAndDemandsDetailActivity detail = Robolectric.buildActivity(ResultsAndDemandsDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.iv_title_bar_right_btn1).performClick();
        awaitToast(R.string.tribe_collect_success);

        // My collections, opened through the action that the "my" page sends.
        Intent action = new Intent("com.fentavik.nxjssc.ui.MyCollectActivity");
        // Confirms that the action string resolves to MyCollectActivity before the activity is
        // built with it.
        assertEquals(MyCollectActivity.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        ActivityController<MyCollectActivity> mine = Robolectric.buildActivity(MyCollectActivity.class, action).setup();
        // Cell 0 counts the results type, so this one collect shows "1".
        StandIn.await(() -> "1".equals(count(mine.get(), 0)));
        // Uses the spaced tap so the fast-click guard does not drop the cell click.
        tap(cell(mine.get(), 0));
        Intent listIntent = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(CollectResultsListActivity.class.getName(), listIntent.getComponent().getClassName());

        CollectResultsListActivity list = Robolectric.buildActivity(CollectResultsListActivity.class, listIntent).setup().get();
        LinearLayout rows = list.findViewById(R.id.ll_collect_list);
        StandIn.await(() -> rows.getChildCount() == 1);
        assertEquals(item.title, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_collect_item_title)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent reopened = shadowOf(list).getNextStartedActivity();
        assertEquals(ResultsAndDemandsDetailActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened page gets the same string id "101" the first detail page was given.
        assertEquals("101", reopened.getStringExtra("id"));

        // Uncollect the last record: the list empties and the counts clear.
        detail.findViewById(R.id.iv_title_bar_right_btn1).performClick();
        awaitToast(R.string.tribe_cancel_collect_success);
        StandIn.await(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_collect_list_empty).getVisibility());
        // The collections screen's counts are read again only after a pause and resume.
        mine.pause().resume();
        StandIn.await(() -> "0".equals(count(mine.get(), 0)));
    }

    @Test
    public void everyStoredTypeIsNamedOnceAndOtherUsersRecordsAreHidden() {
        // Types as the detail pages store them; 5 (policy) and 13 have no cell on this page.
        for (int type : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13}) {
            // The type id is "9" followed by the type, for example "90" for type 0 and "913" for
            // type 13, so each record is distinct.
            insert("1001", type, "9" + type, "{\"id\":9,\"title\":\"标题\"}");
        }
        // Same type 0 under user 2002. Cell 0 still showing "1" proves that other users' records
        // are not counted.
        insert("2002", 0, "77", "{\"id\":77,\"title\":\"别人的收藏\"}");
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // Waits on the last cell, position 9, then checks cells 0 to 9. Twelve stored types minus
        // types 5 and 13 leaves ten, one for each cell.
        StandIn.await(() -> "1".equals(count(mine, 9)));
        for (int position = 0; position < 10; position++) {
            assertEquals("cell " + position, "1", count(mine, position));
        }
        // Built with no extras, the list still holds exactly one row: user 1001's record, with its
        // title, and not 2002's.
        LinearLayout rows = Robolectric.buildActivity(CollectResultsListActivity.class).setup().get()
                .findViewById(R.id.ll_collect_list);
        StandIn.await(() -> rows.getChildCount() == 1);
        assertEquals("标题", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_collect_item_title)).getText().toString());
    }

    @Test
    public void aGuessListWithEveryChannelEmptyEndsInTheEmptyMessage() {
        // Empties the "information" state before the collections page loads, so its guess list has
        // nothing to show.
        Accounts.putState("information", "[]");
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        FairTestKit.await(mine, "暂无数据");
    }

    @Test
    public void theLiveCellOpensTheCollectedLivesWhichOpenTheLiveScreen() {
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // Position 9 is the live cell.
        tap(cell(mine, 9));
        Intent listIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(CollectLiveListActivity.class.getName(), listIntent.getComponent().getClassName());
        CollectLiveListActivity empty = Robolectric.buildActivity(CollectLiveListActivity.class, listIntent).setup().get();
        // No live records are stored yet, so the list shows its empty message.
        StandIn.await(() -> empty.findViewById(R.id.tv_collect_list_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无收藏", ((TextView) empty.findViewById(R.id.tv_collect_list_empty)).getText().toString());

        // One live record for 1001 with a play URL and room id, and one for 2002 that must stay
        // hidden.
        insert("1001", 10, "r1", "{\"roomId\":\"r1\",\"playUrl\":\"rtmp://127.0.0.1/live/r1\",\"title\":\"枸杞产业发展直播\"}");
        insert("2002", 10, "r2", "{\"roomId\":\"r2\",\"title\":\"别人的直播\"}");
        // Built anew from the same intent so it loads the records just inserted.
        CollectLiveListActivity list = Robolectric.buildActivity(CollectLiveListActivity.class, listIntent).setup().get();
        LinearLayout rows = list.findViewById(R.id.ll_collect_list);
        StandIn.await(() -> rows.getChildCount() == 1);
        assertEquals("枸杞产业发展直播", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_collect_item_title)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.ll_collect_item).performClick();
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(FullScreenPlayActivity.class.getName(), live.getComponent().getClassName());
        // The tapped row passes its play URL and room id to the player under these extra keys.
        assertEquals("rtmp://127.0.0.1/live/r1", live.getStringExtra("intent.key.user.finalPlayRtmpUrl"));
        assertEquals("r1", live.getStringExtra("intent.key.user.roomid"));
    }

    @Test
    public void afterLoggingInFromThePatentPageItsRecordIsKnownAndUncollectSendsBothRefreshes() {
        // A type 6 record for 1001 whose type id "201" matches the int extra the patent page is
        // opened with.
        insert("1001", 6, "201", "{\"shareTitle\":\"宁夏枸杞烘干装置\"}");
        // While logged out, the collect tap starts the login screen instead of toggling.
        logIn(null);
        PatentDetailActivity patent = Robolectric.buildActivity(PatentDetailActivity.class,
                new Intent(app, PatentDetailActivity.class).putExtra("com.fentavik.int", 201)).setup().get();
        patent.findViewById(R.id.iv_title_bar_right_btn1).performClick();
        Intent login = shadowOf(patent).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logIn("1001");
        // After RESULT_OK from login, the page's icon turns to the selected drawable, showing it
        // now knows the stored record.
        shadowOf(patent).receiveResult(login, Activity.RESULT_OK, new Intent());
        ImageView button = patent.findViewById(R.id.iv_title_bar_right_btn1);
        StandIn.await(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.collection_selected);
        button.performClick();
        awaitToast(R.string.tribe_cancel_collect_success);
        // records(6) ignores the user, so zero means the single type 6 record was deleted.
        assertEquals(0, records(6).size());
        List<String> sent = new ArrayList<>();
        // Gathers the action of every broadcast the application has sent during the test.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        assertTrue(sent.toString(), sent.contains("action.refresh.collect") && sent.contains("action.refresh.collect.list"));
    }
}
