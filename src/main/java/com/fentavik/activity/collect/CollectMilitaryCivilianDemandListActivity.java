/*
 * Shows collected military-civilian demands (type 12) as title and place rows, and opens them on
 * the shared results-and-demands detail as type 2.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.protocol.data.mode.DemandInfo;

/**
 * Collected military-civilian demands (type 12); a tap opens the demand detail (type 2).
 */
public class CollectMilitaryCivilianDemandListActivity extends CollectListBaseActivity<DemandInfo> {

    @Override
    protected int getCollectType() {
        return 12;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_military_civilian_demand_list_title;
    }

    @Override
    protected Class<DemandInfo> getItemClass() {
        return DemandInfo.class;
    }

    @Override
    protected void bindItem(DemandInfo item, ImageView image, TextView title, TextView desc) {
        // These demands have no picture, so the image view is always hidden.
        showImage(image, null);
        title.setText(item.title);
        desc.setText(join(item.province, item.city));
    }

    @Override
    protected void openItem(DemandInfo item, CollectRecord record) {
        Intent intent = new Intent(this, ResultsAndDemandsDetailActivity.class);
        intent.putExtra("id", item.id + "");
        // Type 2 selects this kind of demand on the shared detail screen, where the ordinary
        // demand list passes 1.
        intent.putExtra("type", 2);
        intent.putExtra("from", true);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
