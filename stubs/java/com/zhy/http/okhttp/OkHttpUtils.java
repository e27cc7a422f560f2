// Stand-in for okhttputils' com.zhy.http.okhttp.OkHttpUtils (zhy, 2.5.x API): hands requests on to the real okhttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler delivery = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Callbacks run on the main thread. */
    public static void post(Runnable runnable) {
        delivery.post(runnable);
    }
}
