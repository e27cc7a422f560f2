package com.fentavik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments that build their whole view in initView. The view is built once and kept,
 * so a pager that drops and re-adds the page gets the same view back.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    /**
     * Must inflate rootView.
     */
    protected abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
