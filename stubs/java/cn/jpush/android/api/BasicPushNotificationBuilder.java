// Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder: the flags and defaults of a pushed notification.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
