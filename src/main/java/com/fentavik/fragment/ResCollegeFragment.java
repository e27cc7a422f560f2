package com.fentavik.fragment;

/**
 * 高校院所 page of the resource centre: colleges, filtered by industry.
 */
public class ResCollegeFragment extends ResIndustryListFragment {

    @Override
    protected String getSearchType() {
        return "college";
    }
}
