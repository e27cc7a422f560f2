package com.velmetia.middleplugin.activity;

import android.content.Intent;

import com.velmetia.middleplugin.R;

/**
 * Slides the screens it opens in from the right, and itself out to the right when it finishes.
 */
public class SideTransitionBaseActivity extends BaseActivity {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.mp_slide_in_right, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.mp_slide_in_right, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.mp_slide_out_right);
    }
}
