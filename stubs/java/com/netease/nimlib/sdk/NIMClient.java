// Stand-in for the NIM SDK's com.netease.nimlib.sdk.NIMClient: every service is the in-memory IM of com.netease.nimlib.ImStore.
package com.netease.nimlib.sdk;

import com.netease.nimlib.ImStore;

public class NIMClient {
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(ImStore.get());
    }
}
