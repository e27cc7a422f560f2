/*
 * Drives the full-screen live player under Robolectric with StandIn as its backend and chat
 * server, putting two viewers in the same room. Each test opens screens through watch, which
 * records each controller so tearDown can finish it. Results are read back through the chat
 * adapter with chat, last and greeted, which serve as conditions for StandIn.await. The tests
 * cover chat relay, refusal of a blank message, like icons, paged history pulls and the top bar's
 * dialogs.
 */
package com.fentavik.livemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.StandIn;
import com.fentavik.livemodule.adapter.FullScreenChatAdapter;
import com.fentavik.livemodule.dialog.LiveInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayActivityTest {
    /**
     * Viewer name that mixes CJK, a space and &, + and %, characters that URL and form encoding
     * treat specially. The tests assert that it comes back unchanged as the chat nickname.
     */
    static final String ODD_NAME = "李 四&A+B%";
    /**
     * Every controller that watch builds, kept so tearDown can finish each screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen opens. It starts StandIn and returns only once the chat port
        // accepts a connection, and fails after 30 seconds.
        LiveHelp.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Finishes each screen in lifecycle order, so no screen is left running into the next
            // test.
            controller.pause().stop().destroy();
        }
    }

    /** The live screen as the live list opens it for room1 of the stand-in, for the given viewer. */
    FullScreenPlayActivity watch(String userId, String userName) {
        // Extras under the live list's keys: room1's RTMP address on localhost, the viewer's id
        // and name, then the room, title, sponsor, host name and share title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenPlayActivity.class)
                .putExtra("intent.key.user.finalPlayRtmpUrl", "rtmp://127.0.0.1:1935/live/room1")
                .putExtra("intent.key.user.id", userId)
                .putExtra("intent.key.user.name", userName)
                .putExtra("intent.key.user.roomid", "room1")
                .putExtra("intent.key.user.title", "宁夏科技成果直播推介")
                .putExtra("intent.key.user.sponsor", "宁夏科技厅")
                .putExtra("intent.key.live.showname", "主持人小李")
                .putExtra("intent.key.share.title", "宁夏科技成果直播推介");
        // setup() takes the activity through create, start and resume to visible, so its views can
        // be found and clicked as soon as watch returns.
        ActivityController<FullScreenPlayActivity> controller =
                Robolectric.buildActivity(FullScreenPlayActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static FullScreenChatAdapter chat(FullScreenPlayActivity activity) {
        return (FullScreenChatAdapter) ((ListView) activity.findViewById(R.id.lv_live)).getAdapter();
    }

    static FullScreenChatAdapter.ChatMessage last(FullScreenPlayActivity activity) {
        FullScreenChatAdapter chat = chat(activity);
        // An empty chat yields a fresh ChatMessage rather than indexing at -1, so await conditions
        // can read its fields before the first message lands.
        return chat.getCount() == 0 ? new FullScreenChatAdapter.ChatMessage() : chat.getMessage(chat.getCount() - 1);
    }

    static boolean greeted(FullScreenPlayActivity activity, String name) {
        // True once the newest row is a join notice for name. Each test waits for a viewer's own
        // join before it acts.
        return last(activity).type == FullScreenChatAdapter.MessageType.JOIN_MESSAGE && name.equals(last(activity).nickname);
    }

    static void send(FullScreenPlayActivity activity, String text) {
        EditText input = activity.findViewById(R.id.et_content);
        input.setText(text);
        // Fires the editor action as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Counts the like icons that the screen puts up (each one rises and is gone within the same idle). */
    static int[] likes(android.app.Activity activity, int root) {
        // A one-element array lets the listener count into it while the caller reads the running
        // total. Only additions count, so an icon that is already removed still counts once.
        int[] count = {0};
        ((ViewGroup) activity.findViewById(root)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                count[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return count;
    }

    @Test
    public void twoViewersSeeEachOthersMessagesAndLikes() {
        FullScreenPlayActivity a = watch("1001", "张工");
        StandIn.await(() -> greeted(a, "张工"));
        FullScreenPlayActivity b = watch("1002", ODD_NAME);
        // Both screens must show b's join as their newest row before b speaks.
        StandIn.await(() -> greeted(a, ODD_NAME) && greeted(b, ODD_NAME));

        send(b, "你好 1+1=2%");
        StandIn.await(() -> "你好 1+1=2%".equals(last(a).content) && "你好 1+1=2%".equals(last(b).content));
        assertEquals(ODD_NAME, last(a).nickname);
        // extra carries the sender's user id, here b's 1002.
        assertEquals("1002", last(a).extra);

        // a blank message is refused with a tip, and never reaches the room
        send(a, "   ");
        assertEquals(a.getString(R.string.send_content_tip), ShadowToast.getTextOfLatestToast());
        send(a, "收到");
        StandIn.await(() -> "收到".equals(last(b).content));
        // The row before 收到 is still b's earlier message, which shows that the blank text never
        // landed between them.
        assertEquals("你好 1+1=2%", chat(b).getMessage(chat(b).getCount() - 2).content);
        assertEquals("张工", last(b).nickname);

        // a like shows at once for its sender, and for the others when the room relays it
        int[] likesA = likes(a, R.id.root);
        int[] likesB = likes(b, R.id.root);
        b.findViewById(R.id.iv_zan).performClick();
        // The sender's icon is put up during the click itself, before any relay.
        assertEquals(1, likesB[0]);
        StandIn.await(() -> likesA[0] == 1);
        // Still one, because the relayed like adds no second icon on the sender's screen.
        assertEquals(1, likesB[0]);
    }

    @Test
    public void historyIsPulledInPagesToItsEnd() throws Exception {
        FullScreenPlayActivity a = watch("1001", "张工");
        StandIn.await(() -> greeted(a, "张工"));
        SwipeRefreshLayout refresh = a.findViewById(R.id.sr_refresh_layout);
        String[] firsts = {"声音清楚", "大家好", "大家好"};
        // Expected rows after each pull are 11, then 13 with an older first row, then 13 again
        // with the same first row. So the history has run out, and a pull past its end adds
        // nothing.
        int[] counts = {11, 13, 13};
        for (int page = 0; page < 3; page++) {
            LiveHelp.pull(refresh);
            // The spinner stopping marks the page as loaded.
            StandIn.await(() -> !refresh.isRefreshing());
            assertEquals(counts[page], chat(a).getCount());
            assertEquals(firsts[page], chat(a).getMessage(0).content);
        }
        // Row 11 of 13 is the newest history message, and row 12 stays the join notice that
        // greeted waited for.
        assertEquals("最新一条", chat(a).getMessage(11).content);
    }

    @Test
    public void infoDialogAndShareOpenFromTheTopBar() {
        FullScreenPlayActivity a = watch("1001", "张工");
        assertEquals("主持人小李", ((TextView) a.findViewById(R.id.tv_showname)).getText().toString());
        a.findViewById(R.id.iv_face_photo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof LiveInfoDialog && info.isShowing());
        assertEquals("宁夏科技成果直播推介", ((TextView) info.findViewById(R.id.tv_live_info_title)).getText().toString());
        // The sponsor line puts the 主办方： prefix before the intent's sponsor.
        assertEquals("主办方：宁夏科技厅", ((TextView) info.findViewById(R.id.tv_live_info_sponsor)).getText().toString());
        info.dismiss();
        a.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
