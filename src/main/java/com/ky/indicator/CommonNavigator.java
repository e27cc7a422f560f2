/*
 * Builds a HorizontalScrollView holding a FrameLayout that stacks the adapter's titles under the
 * adapter's indicator, keeping the titles in a list by index. Page events come in through two
 * methods: onPageScrolled moves the indicator and lets the titles on either side of the swipe
 * change; onPageSelected marks one title selected and scrolls it toward the middle. onLayout gives
 * the indicator each title's bounds and redraws it at the stored index and offset. setAdapter must
 * come before build, which reads the adapter.
 */
package com.ky.indicator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of titles with an indicator drawn over them, both made by the
 * adapter when the navigator is set on a MagicIndicator.
 */
public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titleViews = new ArrayList<IPagerTitleView>();
    /**
     * Last selected page; onLayout pairs it with currentOffset to redraw the indicator.
     */
    private int currentIndex;
    /**
     * Fraction of the swipe from the last scroll event; it is stored even when the indicator is
     * null.
     */
    private float currentOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The row that holds the titles; it exists once the navigator is set on a MagicIndicator.
     */
    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    /**
     * Calling this again drops the old views and titles and makes new ones from the adapter, then
     * selects currentIndex so the new titles show the same page.
     */
    void build() {
        removeAllViews();
        titleViews.clear();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(getContext());
        // WRAP_CONTENT width lets the content grow wider than the navigator, which is what gives
        // the scroll view room to scroll.
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleContainer = new LinearLayout(getContext());
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            titleViews.add(titleView);
            titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            // Added after the title row, so it is drawn over the titles and spans the whole
            // content area.
            content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Applies the stored selection to the titles just made.
        onPageSelected(currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            List<Rect> positions = new ArrayList<Rect>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View child = titleContainer.getChildAt(i);
                // A child's left is relative to titleContainer, so the container's own left is
                // added to get coordinates in the shared FrameLayout; for example, 0 + 120 gives
                // 120. Tops are used as they are.
                positions.add(new Rect(titleContainer.getLeft() + child.getLeft(), child.getTop(),
                        titleContainer.getLeft() + child.getRight(), child.getBottom()));
            }
            indicator.onPositionDataProvide(positions);
            // Sends the stored page and offset again so the indicator draws against the new
            // bounds.
            indicator.onPageScrolled(currentIndex, currentOffset);
        }
    }

    void onPageScrolled(int position, float positionOffset) {
        // Only the offset is stored here; currentIndex changes only in onPageSelected.
        currentOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
        // At position 2 with offset 0.3, title 2 leaves by 0.3 and title 3 enters by 0.3. The
        // bounds checks skip the missing neighbour of the last title.
        if (position < titleViews.size()) {
            titleViews.get(position).onLeave(positionOffset);
        }
        if (position + 1 < titleViews.size()) {
            titleViews.get(position + 1).onEnter(positionOffset);
        }
    }

    void onPageSelected(int position) {
        currentIndex = position;
        // Every title gets exactly one call, selected or deselected, so an earlier selection
        // cannot stay highlighted.
        for (int i = 0; i < titleViews.size(); i++) {
            if (i == position) {
                titleViews.get(i).onSelected();
            } else {
                titleViews.get(i).onDeselected();
            }
        }
        // Scrolls the selected title to the middle when the row is wider than the navigator.
        if (position < titleContainer.getChildCount()) {
            View title = titleContainer.getChildAt(position);
            // With a title at left 300 and width 100 in a scroll view 400 wide, the target is 300
            // - (400 - 100) / 2 = 150, which puts the title's centre, 350, at the view's centre.
            // The scroll view keeps targets within its scroll range.
            scrollView.smoothScrollTo(title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2, 0);
        }
    }
}
