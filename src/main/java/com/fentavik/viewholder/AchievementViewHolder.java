/*
 * Looks up the views of one achievement row once, in the constructor, and keeps them in public
 * fields for the adapter to fill on each bind.
 */
package com.fentavik.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;

/**
 * A row of res_achievement_item_layout: an achievement with its patent type, maturity and place.
 */
public class AchievementViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public TextView titleView;
    public TextView maturityView;
    public TextView patentTypeView;
    public TextView provinceView;
    public TextView cityView;

    public AchievementViewHolder(View itemView) {
        super(itemView);
        // Container of the whole row, found by the touch_helper_item id shared with the college,
        // demand and expert rows.
        itemLayout = itemView.findViewById(R.id.touch_helper_item);
        // findViewById returns View, so these casts fail when the holder is built if a layout id
        // names a view that is not a TextView.
        titleView = (TextView) itemView.findViewById(R.id.tv_achievements_title);
        maturityView = (TextView) itemView.findViewById(R.id.tv_achievements_maturity);
        patentTypeView = (TextView) itemView.findViewById(R.id.tv_achievements_type);
        provinceView = (TextView) itemView.findViewById(R.id.tv_province);
        cityView = (TextView) itemView.findViewById(R.id.tv_city);
    }
}
