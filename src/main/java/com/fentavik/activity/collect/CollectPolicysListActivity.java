/*
 * Fills in the shared collect-list screen for policies: collect type 5, the title, and PolicyInfor
 * as the stored item class. A row shows the picture, title and source. A tap opens
 * InformationDetailActivity on the policy channel, with the whole item attached.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.protocol.data.mode.PolicyInfor;

/**
 * Collected policies (type 5); a tap opens the policy detail.
 */
public class CollectPolicysListActivity extends CollectListBaseActivity<PolicyInfor> {

    @Override
    protected int getCollectType() {
        return 5;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_policys_list_title;
    }

    @Override
    protected Class<PolicyInfor> getItemClass() {
        return PolicyInfor.class;
    }

    @Override
    protected void bindItem(PolicyInfor item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.pics);
        title.setText(item.title);
        // The source text serves as the row's description.
        desc.setText(item.source);
    }

    @Override
    protected void openItem(PolicyInfor item, CollectRecord record) {
        Intent intent = new Intent(this, InformationDetailActivity.class);
        // "policy" is the same channel key that NoticeListAdapter sends for its type 1. The whole
        // item also goes under the content key, as NoticeListAdapter does when it opens a policy.
        intent.putExtra("id", item.id);
        intent.putExtra("type", "policy");
        intent.putExtra("from", true);
        intent.putExtra("com.fentavik.content", item);
        startActivity(intent);
    }
}
