package com.fentavik.dialog;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The list popup as wide as the screen, shown under the resource filters.
 */
public class FilterPopupWindow extends ListPopup {

    public FilterPopupWindow(Context context, String[] items) {
        super(context, 0, items);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
