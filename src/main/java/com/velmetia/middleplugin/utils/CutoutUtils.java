/*
 * adapt runs two independent steps: a cutout mode on Android P and later, then status bar padding
 * on the content root on every version.
 */
package com.velmetia.middleplugin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets a translucent-status-bar screen use the display cutout area and keeps its content below
 * the status bar.
 */
public class CutoutUtils {

    public static void adapt(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        // The first child of android.R.id.content is the root set by setContentView, so call adapt
        // after it; before that the child is null and no padding is set.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) {
            // The top padding is replaced rather than added to, so repeated calls don't grow it.
            content.setPadding(content.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(),
                    content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
