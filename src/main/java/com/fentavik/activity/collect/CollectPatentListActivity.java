/*
 * Fills in the shared collect-list screen for patents. The overrides give the collect type 6, the
 * screen title and PatentDetail as the class of the stored item. A row shows the share picture and
 * share title with no description. A tap opens PatentDetailActivity, using the id kept on the
 * collect record instead of on the item.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.PatentDetailActivity;
import com.fentavik.protocol.data.mode.PatentDetail;

/**
 * Collected patents (type 6); a tap opens the patent detail.
 */
public class CollectPatentListActivity extends CollectListBaseActivity<PatentDetail> {

    @Override
    protected int getCollectType() {
        // Patent code in the collect-type numbering that all the collect screens here share: 0
        // results, 5 policies, 6 patents, 7 providers, 11 talents.
        return 6;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_patent_list_title;
    }

    @Override
    protected Class<PatentDetail> getItemClass() {
        return PatentDetail.class;
    }

    @Override
    protected void bindItem(PatentDetail item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.shareImg);
        title.setText(item.shareTitle);
        // A patent row has no description line, so it gets an empty string.
        desc.setText("");
    }

    @Override
    protected void openItem(PatentDetail item, CollectRecord record) {
        // The stored patent detail carries no id; the record's typeId is the patent id.
        Intent intent = new Intent(this, PatentDetailActivity.class);
        // typeId is a String, so it is parsed here, for example "123" to 123. A null or
        // non-numeric typeId makes parseInt throw NumberFormatException before the screen starts.
        intent.putExtra("com.fentavik.int", Integer.parseInt(record.typeId));
        startActivity(intent);
    }
}
