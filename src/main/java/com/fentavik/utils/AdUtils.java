package com.fentavik.utils;

import android.app.Activity;
import android.content.Intent;

import com.fentavik.activity.WebViewActivity;

public class AdUtils {

    /**
     * Opens an ad's link in the app's web page screen.
     */
    public static void openAdLink(Activity activity, String link) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("com.fentavik.string", link);
        intent.putExtra("title", "");
        activity.startActivity(intent);
    }
}
