/*
 * Shows collected colleges (type 2) with their photo, name, subject and place, and opens the
 * college detail by the college's user id.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.CollegeDetailActivity;
import com.fentavik.protocol.data.mode.CollegeInfo;

/**
 * Collected colleges (type 2); a tap opens the college detail.
 */
public class CollectCollegesListActivity extends CollectListBaseActivity<CollegeInfo> {

    @Override
    protected int getCollectType() {
        return 2;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_colleges_list_title;
    }

    @Override
    protected Class<CollegeInfo> getItemClass() {
        return CollegeInfo.class;
    }

    @Override
    protected void bindItem(CollegeInfo item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.facePhoto);
        title.setText(item.collegeName);
        // For example, subject "A", no province and city "B" show as "A B".
        desc.setText(join(item.subject, item.province, item.city));
    }

    @Override
    protected void openItem(CollegeInfo item, CollectRecord record) {
        Intent intent = new Intent(this, CollegeDetailActivity.class);
        // "from" marks the open as coming from the collect list, and the stored item goes along as
        // content.
        intent.putExtra("id", item.collegeUserId);
        intent.putExtra("from", true);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
