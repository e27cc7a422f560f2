/*
 * Shows collected fairs (type 4) with their logo, name, time and sponsor, and opens the fair
 * detail for a tapped row.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;

/**
 * Collected fairs (type 4); a tap opens the fair detail.
 */
public class CollectActionsListActivity extends CollectListBaseActivity<FairAbsInfoNew> {

    @Override
    protected int getCollectType() {
        return 4;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_actions_list_title;
    }

    @Override
    protected Class<FairAbsInfoNew> getItemClass() {
        return FairAbsInfoNew.class;
    }

    @Override
    protected void bindItem(FairAbsInfoNew item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.eLogo);
        title.setText(item.eName);
        // Empty parts are dropped, so a fair with no time shows only its sponsor.
        desc.setText(join(item.eTime, item.sponsor));
    }

    @Override
    protected void openItem(FairAbsInfoNew item, CollectRecord record) {
        Intent intent = new Intent(this, FairDetailActivity.class);
        // The numeric fair id is passed as a string, and "from" marks the open as coming from the
        // collect list.
        intent.putExtra("com.fentavik.fairId", item.eId + "");
        intent.putExtra("com.fentavik.title", item.eName);
        intent.putExtra("from", true);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
