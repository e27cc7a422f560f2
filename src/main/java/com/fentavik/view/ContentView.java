/*
 * Settings for the title bar, readable only through getters. They can be set only through the
 * nested builder, which writes straight into one ContentView. Any field the builder does not set
 * keeps its Java default: false, 0 or null.
 */
package com.fentavik.view;

import android.graphics.drawable.Drawable;

/**
 * What a screen puts in the common title bar around its layout; BaseActivity.initContentView
 * reads it. Built with ContentViewBuilder.
 */
public class ContentView {
    private boolean hasBackBtn;
    /**
     * String resource id for the title, 0 when unset; it is kept apart from the text title, which
     * stays null when unset.
     */
    private int titleResId;
    private CharSequence title;
    /**
     * Layout resource id shown under the title bar; 0 until setLayout is called.
     */
    private int layout;
    private Drawable drawable;
    /**
     * Resource id of the first right-hand icon, held beside the Drawable form in drawable; 0 means
     * none given.
     */
    private int drawableRes;
    private Drawable drawable2;
    private int drawableRes2;
    private CharSequence rightText;
    private int rightTextResId;
    private boolean finish;
    /**
     * Id of a view in the screen's layout, 0 when unset.
     */
    private int touchViewId;

    public boolean isHasBackBtn() {
        return hasBackBtn;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getLayout() {
        return layout;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public Drawable getDrawable2() {
        return drawable2;
    }

    public int getDrawableRes2() {
        return drawableRes2;
    }

    public CharSequence getRightText() {
        return rightText;
    }

    public int getRightTextResId() {
        return rightTextResId;
    }

    public boolean isFinish() {
        return finish;
    }

    public int getTouchViewId() {
        return touchViewId;
    }

    public static class ContentViewBuilder {
        /**
         * One instance shared by every setter and returned by build. Calling build twice gives the
         * same object, and setters called after build still change the object already handed out.
         */
        private final ContentView view = new ContentView();

        public ContentViewBuilder hasBackBtn(boolean hasBackBtn) {
            view.hasBackBtn = hasBackBtn;
            return this;
        }

        public ContentViewBuilder setTitle(CharSequence title) {
            view.title = title;
            return this;
        }

        public ContentViewBuilder setTitleId(int titleResId) {
            view.titleResId = titleResId;
            return this;
        }

        public ContentViewBuilder setLayout(int layout) {
            view.layout = layout;
            return this;
        }

        /**
         * Icon of the first right-hand title button.
         */
        public ContentViewBuilder setFirstDrawableId(int drawableRes) {
            view.drawableRes = drawableRes;
            return this;
        }

        /**
         * Icon of the second right-hand title button.
         */
        public ContentViewBuilder setSecondDrawableId(int drawableRes2) {
            view.drawableRes2 = drawableRes2;
            return this;
        }

        public ContentView build() {
            return view;
        }
    }
}
