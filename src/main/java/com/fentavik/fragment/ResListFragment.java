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
 * Base of the list pages of the resource centre. The list is the search over one type with no
 * keyword; the chosen filters go along with it. Each page gives its search type and its filters.
 */
public abstract class ResListFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;

    /**
     * The search type, read when the view is built; it also picks the detail page a tapped row
     * opens.
     */
    protected abstract String getSearchType();

    /**
     * Puts the page's chosen filters into each request.
     */
    protected abstract void putFilters(HashMap<String, String> requestParams);

    /**
     * Index 0 of a filter means all, so it is not sent.
     */
    protected static void putFilter(HashMap<String, String> requestParams, String name, int index) {
        if (index > 0) {
            requestParams.put(name, "" + index);
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new SearchResultAdapter(getActivity(), getSearchType()) {
            @Override
            public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                super.onSetRequestParams(requestParams, pageIndex);
                putFilters(requestParams);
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
}
