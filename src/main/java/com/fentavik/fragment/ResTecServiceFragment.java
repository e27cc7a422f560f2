/*
 * Lists technology service providers through the shared resource list search of type "provider",
 * adding a serviceType filter from the chosen index.
 */
package com.fentavik.fragment;

import java.util.HashMap;

/**
 * 科技服务 page of the resource centre: service providers, filtered by service type.
 */
public class ResTecServiceFragment extends ResListFragment {
    private int serviceIndex = 0;

    @Override
    protected String getSearchType() {
        return "provider";
    }

    @Override
    protected void putFilters(HashMap<String, String> requestParams) {
        putFilter(requestParams, "serviceType", serviceIndex);
    }

    public void setServiceFilter(int position) {
        // Each change reloads the list from its first page; index 0 sends no serviceType and so
        // lists all.
        serviceIndex = position;
        refresh();
    }

    public int getServiceIndex() {
        return serviceIndex;
    }
}
