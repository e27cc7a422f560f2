/*
 * A title-bar popup that lists actions with icons through the shared ChoiceAdapter. It is 140dp
 * wide and as tall as its rows. Taps go first to an internal listener that closes the menu, then
 * to the one the caller set, if any.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentavik.utils.DensityUtil;

/**
 * The title bar's "more" menu: one row per action, each with its icon. A tap closes the menu and
 * reports the row.
 */
public class ActionPopupMenu extends PopupWindow {
    private final ChoiceAdapter adapter;
    private AdapterView.OnItemClickListener listener;

    public ActionPopupMenu(Context context, String[] names, int[] icons) {
        // The list is built here and passed to PopupWindow as its content; getContentView hands
        // the same ListView back just below.
        super(new ListView(context), DensityUtil.dp2px(140), ListView.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) getContentView();
        adapter = new ChoiceAdapter(context, names);
        adapter.setIcons(icons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed before the caller's listener runs, so the listener sees it
                // already dismissed.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        // On older Android versions a PopupWindow only closes on an outside touch when it has a
        // background drawable, so the background is set together with outside touch.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Icons match rows by position; rows past the end of a shorter array show no icon.
     */
    public void updateIcons(int[] icons) {
        adapter.setIcons(icons);
    }
}
