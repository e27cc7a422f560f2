/*
 * Shows the demand list for one user, whose id arrives in the fragment arguments under "userId"
 * and is handed to DemandListAdapter. It reuses personal_tec_fragment_layout, the same layout as
 * the technical-achievements list.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.personal.DemandListAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 人员需求
 * */
public class PersonalDemandFragment extends LazyBaseFragment {

    private MyRefreshRecyclerView recyclerView;
    private DemandListAdapter listAdapter=null;

    private String userId="";

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is read without a null check, so the fragment must be created with an
        // arguments bundle; a missing key falls back to "".
        Bundle bundle=getArguments();
        userId=bundle.getString("userId","");

        rootView = inflater.inflate(R.layout.personal_tec_fragment_layout, null, false);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    @Override
    protected void initView() {
        // initView reads rootView and userId, both set in createView, so it must run after
        // createView.
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        listAdapter=new DemandListAdapter(getActivity(),userId);
        listAdapter.initRecyclerView(recyclerView);
    }
}
