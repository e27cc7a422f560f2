/*
 * Each instance looks up or creates two tag-marked views in the decor view, so the static helpers,
 * which build a fresh instance on every call, keep acting on the same pair of views instead of
 * adding more. The status view takes its height from StatusBarUtil and the navigation view from
 * the system navigation_bar_height dimension. setStatusBarTranslucent and setDarkStatusBarText
 * only change window flags and need no tint view.
 */
package com.velmetia.middleplugin.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velmetia.middleplugin.utils.StatusBarUtil;

/**
 * Colours the bars of a screen whose status bar is translucent: a view of the status bar's
 * (or navigation bar's) height is kept in the window's decor view, hidden until tinting is
 * enabled. The static methods work on the views of the given activity.
 */
public class StatusBarTint {
    /**
     * The tags let findViewWithTag find views that an earlier instance already added.
     */
    private static final String STATUS_TAG = "status_bar_tint";
    private static final String NAVIGATION_TAG = "navigation_bar_tint";
    /**
     * ARGB colour: black with alpha 0x99 out of 0xFF, kept until setTintColorRes replaces it on
     * the status view.
     */
    private static final int DEFAULT_TINT = 0x99000000;

    private final Activity activity;
    private final View statusBarView;
    private final View navigationBarView;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
        statusBarView = tintView(activity, STATUS_TAG, Gravity.TOP, StatusBarUtil.getStatusBarHeight());
        navigationBarView = tintView(activity, NAVIGATION_TAG, Gravity.BOTTOM, systemHeight("navigation_bar_height"));
    }

    /**
     * Only the status view is toggled; the navigation view is switched through
     * setNavigationBarTintEnabled.
     */
    public void setTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColorRes(int colorResId) {
        statusBarView.setBackgroundColor(activity.getResources().getColor(colorResId));
    }

    public static void setStatusBarTintEnabled(Activity activity, boolean enabled) {
        new StatusBarTint(activity).setTintEnabled(enabled);
    }

    public static void setNavigationBarTintEnabled(Activity activity, boolean enabled) {
        new StatusBarTint(activity).navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Dark text and icons suit a light status bar; light ones a dark bar.
     */
    public static void setDarkStatusBarText(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write keeps every other system UI flag already set on the decor view.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static View tintView(Activity activity, String tag, int gravity, int height) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = decor.findViewWithTag(tag);
        // New views start hidden, so adding one changes nothing on screen until tinting is
        // enabled.
        if (view == null) {
            view = new View(activity);
            view.setTag(tag);
            view.setBackgroundColor(DEFAULT_TINT);
            view.setVisibility(View.GONE);
            // The gravity pins the view to the top or bottom edge; a height of 0 gives an empty
            // strip.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = gravity;
            decor.addView(view, params);
        }
        return view;
    }

    private static int systemHeight(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which yields a height of 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
