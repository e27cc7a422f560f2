/*
 * Robolectric tests of IM unread state. Messages fed into ImStore must light the red dots on
 * MainActivity and MyFragment and add up in the total unread count. They must also show per
 * contact in MessageActivity. Clearing the counts and then a notice push must turn the main dot
 * off. A second test checks that an IM notification on SplashActivity leads through
 * MessageActivity to the P2P chat with the sender.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.fragment.MyFragment;
import com.fentavik.personal.Screens;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** IM messages, their unread counts and red dots, and the session that a notification names. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {

    @Before
    public void setUp() {
        StandIn.start();
        Screens.login();
        // The IM stand-in keeps its messages for the whole run: earlier ones are read here.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                for (RecentContact contact : recents) {
                    ImStore.get().clearUnreadCount(contact.getContactId());
                }
            }
        });
        // Idling runs the query's callback, so every earlier contact is cleared before the test's
        // own messages arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean red(View dot) {
        // A dot counts as lit only when its background was inflated from red_point; a null
        // background means unlit.
        return dot.getBackground() != null && shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.red_point;
    }

    @Test
    public void messagesLightTheRedDotsAndTheirUnreadCountsAddUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View myDot = null;
        // MyFragment's dot lives in the fragment's view, so it is found through the fragment
        // manager rather than the activity.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                myDot = fragment.getView().findViewById(R.id.tv_my_message_red_point);
            }
        }
        View mainDot = main.findViewById(R.id.tv_my_red_point);
        assertFalse(red(mainDot));
        ImStore.receiveMessage("2001", "你好");
        ImStore.receiveMessage("2001", "在吗");
        ImStore.receiveMessage("2002", "名片已收到");
        // Idling delivers the three messages before the dots and the total are read: 2 from 2001
        // plus 1 from 2002 gives 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(red(mainDot) && red(myDot));
        assertEquals(3, NIMClient.getService(MsgService.class).getTotalUnreadCount());

        Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        List<String> rows = Screens.texts(messages.findViewById(android.R.id.content));
        // Each row shows the contact, the latest message and its unread count, so 2001's row
        // carries its second message with a count of 2.
        assertTrue(rows.toString(), rows.contains("2002：名片已收到（1条未读）") && rows.contains("2001：在吗（2条未读）"));

        // Read elsewhere: a notice push asks the home screen to redraw its dot.
        ImStore.get().clearUnreadCount("2001");
        ImStore.get().clearUnreadCount("2002");
        // The dot is asserted off only after this push is delivered, with both counts already
        // zero.
        JPushInterface.pushNotification(main, 0, "通知", "新通知", "{\"channel\":\"keyinotice\",\"type\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(red(mainDot));
    }

    @Test
    public void anImNotificationOpensTheSessionThatItNames() {
        ImStore.receiveMessage("2001", "你好");
        List<IMMessage> arrived = ImStore.get().queryMessages("2001");
        // Copying the last message into an ArrayList makes the extra a Serializable list, which a
        // subList view is not guaranteed to be.
        ArrayList<IMMessage> content = new ArrayList<>(arrived.subList(arrived.size() - 1, arrived.size()));
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", content);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        // The splash screen forwards to MessageActivity, which then opens the chat with the
        // message's sender, 2001.
        Intent messages = shadowOf(splash).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MessageActivity.class, messages).setup().get();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("account"));
    }
}
