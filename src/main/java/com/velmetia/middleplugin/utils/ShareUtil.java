/*
 * share is showShareWithCallback with a null listener. The dialog lists PLATFORM_LABELS, and a tap
 * builds webpage share params and hands them to the ShareSDK platform at the same index; the
 * cancel button only closes the dialog.
 */
package com.velmetia.middleplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Shares a web page: the user picks a platform, which gets the title, text, link and image.
 */
public class ShareUtil {
    /**
     * Parallel to PLATFORM_LABELS: the label at index i is shown for the platform name at index i,
     * so both arrays must keep the same order and length.
     */
    private static final String[] PLATFORM_NAMES = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
    private static final String[] PLATFORM_LABELS = {"微信", "QQ", "新浪微博"};

    public static void share(Activity activity, String title, String text, String url, String imageUrl) {
        showShareWithCallback(activity, title, text, url, imageUrl, null);
    }

    public static void showShareWithCallback(Activity activity, final String title, final String text, final String url,
                                             final String imageUrl, final PlatformActionListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.ShareParams params = new Platform.ShareParams();
                        params.setShareType(Platform.SHARE_WEBPAGE);
                        params.setTitle(title);
                        params.setText(text);
                        params.setTitleUrl(url);
                        // The link is given both as the title URL and as the page URL.
                        params.setUrl(url);
                        params.setImageUrl(imageUrl);
                        // which is the tapped row; tapping the second label (which = 1) selects
                        // QQ.NAME.
                        Platform platform = ShareSDK.getPlatform(PLATFORM_NAMES[which]);
                        platform.setPlatformActionListener(listener);
                        platform.share(params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
