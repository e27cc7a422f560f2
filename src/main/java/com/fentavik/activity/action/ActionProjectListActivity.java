/*
 * Lists the projects of one fair and opens a project's detail when a row is tapped. onCreate reads
 * the fair id, status, fair title, list heading and user name from the intent extras, and finishes
 * at once if there are none. Otherwise it sets the layout titled with the list heading and calls
 * initViews. initViews builds a ProjectListHelper from fairId and userName, attaches it to the
 * refreshable recycler view and registers a click listener. That listener passes the row's infoId
 * to openProjectDetail, which forwards it with the stored fair fields to
 * ActionRequireDetailActivity as type 1.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.registration.ProjectListHelper;
import com.fentavik.utils.DensityUtil;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class ActionProjectListActivity extends SideTransitionBaseActivity {
    private ProjectListHelper adapter;
    private MyRefreshRecyclerView recyclerView;
    /**
     * fairId, status and title are not used to draw this list beyond fairId going to the helper;
     * they are kept to be forwarded to the detail screen.
     */
    private String fairId = "";
    private int status;
    private String title = "";
    private String listTitle = "";
    private String userName = "";

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        // The helper is created before the view has its layout manager, but it is attached only
        // after the manager and divider are in place.
        adapter = new ProjectListHelper(ActionProjectListActivity.this, fairId, userName);
        AnimRFLinearLayoutManager recycleLayoutManager = new AnimRFLinearLayoutManager(ActionProjectListActivity.this);
        recyclerView.setLayoutManager(recycleLayoutManager);
        recyclerView.addItemDecoration(new com.sch.rfview.decoration.DividerItemDecoration(
                ActionProjectListActivity.this, recycleLayoutManager.getOrientation(), false, false,
                DensityUtil.dp2px(10f))
        );
        adapter.initRecyclerView(recyclerView);
        recyclerView.setRefresh(true);
        // Clicks report only the row's infoId; the other detail-screen extras come from this
        // activity's fields.
        adapter.setOnItemClickListener(new ProjectListHelper.ProjectItemClickListener() {
            @Override
            public void onItemClick(int infoId) {
                openProjectDetail(infoId);
            }
        });
    }

    /**
     * Type 1 makes the detail screen load a project. infoId goes under "com.fentavik.int", which
     * the detail screen reads back with a default of 0, and status 4 there shows the talk button.
     * Example: tapping row 15 opens the detail screen with int 15, this fair's id and status, and
     * the fair title.
     */
    private void openProjectDetail(int infoId) {
        Intent intent = new Intent(this, ActionRequireDetailActivity.class);
        intent.putExtra("com.fentavik.title", title);
        intent.putExtra("com.fentavik.int", infoId);
        intent.putExtra("com.fentavik.fairId", fairId);
        intent.putExtra("com.fentavik.status", status);
        intent.putExtra("type", 1);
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
            // "title" is the heading of this list. "com.fentavik.title" is the fair title passed on
            // to the detail screen.
            listTitle = extra.getString("title");
            userName = extra.getString("username");
            // This uses the same list layout as the requirement list and runs before initViews so
            // that rv_com_recyclerview can be found.
            setTitleAlt(listTitle, R.layout.action_require_list_activity, false, 0);
            initViews();
        } else {
            // Without extras there is no fair id to query, so the screen closes instead of
            // building the list.
            finish();
        }
    }
}
