/*
 * Shows notices in a pull-to-refresh list: the screen gets a back button and a title, then the
 * adapter attaches to the recycler view and a refresh is triggered at once.
 */
package com.fentavik.activity;

import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.adapter.NoticeListAdapter;
import com.fentavik.view.ContentView;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 通知公告
 */
public class NoticeActivity extends SideTransitionBaseActivity {

    private MyRefreshRecyclerView recyclerView;

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(this));

        // The adapter is given this activity and the value 3, then wires itself to the recycler
        // view before any refresh.
        NoticeListAdapter recyclerAdapter = new NoticeListAdapter(this, 3);
        recyclerAdapter.initRecyclerView(recyclerView);
        //进入自动刷新
        recyclerView.setRefresh(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentView contentView = new ContentView.ContentViewBuilder().hasBackBtn(true).setTitleId(R.string.local_notifi).setLayout(R.layout.notice_activity).build();

        // The content view must be set before initViews looks up the recycler view.
        initContentView(contentView);
        initViews();
    }
}
