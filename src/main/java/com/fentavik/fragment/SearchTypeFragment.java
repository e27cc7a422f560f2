package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.search.SearchResultAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * One result page of SearchActivity. The search type ("tec", "patent", "college", "rencaiexpert",
 * "expert", "demand", "jmrh" or "provider") is set before the page is added; nothing is searched
 * until the host calls refresh with a keyword.
 */
public class SearchTypeFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private SearchResultAdapter listAdapter;
    private String searchType = "";
    private String keyword = "";
    /**
     * A refresh asked for before the view exists runs once the list is built.
     */
    private boolean refreshPending = false;

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (listAdapter != null) {
            listAdapter.setKeyWord(keyword);
        }
    }

    /**
     * Searches again from the first page with the current keyword.
     */
    public void refresh() {
        if (recyclerView == null) {
            refreshPending = true;
            return;
        }
        listAdapter.setKeyWord(keyword);
        recyclerView.setRefresh(true);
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

        listAdapter = new SearchResultAdapter(getActivity(), searchType);
        listAdapter.setKeyWord(keyword);
        listAdapter.initRecyclerView(recyclerView);
        if (refreshPending) {
            refreshPending = false;
            recyclerView.setRefresh(true);
        }
    }
}
