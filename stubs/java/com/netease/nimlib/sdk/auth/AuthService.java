// Stand-in for the NIM SDK's com.netease.nimlib.sdk.auth.AuthService: IM log-in.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
