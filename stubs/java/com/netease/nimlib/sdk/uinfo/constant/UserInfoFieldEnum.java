// Stand-in for the NIM SDK's com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum: the profile fields.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name,
    AVATAR
}
