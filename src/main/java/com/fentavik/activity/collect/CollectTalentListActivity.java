/*
 * Fills in the shared collect-list screen for talents: collect type 11, the title, and
 * ResExpertInfo as the stored item class. A row shows the face photo, display name, and subject,
 * province and city joined. A tap opens TalentExpertDetailActivity with the expert type, user id
 * and whole item.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.TalentExpertDetailActivity;
import com.fentavik.protocol.data.mode.ResExpertInfo;

/**
 * Collected talents (type 11); a tap opens the talent detail.
 */
public class CollectTalentListActivity extends CollectListBaseActivity<ResExpertInfo> {

    @Override
    protected int getCollectType() {
        return 11;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_talent_list_title;
    }

    @Override
    protected Class<ResExpertInfo> getItemClass() {
        return ResExpertInfo.class;
    }

    @Override
    protected void bindItem(ResExpertInfo item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.facePhoto);
        title.setText(item.showName);
        // The description is subject, province and city, passed to join in that order.
        desc.setText(join(item.subject, item.province, item.city));
    }

    @Override
    protected void openItem(ResExpertInfo item, CollectRecord record) {
        Intent intent = new Intent(this, TalentExpertDetailActivity.class);
        // The detail screen gets expertType and expertUserId, not item.id, under the "type" and
        // "id" keys.
        intent.putExtra("type", item.expertType);
        intent.putExtra("id", item.expertUserId);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
