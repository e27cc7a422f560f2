package com.fentavik.fragment;

/**
 * 需求 page of the resource centre, filtered by industry. Demand type 0 lists the ordinary demands,
 * 1 the military-civilian ones.
 */
public class ResDemandFragment extends ResIndustryListFragment {
    private int demandType = 0;

    /**
     * The search type also picks the detail type a tapped row opens: 1 for "demand", 2 for "jmrh".
     */
    @Override
    protected String getSearchType() {
        return demandType == 1 ? "jmrh" : "demand";
    }

    /**
     * Must be called before the view is built, as ResFragment does right after construction.
     */
    public void setDemandType(int demandType) {
        this.demandType = demandType;
    }
}
