/*
 * Handles push broadcasts by switching on the intent action. Custom messages about video docking
 * either become an in-app broadcast or a notification, depending on which screen is on top.
 * Received notifications bump the unread counters kept in AppPrefs. Opened notifications start the
 * matching screen. The JSON in the push extra is read the same way in each of those three
 * branches, and any parse or lookup failure there is caught and only printed.
 */
package com.fentavik.nxjssc.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velmetia.multivideo.activity.MultiVideoDetailActivity;
import com.velmetia.multivideo.activity.ReservationsActivity;
import com.ky.syntask.utils.AppInfo;
import com.ky.syntask.utils.AppPrefs;
import com.fentavik.activity.ChoicenessActivity;
import com.fentavik.activity.chat.AppraiseActivity;
import com.fentavik.app.MyApplication;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 推送消息广播接收
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every onReceive; showVideoNotification checks it before creating a
     * notification channel, so that method relies on onReceive having run first.
     */
    protected NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.e("JPush", "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.e("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            try {
                // The extra is wrapped in brackets, parsed as an array, and element 0 is tokenized
                // back into a JSONObject. Example: {"channel":"videoDock","type":1} becomes
                // [{"channel":"videoDock","type":1}]. A missing extra throws on new String(null),
                // and a value that is not an object fails the cast; both end in the catch below.
                String strs = "[" + new String(bundle.getString("cn.jpush.android.EXTRA")) + "]";
                Log.e("自定义消息:", "strs" + strs);
                JSONArray jsonArray = new JSONArray(strs);
                String str = jsonArray.get(0).toString();
                JSONObject jsonobject = (JSONObject) new JSONTokener(str).nextValue();
                if (jsonobject != null) {

                    // Each field is read in its own try, so a missing or mistyped key keeps its
                    // default here, for example -1 for dockId and "" for trueName.
                    String channel = "";
                    int type = -1;
                    String userId = "";
                    String trueName = "";
                    int dockId = -1;
                    String dockTitle = "";
                    String msgtitle = "";
                    try {
                        channel = jsonobject.getString("channel");
                    } catch (Exception e) {
                    }
                    try {
                        type = jsonobject.getInt("type");
                    } catch (Exception e) {
                    }
                    try {
                        userId = jsonobject.getString("userId");
                    } catch (Exception e) {
                    }
                    try {
                        trueName = jsonobject.getString("trueName");
                    } catch (Exception e) {
                    }
                    try {
                        dockId = jsonobject.getInt("dockId");
                    } catch (Exception e) {
                    }
                    try {
                        dockTitle = jsonobject.getString("dockTitle");
                    } catch (Exception e) {
                    }
                    try {
                        msgtitle = jsonobject.getString("msgTitle");
                    } catch (Exception e) {
                    }
                    // Custom messages on any other channel, or with a videoDock type other than 1,
                    // 5 or 6, are ignored.
                    if (channel.equals("videoDock")) {
                        if (type == 1) {//请求
                            // A request is delivered as a broadcast when the video chat or
                            // reservations screen is on top, each with its own action, and as a
                            // notification otherwise.
                            if (AppInfo.getTopActivityName(context).equals(TeamAVChatActivity.class.getName())) {
                                sendVideoInviteBroadcast("action.key.video", dockId, userId, trueName);
                            } else if (AppInfo.getTopActivityName(context).equals(ReservationsActivity.class.getName())) {
                                sendVideoInviteBroadcast("action.key.video.invite", dockId, userId, trueName);
                            } else {
                                //添加到通知栏
                                showVideoNotification(context, userId, trueName + "向你发送了视频对接请求！", dockId, dockTitle);
                            }
                        } else if (type == 5) {//唤醒
                            showVideoNotification(context, userId, trueName + "邀请你打开星河科创APP进行视频对接，赶快加入吧！", dockId, dockTitle);
                        } else if (type == 6) {
                            // Type 6 uses the pushed msgTitle as the notification title, while
                            // types 1 and 5 build the title from trueName.
                            showVideoNotification(context, userId, msgtitle, dockId, dockTitle);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.e("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.e("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
            try {
                String strs = "[" + new String(bundle.getString("cn.jpush.android.EXTRA")) + "]";
                Log.e("通知消息:", "strs" + strs);
                JSONArray jsonArray = new JSONArray(strs);
                String str = jsonArray.get(0).toString();
                JSONObject jsonobject = (JSONObject) new JSONTokener(str).nextValue();
                if (jsonobject != null) {
                    // Unlike the message branch, these reads are not guarded: a missing channel or
                    // type throws and skips the whole block.
                    String channel = jsonobject.getString("channel");
                    int type = jsonobject.getInt("type");
                    if (channel.equals("videoDock") || channel.equals("topic")) {
                        // 不处理
                    } else if (channel.equals("keyinotice")) {
                        // Article notices raise the unread count by one and ask the home screen to
                        // refresh its red point; appraisal notices below only raise their count.
                        AppPrefs.saveUnreadArticle(AppPrefs.getUnreadArticle() + 1);
                        sendRedPointRefresh();
                    } else if (channel.equals("appraisal_notice")) {
                        AppPrefs.saveUnreadAppriseCount(AppPrefs.getUnreadApprise() + 1);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.e("JPush", "[MyReceiver] 用户点击打开了通知");
            try {
                String strs = "[" + new String(bundle.getString("cn.jpush.android.EXTRA")) + "]";
                Log.e("打开了通知", "str=====" + strs);
                JSONArray jsonArray = new JSONArray(strs);
                String str = jsonArray.get(0).toString();
                JSONObject jsonobject = (JSONObject) new JSONTokener(str).nextValue();
                if (jsonobject != null) {
                    String channel = jsonobject.getString("channel");
                    int type = jsonobject.getInt("type");
                    Intent openVideoIntent = new Intent();
                    // NEW_TASK is needed because the activity is started from a receiver context,
                    // not from an activity.
                    openVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (channel.equals("videoDock")) {
                        // Type 2 and any type other than 3 or 4 open nothing; 3 and 4 open the
                        // video detail for dockId.
                        if (type == 2) {
                            // 不处理
                        } else if (type == 3 || type == 4) {
                            int dockId = jsonobject.getInt("dockId");
                            openVideoIntent.setClass(context, MultiVideoDetailActivity.class);
                            openVideoIntent.putExtra("com.fentavik.int", dockId);
                            context.startActivity(openVideoIntent);
                        }
                    } else if (channel.equals("keyinotice")) {
                        // The unread article count is reset to 0 before the list screen opens.
                        AppPrefs.saveUnreadArticle(0);
                        openVideoIntent.setClass(context, ChoicenessActivity.class);
                        context.startActivity(openVideoIntent);
                    } else if (channel.equals("appraisal_notice")) {
                        openVideoIntent.setClass(context, AppraiseActivity.class);
                        context.startActivity(openVideoIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.e("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is only logged.
            Log.e("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void showVideoNotification(Context context, String userId, String title, int dockId, String dockTitle) {
        // userId must be a decimal integer, or parseInt throws. Example: userId "42" gives id 42,
        // used as both the PendingIntent request code and the notification id, so a newer notice
        // from the same user replaces the shown one.
        int notificationId = Integer.parseInt(userId);
        Intent openVideoIntent = new Intent();
        openVideoIntent.setClass(context, MultiVideoDetailActivity.class);
        openVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        openVideoIntent.putExtra("com.fentavik.int", dockId);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, openVideoIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, matching setChannelId below; it is created only
            // on Android O and later and only when the field set in onReceive is non-null.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "name", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText("对接主题：" + dockTitle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(context.getPackageName())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        manager.notify(notificationId, builder.build());
    }

    // 发送邀请广播数据
    private void sendVideoInviteBroadcast(String action, int dockId, String userId, String showName) {
        Intent broadcast = new Intent();
        // The dock id goes under the same "com.fentavik.int" key that the notification intents use
        // for MultiVideoDetailActivity.
        broadcast.putExtra("com.fentavik.int", dockId);
        broadcast.putExtra("userId", userId);
        broadcast.putExtra("showName", showName);
        broadcast.setAction(action);
        // Sent through the application instance as a plain broadcast, so any receiver registered
        // for the given action gets it.
        MyApplication.getInstance().sendBroadcast(broadcast);
    }

    /**
     * 更新首页的红点数据
     */
    private void sendRedPointRefresh() {
        // Carries no extras; receivers of this action must read the counters from AppPrefs
        // themselves.
        Intent intent = new Intent("action.refresh.home.redpoint");
        MyApplication.getInstance().sendBroadcast(intent);
    }
}
