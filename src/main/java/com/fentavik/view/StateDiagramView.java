/*
 * Builds one equal-width TextView per title in a horizontal row. It colors each one by comparing
 * its index with the stored state, so setTitle and setState can be called in either order.
 */
package com.fentavik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of numbered steps; the steps up to the current state are highlighted.
 */
public class StateDiagramView extends LinearLayout {
    private static final int COLOR_DONE = Color.parseColor("#2B7DE9");
    private static final int COLOR_TODO = Color.parseColor("#999999");
    /**
     * Starts at 1, so a row built before any setState shows its first step as done.
     */
    private int state = 1;

    public StateDiagramView(Context context) {
        this(context, null);
    }

    public StateDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitle(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView step = new TextView(getContext());
            step.setGravity(Gravity.CENTER);
            // Numbered from 1, so titles {A, B} show as "1 A" and "2 B".
            step.setText((i + 1) + " " + titles[i]);
            // Width 0 with weight 1 splits the row evenly among the steps.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Applies the stored state to the new children.
        setState(state);
    }

    /**
     * @param state the current step, counted from 1
     */
    public void setState(int state) {
        this.state = state;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < state ? COLOR_DONE : COLOR_TODO);
        }
    }
}
