package com.velmetia.middleplugin.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the logged-in user's IM profile in step with the app's profile.
 */
public class NimManager {

    public static void updateUserName(String name) {
        Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>();
        fields.put(UserInfoFieldEnum.Name, name);
        NIMClient.getService(UserService.class).updateUserInfo(fields);
    }
}
