/*
 * Shows the expert list for one fair. onCreate reads the fair id, status and title from the
 * launching intent's extras, sets the layout, then calls initViews. initViews attaches an
 * ExpertListHelper built from those three values to a refreshable recycler view. The extras must
 * be read before initViews, because the helper takes the field values at construction. Unlike the
 * other list screens here, missing extras do not close the screen, so the helper gets a null
 * fairId, status 0 and an empty title.
 */
package com.fentavik.activity.action;

import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.registration.ExpertListHelper;
import com.fentavik.utils.DensityUtil;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class ActionExpertListActivity extends SideTransitionBaseActivity {
    private MyRefreshRecyclerView recyclerView;
    private String title = "";
    private int status;
    private String fairId;

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager recycleLayoutManager = new AnimRFLinearLayoutManager(ActionExpertListActivity.this);
        recyclerView.setLayoutManager(recycleLayoutManager);
        // The divider follows the layout manager's orientation and is sized at 10 dp, which
        // DensityUtil converts to pixels for the device.
        recyclerView.addItemDecoration(new com.sch.rfview.decoration.DividerItemDecoration(
                ActionExpertListActivity.this, recycleLayoutManager.getOrientation(), false, false,
                DensityUtil.dp2px(10f))
        );
        ExpertListHelper adapter = new ExpertListHelper(ActionExpertListActivity.this, fairId, status, title);
        adapter.initRecyclerView(recyclerView);
        // Refreshing is switched on only after the helper has attached itself to the view.
        recyclerView.setRefresh(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            fairId = extra.getString("com.fentavik.fairId");
            status = extra.getInt("com.fentavik.status");
            title = extra.getString("com.fentavik.title");
        }
        // The layout must be set before initViews, because its findViewById call needs this
        // view tree.
        setContentViewWithBack(R.string.expert_list, R.layout.action_expert_list_activity, false, 0);
        initViews();
    }
}
