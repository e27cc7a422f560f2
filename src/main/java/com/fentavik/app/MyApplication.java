/*
 * Sets up process-wide state when the app starts and keeps the means to close every open screen at
 * once. onCreate first hands the application to the libraries' config holders, then publishes the
 * singleton, then starts tracking activities through lifecycle callbacks, and only then
 * initialises the push and IM SDKs. The activity list is filled on each creation and pruned on
 * each destruction, and finishAllActivities reads it to close them all.
 */
package com.fentavik.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ky.syntask.utils.AppConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's process-wide state: the libraries' application context, the push and IM SDKs, and
 * the list of live screens that exitApp closes.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * is created.
     */
    private static MyApplication instance;
    /**
     * Holds every activity created and not yet destroyed, in order of creation; only the lifecycle
     * callbacks and finishAllActivities change it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPrefs and AppInfo read this in their static initialisers, so it goes first.
        AppConfig.setApplication(this);
        com.velmetia.middleplugin.utils.AppConfig.appContext = this;
        instance = this;
        // Registered before the SDKs are initialised, so activities opened from then on are
        // tracked.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        JPushInterface.init(this);
        NIMClient.init(this, null, null);
        NimUIKit.init(this);
    }

    public void finishAllActivities() {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot disturb the loop;
        // clear() then empties the list at once, and later destroy callbacks find nothing to
        // remove.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
