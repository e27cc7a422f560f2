/*
 * Shows the list of activities in a refreshable RecyclerView whose rows and loading are handled by
 * ActionListAdapter. Two icons sit beside the list: one opens the service page in ServerActivity,
 * the other scrolls the list back to the top. When a screen started with request code 5 returns,
 * the list is refreshed so it shows current data.
 */
package com.fentavik.activity.hall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ky.syntask.protocol.ApiConfig;
import com.fentavik.R;
import com.fentavik.adapter.ActionListAdapter;
import com.fentavik.activity.ServerActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 全部活动
 *
 */

public class AllActionActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private ImageView serviceIcon;
    private ImageView topIcon;
    /**
     * Set in initViews; onClick and onActivityResult check it for null before use.
     */
    private MyRefreshRecyclerView recyclerView;
    private ActionListAdapter adapter;

    private void initViews() {
        serviceIcon = (ImageView) findViewById(R.id.iv_service);
        topIcon = (ImageView) findViewById(R.id.iv_top);
        serviceIcon.setOnClickListener(this);
        topIcon.setOnClickListener(this);
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(this);

        // The layout manager is set before the adapter is attached to the list on the following
        // lines.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActionListAdapter(this);
        adapter.initRecyclerView(recyclerView);
        recyclerView.setRefresh(true);
    }

    private void openService() {
        Intent intent = new Intent();
        intent.setClass(this, ServerActivity.class);
        // ServerActivity receives the page URL and its title under these two extra keys.
        intent.putExtra("com.fentavik.string", ApiConfig.getInstance().serviceUrl);
        intent.putExtra("title", getString(R.string.service));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 causes a refresh, whatever the result code; results for other
        // requests are ignored.
        if (requestCode == 5 && recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service:
                openService();
                break;
            case R.id.iv_top:
                if (recyclerView != null) {
                    // Scrolls smoothly rather than jumping, so a long list animates back to its
                    // first row.
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("nxjssc".equals("haixia") || "nxjssc".equals("ketao")) {
            setTitleWithBack(getResources().getString(R.string.on_line_fair), R.layout.all_action_activity, false, R.id.ll_all_action);
        } else if ("nxjssc".equals("gxjssc")) {
            setTitleWithBack(getResources().getString(R.string.type_action), R.layout.all_action_activity, false, R.id.ll_all_action);
        } else {
            setTitleWithBack(getResources().getString(R.string.science_innovate_fair), R.layout.all_action_activity, false, R.id.ll_all_action);
        }
        initViews();
    }
}
