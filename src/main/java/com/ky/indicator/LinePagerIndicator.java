/*
 * Draws a line of lineHeight along the bottom of the view, spanning the current title's bounds and
 * sliding toward the next title's as the pager scrolls. Title bounds arrive through
 * onPositionDataProvide. Each onPageScrolled call recomputes lineRect from those bounds and the
 * offset, picks the colour and invalidates; onDraw only paints the stored rectangle. Nothing shows
 * until a scroll call arrives after the bounds.
 */
package com.ky.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom under the current title. While the pager scrolls, its left end moves
 * to the next title by the start interpolator and its right end by the end interpolator.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float lineHeight;
    private List<Integer> colors;
    private List<Rect> positions;

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults to 3dp in pixels, so at a density of 2 the line is 6px tall.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * One colour per title, repeated when there are fewer colours than titles.
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last title, so on the last page current and next are the
        // same rect and the line stays put.
        Rect current = positions.get(Math.min(position, positions.size() - 1));
        Rect next = positions.get(Math.min(position + 1, positions.size() - 1));
        // With linear interpolators, a current left of 0, a next left of 100 and an offset of 0.5
        // give a left of 50; the right end is worked out the same way with its own interpolator.
        float left = current.left + (next.left - current.left) * startInterpolator.getInterpolation(positionOffset);
        float right = current.right + (next.right - current.right) * endInterpolator.getInterpolation(positionOffset);
        // Uses the view's height at call time, so a scroll call before layout places the line at
        // negative y.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        if (colors != null && !colors.isEmpty()) {
            // The colour follows the integer position only, so it switches when position changes
            // rather than blending during the swipe: with three colours, page 4 takes the second.
            paint.setColor(colors.get(position % colors.size()));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(lineRect, paint);
    }
}
