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
 * 成果 page of the resource centre: research results, filtered by industry, patent type and
 * maturity.
 */
public class AchievementListFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;
    private int industryIndex = 0;
    private int patentIndex = 0;
    private int maturityIndex = 0;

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
        listAdapter = new SearchResultAdapter(getActivity(), "tec") {
            @Override
            public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                super.onSetRequestParams(requestParams, pageIndex);
                if (industryIndex > 0) {
                    requestParams.put("industry", "" + industryIndex);
                }
                if (patentIndex > 0) {
                    requestParams.put("patentType", "" + patentIndex);
                }
                if (maturityIndex > 0) {
                    requestParams.put("maturity", "" + maturityIndex);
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

    public void setPatentFilter(int position) {
        patentIndex = position;
        refresh();
    }

    public int getPatentIndex() {
        return patentIndex;
    }

    public void setMaturityFilter(int position) {
        maturityIndex = position;
        refresh();
    }

    public int getMaturityIndex() {
        return maturityIndex;
    }
}
