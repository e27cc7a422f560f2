/*
 * Gives subclasses a slide-in-from-right animation when they start another activity. On finish, it
 * plays the close animations defined by the current theme's window animation style.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.fentavik.R;

public class SideTransitionBaseActivity extends BaseActivity {
    protected int enterAnimation;
    protected int exitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two-step lookup: first the theme's window animation style resource, then the close-enter
        // and close-exit animations inside it. Any missing value becomes 0.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowAnimationStyle
        });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        a = getTheme().obtainStyledAttributes(attributeResourceId, new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        });
        this.enterAnimation = a.getResourceId(0, 0);
        this.exitAnimation = a.getResourceId(1, 0);
        a.recycle();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_right_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so it replaces the transition for this exit; both ids are read
        // in onCreate.
        overridePendingTransition(this.enterAnimation, this.exitAnimation);
    }
}
