package com.fentavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.protocol.data.InformationCentreResponse;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of one channel of the information centre. The type is the channel's code, as the
 * information centre's pages use it: 0 service, 1 policy, 2 news, 3 notice. A tap opens the item's
 * detail.
 */
public class NoticeListAdapter extends MyRefreshRecyclerBaseAdapter {
    private final String[] channelKeys = {"service", "policy", "tec", "notice"};
    private int type;

    public NoticeListAdapter(Context context, int type) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.type = type;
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
        params.put("newsType", channelKeys[type]);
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(mInflater.inflate(R.layout.policy_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        final PolicyInfor info = (PolicyInfor) mDataList.get(position);
        if (info != null) {
            viewHolder.titleView.setText(!TextUtils.isEmpty(info.title) ? info.title : "");
            viewHolder.sourceView.setText(!TextUtils.isEmpty(info.source) ? info.source : "");
            // The icon follows the channel: 1 policy, 2 news, otherwise announcement.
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
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtil.isFastDoubleClick()) {
                        openDetail(info);
                    }
                }
            });
        }
    }

    /**
     * The detail screen takes the id and the channel key; a policy also goes along whole, so it
     * can be collected.
     */
    private void openDetail(PolicyInfor info) {
        Intent intent = new Intent(mContext, InformationDetailActivity.class);
        intent.putExtra("id", info.id);
        intent.putExtra("type", channelKeys[type]);
        if (type == 1) {
            intent.putExtra("com.fentavik.content", info);
        }
        mContext.startActivity(intent);
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView titleView;
        public TextView sourceView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.touch_helper_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_policy_list_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_policy_list_agency_name);
        }
    }
}
