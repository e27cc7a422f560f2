/*
 * Runs a paged list of offline activities on MyRefreshRecyclerBaseAdapter. The region, type and
 * state set through the setters are read each time onSetRequestParams builds a request. Rows are
 * FairAbsInfoNew items showing name, time, sponsor and logo. A tap passes the item's url to the
 * OnActionClickListener, if one is set, and does not open a screen itself.
 */
package com.fentavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.ChangeActionResponse;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the offline activities, filtered by region, activity type and state. A tap hands
 * the activity's page url to the OnActionClickListener.
 */
public class OfflineListAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Can stay null; taps are then ignored.
     */
    private OnActionClickListener listener;
    /**
     * The region starts empty and is sent as empty strings until setRegion is called.
     */
    private String regionCode = "";
    private String regionName = "";
    /** "0" stands for every type and every state. */
    private String actType = "0";
    private String state = "0";

    public interface OnActionClickListener {
        void onActionClick(String url);
    }

    public OfflineListAdapter(Context context) {
        super(context, context.getResources().getString(R.string.no_data_tip));
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * The setters only store values. Nothing reloads here, so the new filter applies to the next
     * request.
     */
    public void setRegion(String code, String name) {
        regionCode = code;
        regionName = name;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().offlineActionListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        // All five filters go with every page, so page 2 keeps the same region, type and state as
        // page 1.
        params.put("regionCode", regionCode);
        params.put("regionName", regionName);
        params.put("actType", actType);
        params.put("state", state);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return ChangeActionResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ChangeActionResponse actionResponse = (ChangeActionResponse) response;
        // A null response yields a null list.
        return actionResponse != null ? actionResponse.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfflineViewHolder(mInflater.inflate(R.layout.offline_action_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfflineViewHolder viewHolder = (OfflineViewHolder) holder;
        final FairAbsInfoNew info = (FairAbsInfoNew) mDataList.get(position);
        if (info != null) {
            viewHolder.titleView.setText(!TextUtils.isEmpty(info.eName) ? info.eName : "");
            viewHolder.timeView.setText(!TextUtils.isEmpty(info.eTime) ? info.eTime : "");
            viewHolder.sponsorView.setText(!TextUtils.isEmpty(info.sponsor) ? info.sponsor : "");
            // When there is no logo, setImageResource(0) clears the view, so a reused row shows no
            // earlier image.
            if (!TextUtils.isEmpty(info.eLogo)) {
                ImageLoader.getInstance().loadImage(info.eLogo, viewHolder.logoImage);
            } else {
                viewHolder.logoImage.setImageResource(0);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap needs a listener and must not be a fast repeat. info.url is passed
                    // on as it is, even when null.
                    if (listener != null && !ClickUtil.isFastClick()) {
                        listener.onActionClick(info.url);
                    }
                }
            });
        }
    }

    private class OfflineViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView logoImage;
        public TextView titleView;
        public TextView timeView;
        public TextView sponsorView;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_action_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_action_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_action_time);
            sponsorView = (TextView) itemView.findViewById(R.id.tv_action_sponsor);
        }
    }
}
