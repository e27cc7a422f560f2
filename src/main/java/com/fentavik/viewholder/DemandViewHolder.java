/*
 * Finds the views of one demand row once and keeps them in public fields for the adapter to fill.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of demands_list_item: a demand's title, place and price.
 */
public class DemandViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public TextView titleView;
    public TextView locationView;
    public TextView priceView;

    /**
     * All four views must exist in the row layout; a missing id leaves its field null, and the
     * adapter then fails when it sets that view's text.
     */
    public DemandViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.touch_helper_item);
        titleView = (TextView) itemView.findViewById(R.id.tv_demands_list_title);
        locationView = (TextView) itemView.findViewById(R.id.tv_demands_list_adress);
        priceView = (TextView) itemView.findViewById(R.id.tv_demands_list_price);
    }
}
