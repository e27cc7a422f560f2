package com.fentavik.fragment;

import java.util.HashMap;

/**
 * 成果转让 page of the resource centre: patents for transfer, filtered by industry and patent type.
 */
public class ResPatentTranFragment extends ResIndustryListFragment {
    private int patentTranIndex = 0;

    @Override
    protected String getSearchType() {
        return "patent";
    }

    @Override
    protected void putMoreFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "transferType", patentTranIndex);
    }

    public void setPatentTranFilter(int position) {
        patentTranIndex = position;
        refresh();
    }

    public int getPatentTranIndex() {
        return patentTranIndex;
    }
}
