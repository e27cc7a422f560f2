/*
 * A TextView that its constructor sets up as an endless single-line marquee; its text is the
 * titles joined by wide spacing.
 */
package com.fentavik.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * One line that scrolls the given titles across, one after another.
 */
public class SmoothMarqueeView extends TextView {

    public SmoothMarqueeView(Context context) {
        this(context, null);
    }

    public SmoothMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll forever.
        setMarqueeRepeatLimit(-1);
        // A marquee runs only while the view is selected or focused; selecting it here starts the
        // scroll without taking focus.
        setSelected(true);
    }

    public void updateTitles(List<String> titles) {
        // Eight spaces separate the titles; an empty list gives empty text.
        setText(TextUtils.join("        ", titles));
    }
}
