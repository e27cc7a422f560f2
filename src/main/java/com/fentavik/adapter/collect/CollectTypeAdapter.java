/*
 * Backs a grid of collect types named by a String array. Each cell looks up its count in a map
 * keyed by that name. The setters replace the names or the counts and redraw the grid. A tap
 * reports the cell's position to an OnTypeClickListener.
 */
package com.fentavik.adapter.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentavik.R;

import java.util.HashMap;

/**
 * The grid of collect types: each cell shows a type's name and how many records it holds, counted
 * under the type's name. A tap reports the cell's position.
 */
public class CollectTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] typeNames;
    /**
     * Counts are keyed by type name, not position, so a renamed type loses its count.
     */
    private HashMap<String, Integer> typeCounts = new HashMap<String, Integer>();
    private OnTypeClickListener listener;

    public interface OnTypeClickListener {
        void onTypeClick(int position);
    }

    public CollectTypeAdapter(Context context, String[] typeNames) {
        this.inflater = LayoutInflater.from(context);
        this.typeNames = typeNames;
    }

    public void setOnTypeClickListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    public void setTypeNames(String[] names) {
        // Replacing the names changes getCount and redraws the grid.
        typeNames = names;
        notifyDataSetChanged();
    }

    public void setTypeCounts(HashMap<String, Integer> counts) {
        // The map is kept by reference, not copied.
        typeCounts = counts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeNames.length;
    }

    @Override
    public Object getItem(int position) {
        return typeNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collect_type_item, parent, false);
        }
        TextView countView = (TextView) convertView.findViewById(R.id.tv_collect_type_count);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_collect_type_name);
        String name = typeNames[position];
        Integer count = typeCounts.get(name);
        // A name missing from the map shows 0. For example, the map {"a":3} shows 3 for "a" and 0
        // for every other cell.
        countView.setText(String.valueOf(count != null ? count : 0));
        nameView.setText(name);
        // The listener is set again on each getView, because a reused view would otherwise report
        // its old position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTypeClick(position);
                }
            }
        });
        return convertView;
    }
}
