/*
 * Shows the technical-achievement list for one user, whose id arrives in the fragment arguments
 * under "userId" and is handed to AchievementListAdapter. Otherwise it works like the demand list,
 * inflating the same layout.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.personal.AchievementListAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 人员技术成果
 * */
public class PersonalTecFragment extends LazyBaseFragment {

    private MyRefreshRecyclerView recyclerView;
    private AchievementListAdapter listAdapter=null;

    private String userId="";

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle is required because it is dereferenced directly; a missing "userId"
        // key leaves the id as "".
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
        // Relies on rootView and userId from createView, so createView must run before this
        // method.
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        listAdapter=new AchievementListAdapter(getActivity(),userId);
        listAdapter.initRecyclerView(recyclerView);
    }
}
