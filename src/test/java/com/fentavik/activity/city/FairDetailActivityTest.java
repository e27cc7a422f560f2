/*
 * Drives the fair detail screen. It builds the activity from an intent carrying a fair id and a
 * title, settles pending work, then checks the web page, the counters, the JavaScript bridge, the
 * sign-up flow, the title-bar menu and the talk badge. setUp logs user 1001 in with a mobile
 * before each test. Tests switch users with FairTestKit.login part way through to act as another
 * account. The menu helpers read the application's latest popup window, so menu must be called
 * right before its rows are read.
 */
package com.fentavik.activity.city;

import static com.fentavik.activity.action.FairTestKit.started;
import static com.fentavik.activity.action.FairTestKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.action.ActionProjectListActivity;
import com.fentavik.activity.action.ActionRequireDetailActivity;
import com.fentavik.activity.action.FairCollegeListActivity;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.action.RegistrationActionActivity;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.myInterface.FairDetailH5Interface;
import com.netease.nimlib.ImStore;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FairDetailActivityTest {

    @Before
    public void setUp() {
        StandIn.start();
        FairTestKit.login("1001", "13800000001");
    }

    private static ActivityController<FairDetailActivity> open(String fairId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FairDetailActivity.class)
                .putExtra("com.fentavik.fairId", fairId).putExtra("com.fentavik.title", "对接会");
        // Settling after setup lets the data loaded on creation reach the views before any
        // assertion reads them.
        ActivityController<FairDetailActivity> controller = Robolectric.buildActivity(FairDetailActivity.class, intent).setup();
        FairTestKit.settle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView menu(FairDetailActivity activity) {
        // Taps the first right title button and takes the popup it opens; the list is the popup's
        // whole content view.
        tap(activity.getRightButton1());
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int menuIcon(ListView menu, int row) {
        TextView view = (TextView) menu.getAdapter().getView(row, null, menu);
        // Index 0 of the compound drawables is the left one. Its creating resource id is how a row
        // shows the plain or the red talk icon.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The fair's page, counts and sign-up state; its bridge opens its parts; sign-up (a mobile first); share. */
    @Test
    public void showsFairOpensItsPartsAndSignsUp() {
        FairDetailActivity activity = open("1").get();
        WebView webView = activity.findViewById(R.id.wv_fair_detail);
        // The page URL ends in the id passed to open, so fair "1" loads ".../page/fair/1".
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/fair/1"));
        assertEquals("鲜花3", text(activity, R.id.tv_registration_flower));
        assertEquals("我要报名", text(activity, R.id.tv_registration));

        // Fetches the object the screen registered as "keyiJs", so the test can call the bridge
        // methods as the page's script would.
        FairDetailH5Interface js = (FairDetailH5Interface) shadowOf(webView).getJavascriptInterface("keyiJs");
        js.exhProjectList("1");
        Intent list = started(activity, ActionProjectListActivity.class);
        assertEquals("1", list.getStringExtra("com.fentavik.fairId"));
        // The project list is started with the same fair id and a status of 3.
        assertEquals(3, list.getIntExtra("com.fentavik.status", 0));
        js.exhExpertDetail("1", "1002");
        Intent expert = started(activity, ActionRequireDetailActivity.class);
        assertEquals(3, expert.getIntExtra("type", 0));
        // The expert id, passed to the bridge as the string "1002", arrives as the int extra 1002,
        // alongside type 3.
        assertEquals(1002, expert.getIntExtra("com.fentavik.int", 0));
        js.exhCollegeList("1");
        started(activity, FairCollegeListActivity.class);

        tap(activity.findViewById(R.id.tv_registration));
        Intent signUp = started(activity, RegistrationActionActivity.class);
        assertEquals("1", signUp.getStringExtra("com.fentavik.fairId"));
        // A RESULT_OK from the sign-up screen switches the button to the waiting text without
        // reopening the screen.
        shadowOf(activity).receiveResult(signUp, Activity.RESULT_OK, null);
        assertEquals("等待审核", text(activity, R.id.tv_registration));
        // Logs the same user in with no mobile. The next sign-up tap then opens mobile binding
        // with type 3 instead of the sign-up screen.
        FairTestKit.login("1001", null);
        tap(activity.findViewById(R.id.tv_registration));
        assertEquals(3, started(activity, BindMobileActivity.class).getIntExtra("type", 0));

        // Row 0 of the menu is share, which opens a dialog with this title.
        menu(activity).performItemClick(null, 0, 0);
        assertEquals("分享到", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** A talk sent at a fair lists its sender, whose unread messages then turn the talk icon red. */
    @Test
    public void talkSentThenListedLightsTheUnreadBadge() {
        // A message from user 1003 is received before the screen opens. The talk row is still
        // expected to show the plain icon at first.
        ImStore.receiveMessage("1003", "在吗");
        ActivityController<FairDetailActivity> controller = open("2");
        FairDetailActivity activity = controller.get();
        // Pause and resume make the screen recheck its state, and settle lets that finish before
        // the icon is read.
        controller.pause().resume();
        FairTestKit.settle();
        assertEquals(R.drawable.ic_action_talk, menuIcon(menu(activity), 2));

        // Acts as user 1003 to send a talk from the input field at fair "2".
        FairTestKit.login("1003", "13800000003");
        EditText input = activity.findViewById(R.id.et_input_content);
        shadowOf(activity).setCurrentFocus(input);
        // An empty input is refused with a toast asking for content.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("项目还在找合作方吗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        FairTestKit.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // Back as 1001, a resume refresh now shows the red icon on row 2, and that row opens the
        // message screen.
        FairTestKit.login("1001", "13800000001");
        controller.pause().resume();
        FairTestKit.settle();
        ListView menu = menu(activity);
        assertEquals(R.drawable.ic_action_talk_red, menuIcon(menu, 2));
        menu.performItemClick(null, 2, 2);
        started(activity, MessageActivity.class);
    }

    /** A flower is counted by the server; logged out, a cheer leads to the login instead. */
    @Test
    public void giftIsCountedAndNeedsALogin() {
        // Each open builds a new activity, so the count read afterwards comes from freshly loaded
        // data and not from the tapped screen: the earlier 3 flowers plus this one gives 4.
        tap(open("1").get().findViewById(R.id.tv_registration_flower));
        FairTestKit.settle();
        assertEquals("鲜花4", text(open("1").get(), R.id.tv_registration_flower));

        // Logs out entirely. The cheer tap then starts the login screen, and a fresh screen reads
        // the cheer count that is held afterwards.
        FairTestKit.login(null, null);
        FairDetailActivity activity = open("1").get();
        tap(activity.findViewById(R.id.tv_registration_congratulation));
        started(activity, LoginActivity.class);
        FairTestKit.settle();
        assertEquals("喝彩2", text(open("1").get(), R.id.tv_registration_congratulation));
    }
}
