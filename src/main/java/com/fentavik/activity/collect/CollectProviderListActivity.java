/*
 * Fills in the shared collect-list screen for technology service providers: collect type 7, the
 * title, and ProviderInfo as the stored item class. A row shows the face photo, company name and
 * recommended service. A tap opens TecServiceCompanyActivity with the provider's id and that
 * service text.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.fentavik.R;
import com.fentavik.activity.TecServiceCompanyActivity;
import com.fentavik.protocol.data.mode.ProviderInfo;

/**
 * Collected technology service providers (type 7); a tap opens the provider detail.
 */
public class CollectProviderListActivity extends CollectListBaseActivity<ProviderInfo> {

    @Override
    protected int getCollectType() {
        return 7;
    }

    @Override
    protected int getTitleRes() {
        return R.string.collect_provider_list_title;
    }

    @Override
    protected Class<ProviderInfo> getItemClass() {
        return ProviderInfo.class;
    }

    @Override
    protected void bindItem(ProviderInfo item, ImageView image, TextView title, TextView desc) {
        showImage(image, item.facePhoto);
        title.setText(item.companyName);
        desc.setText(item.serviceRecom);
    }

    @Override
    protected void openItem(ProviderInfo item, CollectRecord record) {
        Intent intent = new Intent(this, TecServiceCompanyActivity.class);
        // The id goes under the same "com.fentavik.int" key that the patent screen uses for its
        // id.
        intent.putExtra("com.fentavik.int", item.id);
        // The same text that the row shows as its description is handed to the detail screen.
        intent.putExtra("serviceRecom", item.serviceRecom);
        startActivity(intent);
    }
}
