package com.fentavik.activity.login;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Starts a third-party sign-in on the named platform; the subclass gets the platform's answer.
 */
public abstract class ThirdPartyLoginListener implements PlatformActionListener {

    public ThirdPartyLoginListener(Context context, String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.authorize();
    }
}
