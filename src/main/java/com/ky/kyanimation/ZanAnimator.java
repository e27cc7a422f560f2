/*
 * Floats like icons up a RelativeLayout. Callers set the layout params and image ids, call init to
 * load the drawables, then call playAnimation each time. Every play adds an ImageView with a
 * random image, drives it from a 0..1 value over 2.5s, and removes it at the end. The running list
 * holds live animators so that stop can cancel them.
 */
package com.ky.kyanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Floating "like" icons: each play adds one of the images at the given place in the parent,
 * lets it rise in a swaying curve while it fades, then removes it.
 */
public class ZanAnimator {
    private static final long DURATION = 2500;

    private final Context context;
    private final RelativeLayout parent;
    private final Random random = new Random();
    /**
     * Animators still playing: each is added when it starts and removed by its end listener.
     */
    private final List<Animator> running = new ArrayList<Animator>();
    private RelativeLayout.LayoutParams layoutParams;
    private int[] imageResources;
    private Drawable[] drawables;

    public ZanAnimator(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * Size and place of each icon in the parent.
     */
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setImageResources(int[] imageResources) {
        this.imageResources = imageResources;
    }

    /**
     * Loads the images; runs once, after the images are set and before the first play.
     */
    public void init() {
        drawables = new Drawable[imageResources.length];
        for (int i = 0; i < imageResources.length; i++) {
            drawables[i] = context.getResources().getDrawable(imageResources[i]);
        }
    }

    public void playAnimation() {
        final ImageView icon = new ImageView(context);
        icon.setImageDrawable(drawables[random.nextInt(drawables.length)]);
        // Each icon gets a copy of the shared params, so all icons start at the same place and
        // size.
        parent.addView(icon, new RelativeLayout.LayoutParams(layoutParams));
        // Rise is 60% of the parent's height as measured at play time; sway is a random offset
        // within plus or minus two icon widths.
        final float rise = parent.getHeight() * 0.6f;
        final float sway = (random.nextFloat() - 0.5f) * 4 * layoutParams.width;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                icon.setTranslationY(-rise * t);
                // sin(t·π) is 0 at both ends and peaks at t = 0.5, so the icon drifts out to the
                // side and back while it rises; alpha falls linearly with t.
                icon.setTranslationX(sway * (float) Math.sin(t * Math.PI));
                icon.setAlpha(1f - t);
                // Grows from 0.6 to full size over the first quarter of t, then holds; for
                // example, t = 0.125 gives 0.8.
                float scale = 0.6f + 0.4f * Math.min(1f, t * 4);
                icon.setScaleX(scale);
                icon.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(icon);
                running.remove(animation);
            }
        });
        running.add(animator);
        animator.start();
    }

    /**
     * Ends every icon still rising.
     */
    public void stop() {
        // Iterates over a copy because cancel ends each animation, and the end listener removes it
        // from running, which would otherwise change the list mid-loop; that listener also removes
        // each icon from the parent.
        for (Animator animator : new ArrayList<Animator>(running)) {
            animator.cancel();
        }
    }
}
