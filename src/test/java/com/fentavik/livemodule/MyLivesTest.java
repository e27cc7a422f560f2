/*
 * Walks from MainActivity's 我的 tab to the user's own lives and into one of them, with StandIn as
 * backend and a login before each test. The helpers build on each other. myLives opens the list
 * that the menu row starts, and myLive taps the live titled 宁夏科技成果直播推介 and returns the intent it
 * starts. open builds that screen and records its controller for tearDown. The tests check the
 * list's filter, the recorder hand-off, an image-text post, and chat and likes across two pages.
 */
package com.fentavik.livemodule;

import static com.fentavik.activity.action.FairTestKit.await;
import static com.fentavik.activity.action.FairTestKit.started;
import static com.fentavik.activity.action.FairTestKit.tap;
import static com.fentavik.activity.action.FairTestKit.tapRow;
import static com.fentavik.activity.action.FairTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fentavik.StandIn;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.action.MyLiveActivity;
import com.fentavik.activity.action.MyLiveListActivity;
import com.fentavik.livemodule.adapter.ChatAdapter;
import com.fentavik.livemodule.fragment.ChatFragment;
import com.fentavik.livemodule.keyi.SendImageTextActivity;
import com.fentavik.personal.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** 我的 → 我的直播, the user's own lives, and what a live of them offers. */
@RunWith(RobolectricTestRunner.class)
public class MyLivesTest {
    /**
     * Static, so it is cleared after each test once its screens are finished.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LiveHelp.start();
        Screens.login();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** 张工 (1001) taps 我的直播 on the 我的 tab: the screen that the row's action opens. */
    private static MyLiveListActivity myLives() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(com.fentavik.R.id.rb_my));
        // Each call removes one queued intent, and the loop ends when none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the other tabs started
        }
        Screens.tap(main.getWindow().getDecorView(), "我的直播");
        Intent row = shadowOf(main).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check also holds when the
        // row's intent names no class directly.
        assertEquals(MyLiveListActivity.class.getName(), main.getPackageManager().resolveActivity(row, 0).activityInfo.name);
        // Building from the row's own intent gives the list the extras the row passed.
        return Robolectric.buildActivity(MyLiveListActivity.class, row).setup().get();
    }

    /** The screen that the user's live opens. */
    private static Intent myLive() {
        MyLiveListActivity list = myLives();
        // The title must show before its row is tapped. started then takes the intent aimed at
        // MyLiveActivity.
        tapRow(await(list, "宁夏科技成果直播推介"));
        return started(list, MyLiveActivity.class);
    }

    private static MyLiveActivity open(Intent live) {
        ActivityController<MyLiveActivity> controller = Robolectric.buildActivity(MyLiveActivity.class, live).setup();
        // Recorded so tearDown finishes the screen.
        opened.add(controller);
        return controller.get();
    }

    static ChatAdapter.ChatMessage last(ChatFragment page) {
        ChatAdapter chat = (ChatAdapter) ((ListView) page.getView().findViewById(R.id.lv_live)).getAdapter();
        // Same empty guard as in FullScreenPlayActivityTest, read through the fragment's view.
        return chat.getCount() == 0 ? new ChatAdapter.ChatMessage() : chat.getMessage(chat.getCount() - 1);
    }

    @Test
    public void listShowsOnlyTheUsersLives() {
        MyLiveListActivity list = myLives();
        await(list, "宁夏科技成果直播推介");
        // Another live's title must be absent, and text gives null when no view shows it.
        assertNull(text(list.getWindow().getDecorView(), "枸杞产业发展直播"));
    }

    @Test
    public void publishingStartsTheRecorderOnTheLivesAddress() {
        MyLiveActivity live = open(myLive());
        tap(live.findViewById(R.id.tv_my_live_publish));
        Intent record = started(live, RecordActivity.class);
        // The recorder gets the live's RTMP address as an extra, along with its action id 7.
        assertEquals("rtmp://127.0.0.1:1935/live/room1", record.getStringExtra("url"));
        assertEquals(7, record.getIntExtra("actionId", -1));
    }

    @Test
    public void imageAndTextReachTheStandInForTheLive() throws Exception {
        MyLiveActivity live = open(myLive());
        tap(live.findViewById(R.id.tv_my_live_image_text));
        SendImageTextActivity send = Robolectric.buildActivity(SendImageTextActivity.class,
                started(live, SendImageTextActivity.class)).setup().get();
        ((EditText) send.findViewById(R.id.et_content)).setText("直播开始了");
        // The title bar's right-hand button from the middleplugin library sends the post.
        send.findViewById(com.velmetia.middleplugin.R.id.tv_mp_title_right).performClick();
        // The screen finishing marks the send as done.
        StandIn.await(send::isFinishing);
        JsonObject post = LiveHelp.state("imageTexts").get(0).getAsJsonObject();
        // actId arrives as the string 7 in the first entry of the backend's imageTexts list.
        assertEquals("7", post.get("actId").getAsString());
        assertEquals("直播开始了", post.get("contentText").getAsString());
    }

    /** Two chat pages of the live in its room: a message from one comes back to both, a like reaches the other. */
    @Test
    public void chatMessageOnTheLivesPageComesBackFromTheRoom() {
        // One intent opened twice gives two pages of the same live, both signed in as 张工.
        Intent intent = myLive();
        MyLiveActivity a = open(intent);
        // The screen's first fragment is its chat page.
        ChatFragment pageA = (ChatFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The page's view must exist and show 张工's join before the second page opens.
        StandIn.await(() -> pageA.getView() != null && "张工".equals(last(pageA).nickname));
        MyLiveActivity b = open(intent);
        ChatFragment pageB = (ChatFragment) b.getSupportFragmentManager().getFragments().get(0);
        StandIn.await(() -> pageB.getView() != null && "张工".equals(last(pageB).nickname));

        EditText input = pageA.getView().findViewById(R.id.et_content);
        input.setText("开始直播了");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.await(() -> "开始直播了".equals(last(pageA).content) && "开始直播了".equals(last(pageB).content));
        assertEquals("张工", last(pageB).nickname);
        // extra holds the sender's id 1001.
        assertEquals("1001", last(pageB).extra);

        // The live screen's root is rl_root here, not the player's root.
        int[] likesA = FullScreenPlayActivityTest.likes(a, R.id.rl_root);
        int[] likesB = FullScreenPlayActivityTest.likes(b, R.id.rl_root);
        pageB.getView().findViewById(R.id.iv_zan).performClick();
        // The sender's icon shows during the click, and the other page's icon comes after the
        // relay.
        assertEquals(1, likesB[0]);
        StandIn.await(() -> likesA[0] == 1);
    }
}
