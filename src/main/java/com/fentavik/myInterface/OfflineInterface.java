/*
 * Declares every call the offline-activity web page can make into Java. The page can read the user
 * id and phone, save its search and scroll state, and open an activity's details. It can also ask
 * for login, sharing, image picking, QR scanning, chat, dialing, phone binding or closing. Each
 * method carries @JavascriptInterface, which Android requires, from API 17 on, for a method to be
 * callable from JavaScript.
 */
package com.fentavik.myInterface;

import android.webkit.JavascriptInterface;

/**
 * The offline-activity H5 page's bridge ("keyiJs").
 */
public interface OfflineInterface {
    /**
     * 带着搜索地址返回活动列表
     */
    @JavascriptInterface
    void searchActList(String url);

    /**
     * The two getters below are the only methods here that return a value to the page.
     */
    @JavascriptInterface
    String getUserId();

    @JavascriptInterface
    String getPhone();

    @JavascriptInterface
    void acceptAreaSearchParam(String districtId, String townId, String type, String pageIndex,
                               String scrollTop);

    @JavascriptInterface
    void acceptSearchParam(String keyword, String districtId, String townId, String type,
                           String pageIndex, String scrollTop);

    @JavascriptInterface
    void toLogin();

    @JavascriptInterface
    void finish();

    @JavascriptInterface
    void share(String shareTitle, String shareContent, String shareUrl, String shareImg);

    @JavascriptInterface
    void actDetail(String id);

    @JavascriptInterface
    void pickImage();

    @JavascriptInterface
    void pickImageMulity();

    @JavascriptInterface
    void scanQRcode();

    @JavascriptInterface
    void toChat(String userId);

    @JavascriptInterface
    void callTellPhone(String phone);

    @JavascriptInterface
    void toBindPhone();
}
