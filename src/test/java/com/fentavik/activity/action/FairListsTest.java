/*
 * Checks a fair's list screens against seeded backend data. Each list is opened with
 * FairTestKit.open, a row is tapped once its text shows, and the intent it starts is checked and
 * then used to open the detail screen. The fair helper supplies the fair id and status: status 4
 * is used where talk, share and the meeting room are expected, and status 5 shows them hidden. The
 * college and video dock lists are web pages, so their rows are reached by calling methods of the
 * page's "keyiJs" object through reflection, as the page itself would.
 */
package com.fentavik.activity.action;

import static com.fentavik.activity.action.FairTestKit.await;
import static com.fentavik.activity.action.FairTestKit.open;
import static com.fentavik.activity.action.FairTestKit.started;
import static com.fentavik.activity.action.FairTestKit.tap;
import static com.fentavik.activity.action.FairTestKit.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.city.FairDetailActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.keyi.ActionEntity;
import com.velmetia.multivideo.activity.MultiVideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A fair's projects, requirements, experts, colleges and video docks, their details, and my activities by kind. */
@RunWith(RobolectricTestRunner.class)
public class FairListsTest {

    /**
     * Each test starts with fresh backend data and user 1001 logged in.
     */
    @Before
    public void setUp() {
        StandIn.start();
        FairTestKit.login("1001", "13800000001");
    }

    private static Intent fair(String fairId, int status) {
        return new Intent().putExtra("com.fentavik.fairId", fairId).putExtra("com.fentavik.status", status)
                .putExtra("com.fentavik.title", "对接会").putExtra("title", "参展项目");
    }

    /** A project of the fair opens its page; its owner can be talked to while the fair is on; it can be shared. */
    @Test
    public void projectListToDetailTalkAndShare() {
        // tapRow climbs from the title text to the nearest parent with a click listener, which is
        // the row.
        ActionProjectListActivity list = open(ActionProjectListActivity.class, fair("2", 4));
        tapRow(await(list, "煤基新材料中试项目"));
        // Projects also open in ActionRequireDetailActivity, with the project id 201 in the int
        // extra.
        Intent intent = started(list, ActionRequireDetailActivity.class);
        assertEquals(201, intent.getIntExtra("com.fentavik.int", 0));
        ActionRequireDetailActivity detail = open(ActionRequireDetailActivity.class, intent);
        await(detail, "煤基新材料中试项目");
        WebView webView = detail.findViewById(R.id.wv_action_require_detail);
        // The detail body is a web page whose URL ends with the project id.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/project/201"));

        // Talking starts a chat with owner 1002, and the action carries the fair id as otherid and
        // the project id as infoid.
        tap(detail.findViewById(R.id.tv_action_require_detail_talk));
        Intent chat = started(detail, P2PMessageActivity.class);
        assertEquals("1002", chat.getStringExtra("account"));
        ActionEntity action = (ActionEntity) chat.getSerializableExtra("action");
        assertEquals("2", action.otherid);
        assertEquals("201", action.infoid);

        // Logged in as the owner, the same button shows a toast instead of starting a chat.
        FairTestKit.login("1002", "13800000002");
        tap(detail.findViewById(R.id.tv_action_require_detail_talk));
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        // The share button shows a dialog.
        tap(detail.getRightButton1());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Requirements and experts list and open as their kinds; an expert's meeting room opens while the fair is on. */
    @Test
    public void requireAndExpertListsToDetails() {
        ActionRequireListActivity requires = open(ActionRequireListActivity.class, fair("2", 4));
        tapRow(await(requires, "高效节水灌溉设备需求"));
        Intent intent = started(requires, ActionRequireDetailActivity.class);
        // The type extra tells the detail which kind it shows: 2 for a requirement here and 3 for
        // an expert below.
        assertEquals(2, intent.getIntExtra("type", 0));
        ActionRequireDetailActivity detail = open(ActionRequireDetailActivity.class, intent);
        await(detail, "高效节水灌溉设备需求");

        ActionExpertListActivity experts = open(ActionExpertListActivity.class, fair("2", 4));
        tapRow(await(experts, "李教授"));
        intent = started(experts, ActionRequireDetailActivity.class);
        assertEquals(3, intent.getIntExtra("type", 0));
        detail = open(ActionRequireDetailActivity.class, intent);
        await(detail, "李教授");
        // isShown needs the view and every parent visible, so the room button is really on screen
        // for a fair in status 4.
        View enter = detail.findViewById(R.id.tv_enter_dock);
        assertTrue(enter.isShown());
        tap(enter);
        // Entering opens video room 7, passed in the int extra.
        assertEquals(7, started(detail, MultiVideoDetailActivity.class).getIntExtra("com.fentavik.int", 0));

        // Reusing the same intent with status 5 shows that the room and talk buttons follow the
        // fair's status, not the expert.
        detail = open(ActionRequireDetailActivity.class, intent.putExtra("com.fentavik.status", 5));
        await(detail, "李教授");
        assertEquals(View.GONE, detail.findViewById(R.id.tv_enter_dock).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_action_require_detail_talk).getVisibility());
    }

