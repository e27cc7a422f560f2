/*
 * Keeps the current user's session in static fields: the login info, the channel, and the app and
 * push identifiers. Login getters load the info lazily from AppPrefs the first time they find the
 * field null, then serve the cached object. setMobile and setFacePhoto change the object and write
 * it back, while setLoginInfo, setShowName, setChannel, setAppId and setPushToken change memory
 * only. Channel getters return an empty string when no channel is set or the field is empty.
 */
package com.ky.syntask.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ky.syntask.protocol.data.DuliAppResponse;
import com.ky.syntask.protocol.data.LoginResponse;

public class UserSession {

    private static String appId = "";
    private static String sessionKey = "";
    private static String sessionId = "";
    private static String fallbackName = "";
    private static boolean loggedIn = false;
    private static String lastAddress = "";
    /**
     * Null means not yet loaded, or cleared. Each login getter then tries AppPrefs again, so
     * clearing memory alone does not log the user out while the stored copy remains.
     */
    private static LoginResponse.LoginInfo loginInfo = null;
    private static DuliAppResponse.DuliApp channel = null;
    private static String pushToken = "";

    public static LoginResponse.LoginInfo getLoginInfo() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return  loginInfo;
    }

    public static void setChannel(DuliAppResponse.DuliApp duliApp) {
        channel = duliApp;
    }

    /**
     * Does not touch storage; AppPrefs.clearLogin pairs this call with clearing the stored copy.
     */
    public static void  setLoginInfo(LoginResponse.LoginInfo loginInfo) {
        if (loginInfo == null) {
            loggedIn = false;
        }
        UserSession.loginInfo = loginInfo;
    }

    /**
     * Persists the whole login object, so other fields changed in memory, such as a show name set
     * earlier, are saved too.
     */
    public static void setMobile(String mobile) {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        if(loginInfo != null) {
            loginInfo.mobile = mobile;
            AppPrefs.saveLoginInfo(loginInfo);
        }
    }

    public static boolean isAuthorized(Context context) {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        if(loginInfo != null) {
            return loginInfo.isAuth;
        }
        return false;
    }

    public static String getTrueName() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return loginInfo == null || TextUtils.isEmpty(loginInfo.trueName) ? "" : loginInfo.trueName;
    }

    public static void setAppId(String appId) {
        UserSession.appId = appId;
    }

    public static String getMobile() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
       return  loginInfo!=null&&loginInfo.mobile!=null?loginInfo.mobile:"";
    }

    public static void setFacePhoto(String facePhoto) {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        if(loginInfo != null) {
            loginInfo.facePhoto = facePhoto;
            AppPrefs.saveLoginInfo(loginInfo);
        }
    }

    public static String getAppId() {
        return UserSession.appId;
    }

    /**
     * Changes the cached object only; the change reaches storage only if a later setMobile or
     * setFacePhoto saves the object.
     */
    public static void setShowName(String showName) {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        if(loginInfo != null) {
            loginInfo.showName = showName;
        }
    }

    public static String getUserId() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return  loginInfo!=null&&loginInfo.userId!=null?loginInfo.userId:"";
    }

    public static void setPushToken(String token){
        pushToken = token;
    }

    public static String getUserRole() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return  loginInfo!=null&&loginInfo.useras!=null?loginInfo.useras:"";
    }

    public static String getFacePhoto() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return  loginInfo!=null&&loginInfo.facePhoto!=null?loginInfo.facePhoto:"";
    }

    public static String getShowName() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return  loginInfo!=null&&loginInfo.showName!=null?loginInfo.showName:"";
    }

    /**
     * False when no login is stored; otherwise returns the stored isAuth flag.
     */
    public static boolean isAuthenticated() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        if(loginInfo == null) {
            return false;
        }
        return loginInfo.isAuth;
    }

    /**
     * True whenever login info can be found in memory or storage, whatever its isAuth flag.
     */
    public static boolean isLoggedIn() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return (loginInfo!=null);
    }

    public static String getChannelName() {
        return channel != null && !TextUtils.isEmpty(channel.channelName) ? channel.channelName : "";
    }

    public static String getChannelUserId() {
        return channel != null && !TextUtils.isEmpty(channel.channelUserId) ? channel.channelUserId : "";
    }

    /**
     * When the stored app type is "keyi", this returns the channel's id; otherwise it returns the
     * app type itself. Type "abc" returns "abc", and an unset type returns an empty string.
     */
    public static String getPlatformChannelId() {
        if (AppPrefs.getAppType().equals("keyi")) {
            return channel != null && !TextUtils.isEmpty(channel.channelId) ? channel.channelId : "";
        } else {
            return AppPrefs.getAppType();
        }
    }

    public static String getYunId() {
        return channel != null && !TextUtils.isEmpty(channel.yunId) ? channel.yunId : "";
    }

    public static String getChannelId() {
        return channel != null && !TextUtils.isEmpty(channel.channelId) ? channel.channelId : "";
    }

    /**
     * Unlike the other getters, passes a null token through instead of mapping it to an empty
     * string.
     */
    public static String getToken() {
        if(loginInfo == null) {
            loginInfo = AppPrefs.getLoginInfo();
        }
        return loginInfo == null ? "" : loginInfo.token;
    }

    public static String getPushToken() {
        return pushToken;
    }
}
