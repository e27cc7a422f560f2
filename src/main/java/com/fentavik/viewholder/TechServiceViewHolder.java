/*
 * Finds the views of one service-provider row once and keeps them in public fields for the adapter
 * to fill.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of technology_services_item_layout: a service provider's picture, name and services.
 */
public class TechServiceViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public ImageView faceImage;
    public TextView companyNameView;
    public TextView serviceRecomView;

    public TechServiceViewHolder(View itemView) {
        super(itemView);
        // The container comes from ll_item, the same id PatentViewHolder uses, not
        // touch_helper_item.
        itemLayout = itemView.findViewById(R.id.ll_item);
        // Must be an ImageView in the layout, or the cast fails at construction.
        faceImage = (ImageView) itemView.findViewById(R.id.iv_tec_service_img);
        companyNameView = (TextView) itemView.findViewById(R.id.tv_tec_company_name);
        serviceRecomView = (TextView) itemView.findViewById(R.id.tv_tec_service_type);
    }
}
