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
 * 需求 page of the resource centre, filtered by industry. Demand type 0 lists the ordinary demands,
 * 1 the military-civilian ones.
 */
public class ResDemandFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;
    private int demandType = 0;
    private int industryIndex = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The search type also picks the detail type a tapped row opens: 1 for "demand", 2 for
        // "jmrh".
        listAdapter = new SearchResultAdapter(getActivity(), demandType == 1 ? "jmrh" : "demand") {
            @Override
            public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                super.onSetRequestParams(requestParams, pageIndex);
                if (industryIndex > 0) {
                    requestParams.put("industry", "" + industryIndex);
                }
            }
        };
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    /**
     * Must be called before the view is built, as ResFragment does right after construction.
     */
    public void setDemandType(int demandType) {
        this.demandType = demandType;
    }

    public void refresh() {
        if (recyclerView != null) {
            recyclerView.setRefresh(true);
        }
    }

    public void setIndustryFilter(int position) {
        industryIndex = position;
        refresh();
    }

    public int getIndustryIndex() {
        return industryIndex;
    }
}