    /** The college page's bridge opens a college, which leads to its projects; the video dock page opens a dock. */
    @Test
    public void collegesAndVideoDocks() throws Exception {
        FairCollegeListActivity colleges = open(FairCollegeListActivity.class, fair("2", 4));
        WebView webView = colleges.findViewById(R.id.wv_web_view);
        // The page is loaded with the fair id as eId; kyhlExhCollegeDetail takes five strings,
        // among them the kind the detail shows and the college's user id 1004.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/fairCollegeList?eId=2"));
        call(webView, "kyhlExhCollegeDetail", "", "宁夏大学", "综合性大学", "", "1004");
        FairCollegeDetailActivity college = open(FairCollegeDetailActivity.class, started(colleges, FairCollegeDetailActivity.class));
        await(college, "综合性大学");
        tap(college.findViewById(R.id.tv_fair_college_project));
        Intent projects = started(college, ActionProjectListActivity.class);
        // The college's projects list is filtered by the college's user name and the fair id.
        assertEquals("1004", projects.getStringExtra("username"));
        assertEquals("2", projects.getStringExtra("com.fentavik.fairId"));
        tap(college.findViewById(R.id.tv_fair_college_talk));
        assertEquals("1004", started(college, P2PMessageActivity.class).getStringExtra("account"));

        FairVideoDockListActivity docks = open(FairVideoDockListActivity.class, fair("2", 4));
        // videoDockDetail takes the fair id and the dock id, and dock 7 opens that video room.
        call(docks.findViewById(R.id.wv_web_view), "videoDockDetail", "2", "7");
        assertEquals(7, started(docks, MultiVideoDetailActivity.class).getIntExtra("com.fentavik.int", 0));
    }

    /** My activities by kind: the expert page lists the fair that the user signed up for as an expert. */
    @Test
    public void myActivitiesByKind() {
        // User 1002's page first shows the empty text, and the fair appears only after the expert
        // tab is tapped.
        FairTestKit.login("1002", "13800000002");
        MyActionKindListActivity activity = open(MyActionKindListActivity.class, new Intent());
        await(activity, "暂无数据");
        tap(await(activity, "专家"));
        tapRow(await(activity, "2026银川线上技术对接会"));
        assertEquals("2", started(activity, FairDetailActivity.class).getStringExtra("com.fentavik.fairId"));
    }

    /** A call that the page makes on its "keyiJs" object. */
    private static void call(View webView, String name, String... args) throws Exception {
        // getMethod needs the exact parameter types, so one String type per argument is built;
        // setAccessible lets the call go through even when the object's class is not public.
        Object js = shadowOf((WebView) webView).getJavascriptInterface("keyiJs");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method method = js.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(js, (Object[]) args);
    }
}
