package com.ky.indicator;

/**
 * One title of a CommonNavigator.
 */
public interface IPagerTitleView {
    void onSelected();

    void onDeselected();

    /**
     * The title's page is coming into view; enterPercent runs from 0 to 1.
     */
    void onEnter(float enterPercent);

    /**
     * The title's page is going out of view; leavePercent runs from 0 to 1.
     */
    void onLeave(float leavePercent);
}
