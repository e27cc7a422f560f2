package com.velmetia.middleplugin.utils;

import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * Keeps the logged-in account: saved in the preferences and in the session, and cleared on logout.
 */
public class AccountManager {

    public static void saveAccount(LoginResponse.LoginInfo loginInfo) {
        AppPrefs.saveLoginInfo(loginInfo);
        UserSession.setLoginInfo(loginInfo);
    }

    public static void logout() {
        AppPrefs.clearLogin();
        NIMClient.getService(AuthService.class).logout();
    }
}
