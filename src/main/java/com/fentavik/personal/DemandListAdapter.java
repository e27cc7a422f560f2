/*
 * Shows one user's published demands as a paged list, requested with pageSize 10 and the stored
 * personalUserId. Each row shows the title, a demand type label and the price. The label comes
 * from a code-to-label map built once in the constructor from TechDemandDict. Tapping a row opens
 * ResultsAndDemandsDetailActivity with the item id and type 1.
 */
package com.fentavik.personal;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.fentavik.R;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.dict.TechDemandDict;
import com.fentavik.protocol.data.DemandListResponse;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DemandListAdapter extends MyRefreshRecyclerBaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private String personalUserId = "";
    private int defaultFlag;
    /**
     * Maps a project code string to its display label, pairing index i of
     * TechDemandDict.projectCodes with index i of projectLabels.
     */
    HashMap<String, String> typeNames = new HashMap<String, String>();

    public DemandListAdapter(Context context, String personalUserId) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.personalUserId = personalUserId;
        defaultFlag = 0;
        // The loop is bounded by the labels array, so projectCodes needs at least as many entries;
        // a repeated code keeps the later label.
        for (int i = 0; i < TechDemandDict.projectLabels.length; i++) {
            typeNames.put(TechDemandDict.projectCodes[i], TechDemandDict.projectLabels[i]);
        }
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().personalDemandListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    /**
     * Only the page size and the user id go in here; the page number is not added by this method.
     */
    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        params.put("personalUserId", personalUserId);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return DemandListResponse.class;
    }

    /**
     * Returns the reply's data list unchanged, which may be null or empty; a null response gives
     * null.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ArrayList<DemandInfo> dataList = null;
        DemandListResponse demandInfoData = (DemandListResponse) response;
        if (demandInfoData != null) {
            dataList = demandInfoData.data;
        }
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item's XML root are not
        // applied.
        View view = inflater.inflate(R.layout.personal_demand_item_layout, null, false);
        DemandViewHolder viewHolder = new DemandViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DemandViewHolder viewHolder = (DemandViewHolder) holder;
        final DemandInfo info = (DemandInfo) mDataList.get(position);
        if (info != null) {
            if (!TextUtils.isEmpty(info.title)) {
                viewHolder.titleView.setText(info.title);
            } else {
                viewHolder.titleView.setText("");
            }
            // demandType is turned into its string form to match the map keys; for example, 3
            // becomes "3". A type with no entry gives null, which TextView shows as empty.
            viewHolder.typeView.setText(typeNames.get(info.demandType + ""));
            // The price is shown as the raw string; empty values are reset to "" so recycled rows
            // drop the old budget.
            if (!TextUtils.isEmpty(info.price)) {
                viewHolder.budgetView.setText(info.price);
            } else {
                viewHolder.budgetView.setText("");
            }

            // The listener is set again on every bind so it opens this row's id, and fast repeat
            // taps are skipped through ClickUtil.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtil.isFastClick()) {
                        openDetail(info.id);
                    }
                }
            });
        }
    }

    /**
     * Uses the same detail activity as AchievementListAdapter but with type 1; the id is sent as a
     * String extra.
     */
    private void openDetail(int id) {
        Intent intent = new Intent();
        intent.putExtra("id", "" + id);
        intent.putExtra("type", 1);
        intent.setClass(context, ResultsAndDemandsDetailActivity.class);
        context.startActivity(intent);
    }

    private class DemandViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView titleView;
        public TextView typeView;
        public TextView budgetView;

        public DemandViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            budgetView = (TextView) itemView.findViewById(R.id.tv_budget);
        }
    }
}
