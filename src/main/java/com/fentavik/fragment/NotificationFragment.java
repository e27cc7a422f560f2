/*
 * Shows a pull-to-refresh notice list. initView inflates the layout, and setupRecyclerView lets
 * NoticeListAdapter, built with the fixed argument 3, fill the list.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.adapter.NoticeListAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class NotificationFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are dropped, unlike
        // MyActionFragment, which passes container.
        rootView = inflater.inflate(R.layout.notice_activity, null, false);
    }

    @Override
    protected void refreshOnStart() {
        // recyclerView comes from setupRecyclerView, so that method must run before this one.
        recyclerView.setRefresh(true);
    }

    @Override
    protected void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager mLayoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        NoticeListAdapter noticeListAdapter = new NoticeListAdapter(getActivity(), 3);
        noticeListAdapter.initRecyclerView(recyclerView);
    }
}
