package com.velmetia.middleplugin.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; every name below does the same.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
