/*
 * Supplies the research-results page of ResIndustryListFragment, with the search type "tec" and
 * two more filter indexes, patent type and maturity, put into each request. Each setter stores its
 * index and calls refresh, so the next request reads the new value through putMoreFilters.
 */
package com.fentavik.fragment;

import java.util.HashMap;

/**
 * 成果 page of the resource centre: research results, filtered by industry, patent type and
 * maturity.
 */
public class AchievementListFragment extends ResIndustryListFragment {
    /**
     * Both indexes start at 0 and are handed to putFilter as they stand; the getters return them
     * so a caller can read the current choice.
     */
    private int patentIndex = 0;
    private int maturityIndex = 0;

    @Override
    protected String getSearchType() {
        return "tec";
    }

    @Override
    protected void putMoreFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "patentType", patentIndex);
        putFilter(requestParams, "maturity", maturityIndex);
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
