/*
 * Converts dp to whole pixels with the system display density, and reads screen width and height
 * in pixels from a context.
 */
package com.fentavik.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and screen size.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest int, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // The context is ignored; the system resources supply the density.
        return dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
