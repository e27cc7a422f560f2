/*
 * Fills in the shared collect-list screen for research results: collect type 0, the title, and
 * AchievementInfo as the stored item class. A row has no picture, the title, and a description
 * joined from maturity, province and city. A tap opens ResultsAndDemandsDetailActivity with the
 * item attached.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.protocol.data.mode.AchievementInfo;

/**
 * Collected research results (type 0); a tap opens the result detail.
 */
public class CollectResultsListActivity extends CollectListBaseActivity<AchievementInfo> {

    @Override
    protected int getCollectType() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_results_list_title;
    }

    @Override
    protected Class<AchievementInfo> getItemClass() {
        return AchievementInfo.class;
    }

    @Override
    protected void bindItem(AchievementInfo item, ImageView image, TextView title, TextView desc) {
        // This screen uses no picture field, so showImage is given null.
        showImage(image, null);
        title.setText(item.title);
        desc.setText(join(item.maturityDesc, item.province, item.city));
    }

    @Override
    protected void openItem(AchievementInfo item, CollectRecord record) {
        Intent intent = new Intent(this, ResultsAndDemandsDetailActivity.class);
        // The id goes as a String, so a receiver must read it with getStringExtra; getIntExtra
        // would not find it. The int type 0 equals this screen's collect type.
        intent.putExtra("id", item.id + "");
        intent.putExtra("type", 0);
        intent.putExtra("from", true);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
