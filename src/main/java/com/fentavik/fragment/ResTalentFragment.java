package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.search.SearchResultAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

/**
 * 人才 page of the resource centre: talents, filtered by the talent type id chosen in ResFragment's
 * strip.
 */
public class ResTalentFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;
    private int talentType = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new SearchResultAdapter(getActivity(), "rencaiexpert") {
            @Override
            public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                super.onSetRequestParams(requestParams, pageIndex);
                if (talentType > 0) {
                    requestParams.put("talentType", "" + talentType);
                }
            }
        };
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    public void refresh() {
        if (recyclerView != null) {
            recyclerView.setRefresh(true);
        }
    }

    public void setTalentType(int talentType) {
        this.talentType = talentType;
        refresh();
    }
}
