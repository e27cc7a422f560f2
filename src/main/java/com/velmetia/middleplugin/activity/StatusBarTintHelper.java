package com.velmetia.middleplugin.activity;

import android.app.Activity;

/**
 * The status and navigation bar tint, under the name the splash screen uses.
 */
public class StatusBarTintHelper extends StatusBarTint {

    public StatusBarTintHelper(Activity activity) {
        super(activity);
    }
}
