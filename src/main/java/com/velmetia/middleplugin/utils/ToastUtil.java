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

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }
}
