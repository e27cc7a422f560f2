package com.fentavik.adapter;

import android.content.Context;

/**
 * The online tab's list: the same paged list of online fairs as ActionListAdapter.
 */
public class ServiceListAdapter extends ActionListAdapter {
    public ServiceListAdapter(Context context) {
        super(context);
    }
}
