package com.ky.indicator;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the titles of a CommonNavigator, moved as the pager scrolls.
 */
public interface IPagerIndicator {
    /**
     * The bounds of each title, in the navigator's scrolling content.
     */
    void onPositionDataProvide(List<Rect> positions);

    /**
     * The pager shows page position, and positionOffset (0..1) of the next one.
     */
    void onPageScrolled(int position, float positionOffset);
}
