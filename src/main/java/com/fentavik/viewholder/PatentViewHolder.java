/*
 * Finds the views of one patent row once and keeps them in public fields for the adapter to fill.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of patent_transaction_item_layout: a patent's picture, name and price.
 */
public class PatentViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public ImageView patentImage;
    public TextView nameView;
    public TextView priceView;

    public PatentViewHolder(View itemView) {
        super(itemView);
        // Unlike the other list rows, the container here is found by ll_item, not
        // touch_helper_item.
        itemLayout = itemView.findViewById(R.id.ll_item);
        // Must be an ImageView in the layout, or the cast fails when the holder is built.
        patentImage = (ImageView) itemView.findViewById(R.id.iv_patent_img);
        nameView = (TextView) itemView.findViewById(R.id.tv_patent_name);
        priceView = (TextView) itemView.findViewById(R.id.tv_patent_price);
    }
}
