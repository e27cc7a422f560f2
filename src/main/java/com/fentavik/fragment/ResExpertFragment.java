package com.fentavik.fragment;

import java.util.HashMap;

/**
 * 专家 page of the resource centre: experts, filtered by industry and expert type.
 */
public class ResExpertFragment extends ResIndustryListFragment {
    private int expertIndex = 0;

    @Override
    protected String getSearchType() {
        return "expert";
    }

    @Override
    protected void putMoreFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "expertType", expertIndex);
    }

    public void setExpertFilter(int position) {
        expertIndex = position;
        refresh();
    }

    public int getExpertIndex() {
        return expertIndex;
    }
}
