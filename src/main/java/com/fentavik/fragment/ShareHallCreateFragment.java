package com.fentavik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.registration.ActionListHelper;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * Page of ShareHallActivity: the activities the user created in the share hall, listed by
 * ActionListHelper with action type 1.
 */
public class ShareHallCreateFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        ActionListHelper actionListHelper = new ActionListHelper(getContext(), this, 1);
        actionListHelper.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the one ActionListHelper's screens return with, as in
        // MyActionFragment.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            recyclerView.setRefresh(true);
        }
    }
}
