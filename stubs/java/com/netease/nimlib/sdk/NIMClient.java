// Stand-in for the NIM SDK's com.netease.nimlib.sdk.NIMClient: every service is the in-memory IM of com.netease.nimlib.ImStore.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Starts the SDK; with a saved account it logs that account in. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            ImStore.get().login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(ImStore.get());
    }
}
