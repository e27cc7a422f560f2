/*
 * Backs every list in the dialog package with rows of text. Each row may carry a left icon, and
 * one row may be shown as selected. Callers set the selection by position. Replacing the names
 * clears it. Any change asks the list to redraw.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentavik.R;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of names, optionally with icons, in which one row can be shown as selected. Shared by the
 * list dialogs and popups of this package.
 */
class ChoiceAdapter extends BaseAdapter {
    private static final int COLOR_SELECTED = Color.parseColor("#2B7DE9");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private final Context context;
    private List<String> names;
    private int[] icons;
    /**
     * -1 means no row is selected; it never matches a position, so every row gets the normal
     * colour.
     */
    private int selected = -1;

    ChoiceAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    ChoiceAdapter(Context context, String[] names) {
        this(context, Arrays.asList(names));
    }

    void setNames(List<String> names) {
        this.names = names;
        // Cleared because the old position may not fit the new list.
        selected = -1;
        notifyDataSetChanged();
    }

    void setIcons(int[] icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old colour and icon, so both are set again on every call.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.popup_list_item, parent, false));
        view.setText(names.get(position));
        view.setTextColor(position == selected ? COLOR_SELECTED : COLOR_NORMAL);
        // A resource id of 0 removes the compound drawable. Example: with 3 names and 2 icons, the
        // third row shows no icon.
        int icon = icons != null && position < icons.length ? icons[position] : 0;
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return view;
    }
}
