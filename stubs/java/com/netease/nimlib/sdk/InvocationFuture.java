// Stand-in for the NIM SDK's com.netease.nimlib.sdk.InvocationFuture: a request whose outcome goes to a callback.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
