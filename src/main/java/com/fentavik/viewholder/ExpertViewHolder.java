/*
 * Finds the views of one expert row once and keeps them in public fields, photo included, for the
 * adapter to fill on each bind.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of experts_list_item: an expert's photo, name, subject with its label, and place.
 */
public class ExpertViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public ImageView faceImage;
    public TextView nameView;
    public TextView subjectLabelView;
    public TextView subjectView;
    public TextView locationView;

    public ExpertViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.touch_helper_item);
        // The photo id must name an ImageView in the layout, or the cast fails when the holder is
        // built.
        faceImage = (ImageView) itemView.findViewById(R.id.cv_experts_list_photo);
        nameView = (TextView) itemView.findViewById(R.id.tv_experts_list_name);
        // The subject's label and value are two separate views, so the adapter can change the
        // label text apart from the value.
        subjectLabelView = (TextView) itemView.findViewById(R.id.tv_experts_list_works_label);
        subjectView = (TextView) itemView.findViewById(R.id.tv_experts_list_works);
        locationView = (TextView) itemView.findViewById(R.id.tv_experts_list_adress);
    }
}
