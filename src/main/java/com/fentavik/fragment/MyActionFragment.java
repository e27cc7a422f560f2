/*
 * Shows a pull-to-refresh list of actions for one action type passed in the fragment arguments,
 * with ActionListHelper supplying the rows. initView inflates the layout and reads the type.
 * setupRecyclerView builds the list from both, and a successful result for request code 12 reloads
 * it.
 */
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

public class MyActionFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private int actionType;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_action_fragment, container, false);
        // The fragment must have non-null arguments; if the "actionType" key is missing,
        // Bundle.getInt returns 0.
        actionType = getArguments().getInt("actionType");
    }

    @Override
    protected void refreshOnStart() {
        recyclerView.setRefresh(true);
    }

    @Override
    protected void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager mLayoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Uses actionType and rootView from initView, so this method must run after initView.
        ActionListHelper actionListHelper = new ActionListHelper(getContext(), this, actionType);
        actionListHelper.initRecyclerView(recyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Only request code 12 paired with RESULT_OK reloads the list; any other result leaves
            // it unchanged.
            recyclerView.refresh();
        }
    }
}
