// Stand-in for NIM UIKit's com.netease.nim.uikit.api.NimUIKit: IM log-in and the one-to-one chat screen.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.keyi.ActionEntity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    /** Starts the UI kit: its screens need nothing set up here. */
    public static void init(Context appContext) {
    }

    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    public static void startP2PSession(Context context, String account) {
        P2PMessageActivity.start(context, account, null);
    }

    public static void startP2PSessionWithAction(Context context, String account, ActionEntity action) {
        P2PMessageActivity.start(context, account, action);
    }
}
