package com.fentavik.registration;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fentavik.adapter.ActionListAdapter;
import com.ky.syntask.protocol.ApiConfig;

import java.util.HashMap;

/**
 * Paged list of the user's own fairs of one kind (actionType). A tap opens the fair from the
 * hosting fragment with request code 12, so the fragment can reload the list on RESULT_OK.
 */
public class ActionListHelper extends ActionListAdapter {
    private Fragment fragment;
    private int actionType;

    public ActionListHelper(Context context, Fragment fragment, int actionType) {
        super(context);
        this.fragment = fragment;
        this.actionType = actionType;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().myActionListUrl;
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        super.onSetRequestParams(params, pageNumber);
        params.put("actionType", String.valueOf(actionType));
    }

    @Override
    protected void startFairDetail(Intent intent) {
        fragment.startActivityForResult(intent, 12);
    }
}
