/*
 * Shows the id of one video dock, read from the "com.fentavik.int" extra of the launching intent
 * on creation and again on each new intent. Tapping the title's right text opens
 * ReservationsActivity.
 */
package com.velmetia.multivideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;

/**
 * A video meeting ("video dock"), given by its id in the extra "com.fentavik.int". The right
 * text opens the invitations received.
 */
public class MultiVideoDetailActivity extends SideTransitionBaseActivity {
    /**
     * Holds the id shown last; it is 0 when the extra is absent, because getIntExtra falls back to
     * 0.
     */
    private int dockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithRightText(getString(R.string.mp_video_dock), R.layout.mp_multi_video_detail_activity,
                getString(R.string.mp_reservations), false, 0);
        showDock(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent, so later reads of it see the
        // dock that is on screen.
        setIntent(intent);
        showDock(intent);
    }

    private void showDock(Intent intent) {
        dockId = intent.getIntExtra("com.fentavik.int", 0);
        ((TextView) findViewById(R.id.tv_mp_dock_id)).setText(getString(R.string.mp_dock_id, dockId));
    }

    @Override
    protected void onRightTextClick() {
        Intent intent = new Intent();
        intent.setClass(this, ReservationsActivity.class);
        startActivity(intent);
    }
}
