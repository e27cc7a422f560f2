package com.fentavik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.protocol.data.InformationCentreResponse;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One channel of the information centre, chosen by the "type" argument: 0 service news, 1 policies,
 * 2 technology news, 3 notices (as NoticeListAdapter). The channel keys are the newsType values the
 * server takes.
 */
public class InformationCentreFragment extends LazyBaseFragment {
    private static final String[] NEWS_TYPES = {"service", "policy", "tec", "notice"};

    private MyRefreshRecyclerView recyclerView;
    private InformationListAdapter listAdapter;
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

        listAdapter = new InformationListAdapter(getActivity());
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        recyclerView.setRefresh(true);
    }

    private String getNewsType() {
        return NEWS_TYPES[type];
    }

    /**
     * The detail screen takes the id as an int and the channel key as "type". Only a policy also
     * carries the item itself, as MyCollectActivity does.
     */
    private void openDetail(PolicyInfor item) {
        Intent intent = new Intent();
        intent.putExtra("id", item.id);
        intent.putExtra("type", getNewsType());
        if (type == 1) {
            intent.putExtra("com.fentavik.content", item);
        }
        intent.setClass(getActivity(), InformationDetailActivity.class);
        startActivity(intent);
    }

    private class InformationListAdapter extends MyRefreshRecyclerBaseAdapter {
        private LayoutInflater inflater;

        public InformationListAdapter(Context context) {
            super(context, context.getResources().getString(R.string.no_data_tip));
            inflater = LayoutInflater.from(context);
        }

        @Override
        public String onGetUrl() {
            return ApiConfig.getInstance().informationCentreUrl;
        }

        @Override
        public String onGetPageParameterKey() {
            return "pageIndex";
        }

        @Override
        public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
            params.put("pageSize", "10");
            params.put("newsType", getNewsType());
        }

        @Override
        public Class<? extends BaseResponse> onGetResponseType() {
            return InformationCentreResponse.class;
        }

        @Override
        public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
            InformationCentreResponse infoResponse = (InformationCentreResponse) response;
            return infoResponse != null ? infoResponse.data : null;
        }

        /**
         * Service news rows show a picture; the other channels use the policy row with an icon.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (type == 0) {
                View view = inflater.inflate(R.layout.service_dynamics_item_list, parent, false);
                return new ServiceViewHolder(view);
            }
            View view = inflater.inflate(R.layout.policy_list_item, parent, false);
            return new PolicyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PolicyInfor item = (PolicyInfor) mDataList.get(position);
            if (item == null) {
                return;
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtil.isFastDoubleClick()) {
                        openDetail(item);
                    }
                }
            };
            if (holder instanceof ServiceViewHolder) {
                ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
                viewHolder.titleView.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
                if (!TextUtils.isEmpty(item.source)) {
                    viewHolder.sourceView.setText(item.source);
                    viewHolder.sourceView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sourceView.setVisibility(View.GONE);
                }
                // The picture is a third of the screen width at 3:2.
                ViewGroup.LayoutParams lp = viewHolder.pictureView.getLayoutParams();
                lp.width = DensityUtil.getScreenWidth(mContext) / 3;
                lp.height = lp.width * 2 / 3;
                viewHolder.pictureView.setLayoutParams(lp);
                if (!TextUtils.isEmpty(item.pics)) {
                    viewHolder.pictureView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.pics, viewHolder.pictureView);
                } else {
                    viewHolder.pictureView.setVisibility(View.GONE);
                }
                viewHolder.itemLayout.setOnClickListener(listener);
            } else {
                PolicyViewHolder viewHolder = (PolicyViewHolder) holder;
                viewHolder.titleView.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
                viewHolder.sourceView.setText(TextUtils.isEmpty(item.source) ? "" : item.source);
                Drawable leftDrawable;
                if (type == 1) {
                    leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_policy_icon);
                } else if (type == 2) {
                    leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_information_icon);
                } else {
                    leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_announcement);
                }
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                viewHolder.titleView.setCompoundDrawables(leftDrawable, null, null, null);
                viewHolder.titleView.setCompoundDrawablePadding(10);
                viewHolder.itemLayout.setOnClickListener(listener);
            }
        }
    }

    private static class PolicyViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView titleView;
        TextView sourceView;

        PolicyViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.touch_helper_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_policy_list_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_policy_list_agency_name);
        }
    }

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
