// Stand-in for the NIM SDK's com.netease.nimlib.sdk.Observer: an observed event.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
