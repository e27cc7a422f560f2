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
 * 专家 page of the resource centre: experts, filtered by industry and expert type.
 */
public class ResExpertFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;
    private int industryIndex = 0;
    private int expertIndex = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The list is the search over one type with no keyword; the chosen filters go along with
        // it. Index 0 of a filter means all, so it is not sent.
        listAdapter = new SearchResultAdapter(getActivity(), "expert") {
            @Override
            public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                super.onSetRequestParams(requestParams, pageIndex);
                if (industryIndex > 0) {
                    requestParams.put("industry", "" + industryIndex);
                }
                if (expertIndex > 0) {
                    requestParams.put("expertType", "" + expertIndex);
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
     * Reloads the list from its first page. Before the view exists there is nothing to reload.
     */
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

    public void setExpertFilter(int position) {
        expertIndex = position;
        refresh();
    }

    public int getExpertIndex() {
        return expertIndex;
    }
}
