/*
 * Shows a pull-to-refresh list fed by ChoicenessAdapter inside a screen with a back title bar.
 * onCreate sets the layout and then initViews wires the list in order: layout manager, 10dp
 * dividers, refresh mode, a callback that sets the scroll position after each load, reverse
 * loading, attaching the adapter, and finally setRefresh(true).
 */
package com.fentavik.activity;

import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.adapter.ChoicenessAdapter;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.sch.rfview.AnimRFRecyclerView;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class ChoicenessActivity extends SideTransitionBaseActivity {
    private String tag = ChoicenessActivity.class.getSimpleName();
    private MyRefreshRecyclerView recyclerView;
    private ChoicenessAdapter adapter;
    private int lastItemCount = 0;

    @Override
    protected void goBack() {
        super.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentViewWithBack(R.string.choice, R.layout.choiceness_activity_layout, false, 0);

        initViews();
    }

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager manager = new AnimRFLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Divider spacing is 10dp, converted to pixels by DensityUtil.
        recyclerView.addItemDecoration(new com.sch.rfview.decoration.DividerItemDecoration(this, manager.getOrientation(), true, DensityUtil.dp2px(10)));
        adapter = new ChoicenessAdapter(this);
        adapter.setInitViewCompleteCallback(new MyRefreshRecyclerBaseAdapter.InitViewCompleteCallback() {
            @Override
            public void complete(int type) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        });
        recyclerView.setMode(AnimRFRecyclerView.Mode.PULL_REFRESH_ONLY_START);
        // The adapter calls this with a type after each load. lastItemCount holds the item count
        // from the previous call, so the scroll target compares the old and new sizes.
        adapter.setInitViewCompleteCallback(new MyRefreshRecyclerBaseAdapter.InitViewCompleteCallback() {
            @Override
            public void complete(int type) {
                // When type is 1 and there are more than two items, the list jumps to the end.
                if (type == 1 && adapter.getItemCount() > 2) {
                    recyclerView.scrollToPosition(adapter.getItemCount());
                } else {
                    // Otherwise it jumps to the number of items added by this load. Going from 10
                    // to 25 items scrolls to position 15; on the first call lastItemCount is still
                    // 0, so this equals the full count.
                    recyclerView.scrollToPosition(adapter.getItemCount() - lastItemCount);
                }
                // Saved after scrolling so the next call measures growth from this load.
                lastItemCount = adapter.getItemCount();
            }
        });
        adapter.setReverseLoad(true);
        // Reverse loading is set before the adapter is attached to the view.
        adapter.initRecyclerView(recyclerView);
        recyclerView.setRefresh(true);
    }

}
