/*
 * Shows collected lives (type 10) with cover, title, date, time and sponsor, and opens a tapped
 * one the same way the live list does.
 */
package com.fentavik.activity.collect;

import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.fragment.LiveListFragment;
import com.fentavik.fragment.LiveListFragment.LiveInfo;

/**
 * Collected lives (type 10); a tap opens the live screen, as the live list does.
 */
public class CollectLiveListActivity extends CollectListBaseActivity<LiveInfo> {

    @Override
    protected int getCollectType() {
        return 10;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_live_list_title;
    }

    @Override
    protected Class<LiveInfo> getItemClass() {
        return LiveInfo.class;
    }

    @Override
    protected void bindItem(LiveInfo item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.cover);
        title.setText(item.title);
        // Empty date, time or sponsor parts are left out of the description.
        desc.setText(join(item.date, item.time, item.sponsor));
    }

    @Override
    protected void openItem(LiveInfo item, CollectRecord record) {
        // Delegates to the live list's own opener, so a collected live opens exactly like one
        // picked from the list.
        LiveListFragment.openLive(this, item);
    }
}
