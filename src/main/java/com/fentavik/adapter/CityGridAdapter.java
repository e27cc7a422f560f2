/*
 * Backs a grid of CityMatchInfo entries, where each cell shows the channelName. Items are looked
 * up by position, and the position also serves as the item id.
 */
package com.fentavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.CityMatchInfo;

import java.util.ArrayList;

/**
 * The grid of cities (channels) to choose from; each cell shows the channel's name.
 */
public class CityGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<CityMatchInfo> cityList = new ArrayList<CityMatchInfo>();

    public CityGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<CityMatchInfo> list) {
        // A null list becomes an empty one, so getCount never fails. The given list is kept as is.
        // No notifyDataSetChanged is made here, so the caller must make it for the grid to redraw.
        cityList = list != null ? list : new ArrayList<CityMatchInfo>();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to reuse; the name is set in every case.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_grid_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
        nameView.setText(cityList.get(position).channelName);
        return convertView;
    }
}
