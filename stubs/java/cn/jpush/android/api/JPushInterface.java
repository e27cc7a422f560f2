// Stand-in for JPush's cn.jpush.android.api.JPushInterface: no push cloud; pushMessage/pushNotification deliver a push locally.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String CHANNEL_ID = "jpush";
    private static final SparseArray<BasicPushNotificationBuilder> builders = new SparseArray<>();
    private static int lastNotificationId = 0;

    /** Starts push: the stand-in has no push service to connect to. */
    public static void init(Context context) {
    }

    /**
     * Empty here, whereas in JPush onResume and onPause report the page's use for usage
     * statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        setPushNotificationBuilder(0, builder);
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** Test hook: a custom message arrives; the app's receivers get MESSAGE_RECEIVED. */
    public static void pushMessage(Context context, String message, String extras) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        send(context, intent);
    }

    /**
     * Test hook: a notification arrives. It is shown with the builder of that id (else the
     * default one), the app's receivers get NOTIFICATION_RECEIVED, and tapping it sends
     * NOTIFICATION_OPENED. Returns the notification id.
     */
    public static int pushNotification(Context context, int builderId, String title, String alert, String extras) {
        int id = ++lastNotificationId;
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
        fill(opened, id, title, alert, extras);
        opened.setPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            nb = new Notification.Builder(context, CHANNEL_ID);
        } else {
            nb = new Notification.Builder(context);
        }
        nb.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(contentIntent);
        BasicPushNotificationBuilder builder = builders.get(builderId, builders.get(0));
        if (builder != null) {
            nb.setDefaults(builder.notificationDefaults);
        }
        Notification notification = nb.build();
        if (builder != null) {
            notification.flags |= builder.notificationFlags;
        }
        manager.notify(id, notification);

        Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
        fill(received, id, title, alert, extras);
        send(context, received);
        return id;
    }

    private static void fill(Intent intent, int id, String title, String alert, String extras) {
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extras);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
