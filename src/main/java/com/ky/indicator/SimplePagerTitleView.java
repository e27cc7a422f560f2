/*
 * A centred single-line text title with 10dp side padding that swaps its text colour between two
 * set colours on selection and ignores scroll progress; subclasses override onEnter and onLeave
 * for transitions.
 */
package com.ky.indicator;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text title that takes the selected colour when its page is selected, the normal one
 * otherwise.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    /**
     * Both colours default to 0, which is fully transparent, so the text is invisible on select or
     * deselect until they are set.
     */
    protected int normalColor;
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }

    @Override
    public void onEnter(float enterPercent) {
    }

    @Override
    public void onLeave(float leavePercent) {
    }
}
