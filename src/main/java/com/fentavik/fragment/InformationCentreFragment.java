/*
 * Builds one channel of the information centre as a paged list, with the channel taken from the
 * "type" argument. createView reads the type before initView builds the adapter, and the inner
 * adapter passes that type to NoticeListAdapter's constructor. The inner adapter replaces rows
 * only for channel 0, binding them from PolicyInfor with a sized picture. Every other channel
 * keeps NoticeListAdapter's own rows. loadData starts the refresh once LazyBaseFragment finds the
 * page visible.
 */
package com.fentavik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.adapter.NoticeListAdapter;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.DensityUtil;
import com.ky.syntask.image.ImageLoader;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * One channel of the information centre, chosen by the "type" argument: 0 service news, 1 policies,
 * 2 technology news, 3 notices (as NoticeListAdapter).
 */
public class InformationCentreFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private InformationListAdapter listAdapter;
    /**
     * Defaults to 0, service news, when no arguments are given.
     */
    private int type = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Built only after createView, because the constructor reads the outer type field and
        // needs the argument's value already in it.
        listAdapter = new InformationListAdapter(getActivity());
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    /**
     * Service news rows show a picture; the other channels use NoticeListAdapter's policy row with
     * an icon.
     */
    private class InformationListAdapter extends NoticeListAdapter {
        public InformationListAdapter(Context context) {
            super(context, type);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This tests the fragment's channel, not viewType, so on channel 0 every row gets the
            // service layout whatever view type the base reports.
            if (type == 0) {
                View view = mInflater.inflate(R.layout.service_dynamics_item_list, parent, false);
                return new ServiceViewHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows made by super are bound by super. The test is on the holder's class, so it
            // matches the choice made in onCreateViewHolder.
            if (!(holder instanceof ServiceViewHolder)) {
                super.onBindViewHolder(holder, position);
                return;
            }
            // The cast expects channel 0's data list to hold PolicyInfor entries.
            final PolicyInfor item = (PolicyInfor) mDataList.get(position);
            if (item == null) {
                return;
            }
            ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
            viewHolder.titleView.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
            // An empty source hides its view, so the row shows no blank line.
            if (!TextUtils.isEmpty(item.source)) {
                viewHolder.sourceView.setText(item.source);
                viewHolder.sourceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sourceView.setVisibility(View.GONE);
            }
            // The picture is a third of the screen width at 3:2.
            ViewGroup.LayoutParams lp = viewHolder.pictureView.getLayoutParams();
            // Integer division on the screen width: 1080 gives a width of 360 and a height of 360
            // * 2 / 3 = 240.
            lp.width = DensityUtil.getScreenWidth(mContext) / 3;
            lp.height = lp.width * 2 / 3;
            viewHolder.pictureView.setLayoutParams(lp);
            // The size is set even when the picture is then hidden, so a row that is reused later
            // for an item with pictures already has its size.
            if (!TextUtils.isEmpty(item.pics)) {
                viewHolder.pictureView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(item.pics, viewHolder.pictureView);
            } else {
                viewHolder.pictureView.setVisibility(View.GONE);
            }
            // The click goes through the inherited detailListener, the same helper
            // NoticeListAdapter has for its own rows.
            viewHolder.itemLayout.setOnClickListener(detailListener(item, false));
        }
    }

    /**
     * Holds the views of service_dynamics_item_list. It is static, so it keeps no hold on the
     * fragment.
     */
    private static class ServiceViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView sourceView;
        ImageView pictureView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_service_dynamics_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_service_dynamics_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_service_dynamics_mechanism);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_service_dynamics_picture);
        }
    }
}
