package com.fentavik.utils;

import android.app.Activity;
import android.content.Intent;

import com.fentavik.activity.AntiepidemicActivity;

public class AdUtils {

    /**
     * Opens an ad's link in the page screen that reads the same extras and answers the page's
     * keyiJs.tecDetail calls.
     */
    public static void openAdLink(Activity activity, String link) {
        Intent intent = new Intent(activity, AntiepidemicActivity.class);
        intent.putExtra("com.fentavik.string", link);
        intent.putExtra("title", "");
        activity.startActivity(intent);
    }
}
