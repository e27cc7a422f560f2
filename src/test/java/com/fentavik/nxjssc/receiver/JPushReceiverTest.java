/*
 * Feeds pushes through JPushInterface to the receiver the manifest declares. It checks the
 * notifications, unread counters, broadcasts and started screens that result. setUp saves user
 * 1001 and zeroes both unread counters. notify and message post a notification or a custom message
 * built by extras, then run the main looper so the receiver finishes before anything is read. tap
 * sends a notification's content intent, and onTop fakes the top running task for the branch that
 * depends on the screen in front.
 */
package com.fentavik.nxjssc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentavik.activity.ChoicenessActivity;
import com.fentavik.activity.chat.AppraiseActivity;
import com.fentavik.personal.Screens;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.utils.AccountManager;
import com.velmetia.multivideo.activity.MultiVideoDetailActivity;
import com.velmetia.multivideo.activity.ReservationsActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** Pushes delivered by the JPush stand-in to the manifest's receiver, by channel and type. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LoginResponse.LoginInfo user = new LoginResponse.LoginInfo();
        user.userId = "1001";
        AccountManager.saveAccount(user);
        AppPrefs.saveUnreadArticle(0);
        AppPrefs.saveUnreadAppriseCount(0);
    }

    /**
     * Each push carries sender 2001 named 王教授 and dock 7 with its title. Only channel and type
     * vary.
     */
    private static String extras(String channel, int type) {
        return "{\"channel\":\"" + channel + "\",\"type\":" + type + ",\"userId\":\"2001\",\"trueName\":\"王教授\","
                + "\"dockId\":7,\"dockTitle\":\"节水技术\",\"msgTitle\":\"对接即将开始\"}";
    }

    private int notify(String channel, int type) {
        int id = JPushInterface.pushNotification(app, 0, "星河科创", "新消息", extras(channel, type));
        // Idling the main looper runs the receiver's work before the id is used.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private void message(String channel, int type) {
        JPushInterface.pushMessage(app, "", extras(channel, type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notification and returns the screen that it starts, if any. */
    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // Replaces the running tasks with this one, so the given screen reads as the one on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void noticesAddUpAndTheirTapOpensTheChoiceList() throws Exception {
        notify("keyinotice", 0);
        int id = notify("keyinotice", 0);
        // Two notices give 2.
        assertEquals(2, AppPrefs.getUnreadArticle());
        // A broadcast tells the home red dot to refresh.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refresh.home.redpoint".equals(i.getAction())));
        Intent opened = tap(shadowOf(manager).getNotification(id));
        assertEquals(ChoicenessActivity.class.getName(), opened.getComponent().getClassName());
        // The tap alone resets the count, before any screen is set up.
        assertEquals(0, AppPrefs.getUnreadArticle());
    }

    @Test
    public void appraisalsAddUpAndTheirTapOpensTheAppraisalPageThatClearsThem() throws Exception {
        notify("appraisal_notice", 0);
        int id = notify("appraisal_notice", 0);
        assertEquals(2, AppPrefs.getUnreadApprise());
        Intent opened = tap(shadowOf(manager).getNotification(id));
        assertEquals(AppraiseActivity.class.getName(), opened.getComponent().getClassName());
        // The count is checked after the appraisal page is set up.
        Robolectric.buildActivity(AppraiseActivity.class, opened).setup();
        assertEquals(0, AppPrefs.getUnreadApprise());
    }

    @Test
    public void videoDockRequestsNotifyAndTheTapOpensTheDock() throws Exception {
        // An open dock screen that shows dock 5, so a tap's intent can be delivered to it through
        // newIntent.
        ActivityController<MultiVideoDetailActivity> open = Robolectric.buildActivity(MultiVideoDetailActivity.class,
                new Intent(app, MultiVideoDetailActivity.class).putExtra("com.fentavik.int", 5)).setup();
        // Each type with the title it must show: 1 is a request, 5 is an invitation, and 6 takes
        // msgTitle from the extras.
        String[][] titles = {{"1", "王教授向你发送了视频对接请求！"}, {"5", "王教授邀请你打开星河科创APP进行视频对接，赶快加入吧！"},
                {"6", "对接即将开始"}};
        for (String[] title : titles) {
            message("videoDock", Integer.parseInt(title[0]));
            // Each dock message lands under id 2001, which matches the sender's userId, and
            // replaces the one before it.
            Notification notification = shadowOf(manager).getNotification(2001);
            assertEquals(title[1], shadowOf(notification).getContentTitle());
            assertEquals("对接主题：节水技术", shadowOf(notification).getContentText());
            assertTrue(notification.contentIntent.isImmutable());
            Intent opened = tap(notification);
            assertEquals(7, opened.getIntExtra("com.fentavik.int", 0));
            // CLEAR_TOP is set. The open screen receives the intent through newIntent, and its
            // dock id text switches from 5 to 7.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            open.newIntent(opened);
            assertEquals(open.get().getString(R.string.mp_dock_id, 7),
                    ((TextView) open.get().findViewById(R.id.tv_mp_dock_id)).getText().toString());
        }
    }

    @Test
    public void videoDockNotificationsOfTypesThreeAndFourOpenTheDockAndOthersNothing() throws Exception {
        for (int type : new int[] {3, 4}) {
            // Each tap opens the dock detail with dock id 7.
            Intent opened = tap(shadowOf(manager).getNotification(notify("videoDock", type)));
            assertEquals(MultiVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(7, opened.getIntExtra("com.fentavik.int", 0));
        }
        // Type 2 on videoDock and the topic channel both start nothing when tapped.
        assertNull(tap(shadowOf(manager).getNotification(notify("videoDock", 2))));
        assertNull(tap(shadowOf(manager).getNotification(notify("topic", 1))));
        // Neither unread counter moved.
        assertEquals(0, AppPrefs.getUnreadArticle() + AppPrefs.getUnreadApprise());
        // An opened broadcast with no extras starts no screen either.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aVideoRequestGoesToTheCallOrInvitationScreenOnTop() {
        ReservationsActivity reservations = Robolectric.buildActivity(ReservationsActivity.class).setup().get();
        // With the reservations screen on top, the request shows on it as an invitation.
        onTop(ReservationsActivity.class);
        message("videoDock", 1);
        assertTrue(Screens.texts(reservations.findViewById(android.R.id.content))
                .contains(reservations.getString(R.string.mp_video_invite, "王教授", 7)));
        // With the call screen on top, the request goes out as an action.key.video broadcast
        // carrying dock and sender.
        onTop(TeamAVChatActivity.class);
        message("videoDock", 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent call = sent.get(sent.size() - 1);
        assertEquals("action.key.video", call.getAction());
        assertEquals(7, call.getIntExtra("com.fentavik.int", 0));
        assertEquals("2001", call.getStringExtra("userId"));
        // No notification is posted in that case.
        assertNull(shadowOf(manager).getNotification(2001));
    }
}
