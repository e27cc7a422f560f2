/*
 * A white drop-down ListView filled through ChoiceAdapter. The width comes from a dp value and the
 * height follows the rows. Item taps go straight to the caller's listener, so the popup stays open
 * until the caller dismisses it. setSelectedIndex only changes which row is highlighted.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentavik.utils.DensityUtil;

/**
 * A drop-down list of filter choices with the current one highlighted. The caller handles a tap
 * and closes the popup.
 */
public class ListPopup extends PopupWindow {
    private final ListView listView;
    private final ChoiceAdapter adapter;

    public ListPopup(Context context, int widthDp, String[] items) {
        super(new ListView(context), DensityUtil.dp2px(widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) getContentView();
        adapter = new ChoiceAdapter(context, items);
        listView.setAdapter(adapter);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Set directly on the list with no wrapper, so nothing here dismisses the popup on a tap.
        listView.setOnItemClickListener(listener);
    }

    public void setSelectedIndex(int index) {
        // -1, or an index past the last row, highlights nothing.
        adapter.setSelected(index);
    }
}
