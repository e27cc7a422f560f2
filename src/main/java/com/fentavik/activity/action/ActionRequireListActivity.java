/*
 * Lists the requirements of one fair and opens a requirement's detail when a row is tapped.
 * onCreate finishes if the intent has no extras. Otherwise it reads the fair id, status and fair
 * title, sets the list layout with the fixed fair_require heading, and calls initViews. initViews
 * attaches a RequireListHelper built from fairId to the refreshable recycler view and registers a
 * click listener that sends the row's infoId to openRequireDetail. openRequireDetail starts
 * ActionRequireDetailActivity with type 2, so that screen loads a requirement rather than a
 * project.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.registration.RequireListHelper;
import com.fentavik.utils.DensityUtil;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class ActionRequireListActivity extends SideTransitionBaseActivity {
    private RequireListHelper adapter;
    /**
     * status and title do not affect the list itself; they are only forwarded to the detail
     * screen, where status 4 shows the talk button.
     */
    private int status;
    private String fairId = "";
    private String title = "";

    private MyRefreshRecyclerView recyclerView;

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        // Only fairId is given to the helper, so every row is queried for this one fair.
        adapter = new RequireListHelper(ActionRequireListActivity.this, fairId);
        AnimRFLinearLayoutManager recycleLayoutManager = new AnimRFLinearLayoutManager(ActionRequireListActivity.this);
        recyclerView.setLayoutManager(recycleLayoutManager);
        recyclerView.addItemDecoration(new com.sch.rfview.decoration.DividerItemDecoration(
                ActionRequireListActivity.this, recycleLayoutManager.getOrientation(), false, false,
                DensityUtil.dp2px(10f))
        );
        adapter.initRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new RequireListHelper.RequireItemClickListener() {
            @Override
            public void onItemClick(int infoId) {
                openRequireDetail(infoId);
            }
        });
        recyclerView.setRefresh(true);
    }

    /**
     * Example: tapping the row with id 7 opens the detail screen with int 7, this fair's id and
     * status, the fair title and type 2.
     */
    private void openRequireDetail(int infoId) {
        Intent intent = new Intent(this, ActionRequireDetailActivity.class);
        intent.putExtra("com.fentavik.title", title);
        intent.putExtra("com.fentavik.int", infoId);
        intent.putExtra("com.fentavik.fairId", fairId);
        intent.putExtra("com.fentavik.status", status);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            fairId = extra.getString("com.fentavik.fairId");
            status = extra.getInt("com.fentavik.status");
            title = extra.getString("com.fentavik.title");
            // Unlike the project list, the heading here is a fixed resource string, not an extra.
            // This runs before initViews so the recycler view can be found.
            setTitleAlt(getResources().getString(R.string.fair_require), R.layout.action_require_list_activity, false, 0);
            initViews();
        } else {
            finish();
        }
    }
}
