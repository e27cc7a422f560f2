/*
 * Shows the online service list in a refreshable recycler view backed by ServiceListAdapter, with
 * two icons on top of it: one opens ServerActivity and the other scrolls the list back to its
 * first item. initView binds the views and attaches the adapter to the list, and loadData starts a
 * refresh on the recyclerView that initView set.
 */
package com.fentavik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentavik.R;
import com.fentavik.adapter.ServiceListAdapter;
import com.fentavik.activity.ServerActivity;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 在线服务界面
 */
public class OnlineFragment extends LazyBaseFragment implements View.OnClickListener
{
    /**
     * Both icons share this fragment's onClick, which tells them apart by view id.
     */
    private ImageView serviceIcon, topIcon;

    private MyRefreshRecyclerView recyclerView;
    private ServiceListAdapter listAdapter;

    private void openServerActivity()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ServerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.online_fragment_layout, null, false);
    }

    @Override
    protected void loadData()
    {
        recyclerView.setRefresh(true);
    }

    @Override
    protected void initView()
    {
        // Views come from rootView, which createView must have inflated before this runs.
        serviceIcon = (ImageView) rootView.findViewById(R.id.iv_service);
        topIcon = (ImageView) rootView.findViewById(R.id.iv_top);
        serviceIcon.setOnClickListener(this);
        topIcon.setOnClickListener(this);

        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // initRecyclerView attaches the adapter to the list, so the refresh started in loadData
        // fills this adapter.
        listAdapter = new ServiceListAdapter(getActivity());
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.iv_service:
                openServerActivity();
                break;
            case R.id.iv_top:
                // smoothScrollToPosition animates the list up to position 0 instead of jumping
                // there.
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            default:
                break;
        }
    }
}
