package com.fentavik.fragment;

import java.util.HashMap;

/**
 * A list page of the resource centre that is filtered by industry first, then by its own filters.
 */
public abstract class ResIndustryListFragment extends ResListFragment {
    private int industryIndex = 0;

    @Override
    protected void putFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "industry", industryIndex);
        putMoreFilters(requestParams);
    }

    /**
     * The page's filters besides the industry; none unless the page has more.
     */
    protected void putMoreFilters(HashMap<String, String> requestParams) {
    }

    public void setIndustryFilter(int position) {
        industryIndex = position;
        refresh();
    }

    public int getIndustryIndex() {
        return industryIndex;
    }
}
