package com.ky.indicator;

import android.content.Context;

/**
 * A title that is full size on its page and shrinks to MIN_SCALE as its page goes out of view.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        super.onSelected();
        setScale(1f);
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        setScale(MIN_SCALE);
    }

    @Override
    public void onEnter(float enterPercent) {
        setScale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(float leavePercent) {
        setScale(1f - (1f - MIN_SCALE) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
