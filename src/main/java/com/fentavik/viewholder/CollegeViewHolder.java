/*
 * Finds the views of one college row once, when the holder is made, and exposes them as public
 * fields that the adapter fills on each bind.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of res_college_item_layout: a college's badge, name, subjects, counts and place.
 */
public class CollegeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row container, found by the same touch_helper_item id the other list rows use.
     */
    public View itemLayout;
    public ImageView faceImage;
    public TextView nameView;
    public TextView subjectView;
    /**
     * The three count fields are separate TextViews, so the adapter must set each number as text
     * itself.
     */
    public TextView tecNumView;
    public TextView expertNumView;
    public TextView labNumView;
    public TextView provinceView;
    public TextView cityView;

    public CollegeViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.touch_helper_item);
        // The icon id must name an ImageView in the layout, or this cast fails when the holder is
        // built.
        faceImage = (ImageView) itemView.findViewById(R.id.iv_college_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_college_name);
        subjectView = (TextView) itemView.findViewById(R.id.tv_research_field);
        tecNumView = (TextView) itemView.findViewById(R.id.tv_achievement_num);
        expertNumView = (TextView) itemView.findViewById(R.id.tv_expert_num);
        labNumView = (TextView) itemView.findViewById(R.id.tv_test_num);
        // Province and city use the same ids as in AchievementViewHolder, so both row layouts must
        // define these two ids.
        provinceView = (TextView) itemView.findViewById(R.id.tv_province);
        cityView = (TextView) itemView.findViewById(R.id.tv_city);
    }
}
