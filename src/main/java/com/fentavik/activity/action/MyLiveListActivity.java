/*
 * Lists the logged-in user's own lives with the shared live list adapter, pointed at a separate
 * address. The request parameters the adapter builds for each page gain the user id, and a tap
 * opens MyLiveActivity instead of the usual live screen.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.fragment.LiveListFragment;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

/**
 * 我的直播: the logged-in user's own lives, paged. MyFragment opens it through the action
 * "com.fentavik.nxjssc.ui.MyLiveListActivity"; a live opens MyLiveActivity.
 */
public class MyLiveListActivity extends SideTransitionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(R.string.my_live, R.layout.list_fragment_layout, false, 0);
        MyRefreshRecyclerView recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        recyclerView.setLayoutManager(new AnimRFLinearLayoutManager(this));
        LiveListFragment.LiveListAdapter adapter = new LiveListFragment.LiveListAdapter(this) {
            @Override
            public String onGetUrl() {
                return ApiConfig.getInstance().myLiveListUrl;
            }

            @Override
            public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
                // Keeps the adapter's own paging parameters and adds the current user on top, so
                // each page asks only for this user's lives.
                super.onSetRequestParams(params, pageNumber);
                params.put("userId", UserSession.getUserId());
            }

            @Override
            protected void open(LiveListFragment.LiveInfo info) {
                Intent intent = new Intent(MyLiveListActivity.this, MyLiveActivity.class);
                // The whole LiveInfo is passed as a serializable extra, which MyLiveActivity reads
                // back by the same key.
                intent.putExtra("com.fentavik.content", info);
                startActivity(intent);
            }
        };
        // The adapter is attached to the list before refreshing is switched on.
        adapter.initRecyclerView(recyclerView);
        recyclerView.setRefresh(true);
    }
}
