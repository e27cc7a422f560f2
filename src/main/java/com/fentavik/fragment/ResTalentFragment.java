package com.fentavik.fragment;

import java.util.HashMap;

/**
 * 人才 page of the resource centre: talents, filtered by the talent type id chosen in ResFragment's
 * strip.
 */
public class ResTalentFragment extends ResListFragment {
    private int talentType = 0;

    @Override
    protected String getSearchType() {
        return "rencaiexpert";
    }

    @Override
    protected void putFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "talentType", talentType);
    }

    public void setTalentType(int talentType) {
        this.talentType = talentType;
        refresh();
    }
}
