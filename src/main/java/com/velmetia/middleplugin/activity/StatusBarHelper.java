package com.velmetia.middleplugin.activity;

import android.app.Activity;

/**
 * The status bar tint, under the name the about screen uses.
 */
public class StatusBarHelper extends StatusBarTint {

    public StatusBarHelper(Activity activity) {
        super(activity);
    }
}
