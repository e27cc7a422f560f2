package com.velmetia.middleplugin.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the logged-in user's avatar URL in the IM profile, where chats read it.
 */
public class UserAvatarStore {

    public static void saveAvatar(String url) {
        Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>();
        fields.put(UserInfoFieldEnum.AVATAR, url);
        NIMClient.getService(UserService.class).updateUserInfo(fields);
    }
}
