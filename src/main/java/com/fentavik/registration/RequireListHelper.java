/*
 * Gives the base refresh adapter the fair-requirement list url, the pageIndex page key, a page
 * size of 10 with the fair id, and DemandListResponse as the type to read. onRefreshData returns
 * that response's data list, rows from the inherited mDataList fill DemandViewHolder with title,
 * location and price, and a debounced tap hands the DemandInfo id to the registered listener.
 */
package com.fentavik.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.protocol.data.DemandListResponse;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.fentavik.viewholder.DemandViewHolder;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the requirements shown at one fair. A tap reports the requirement's id to the
 * RequireItemClickListener.
 */
public class RequireListHelper extends MyRefreshRecyclerBaseAdapter {
    private String fairId;
    /**
     * Null until setOnItemClickListener is called; until then taps do nothing.
     */
    private RequireItemClickListener listener;

    public interface RequireItemClickListener {
        void onItemClick(int infoId);
    }

    public RequireListHelper(Context context, String fairId) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.fairId = fairId;
    }

    public void setOnItemClickListener(RequireItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().fairRequireListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        // The pageNumber argument goes unused here; only the page size and fair id are added.
        params.put("eId", fairId);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return DemandListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        // A null response yields null rather than an empty list.
        DemandListResponse demandResponse = (DemandListResponse) response;
        return demandResponse != null ? demandResponse.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DemandViewHolder(mInflater.inflate(R.layout.demands_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DemandViewHolder viewHolder = (DemandViewHolder) holder;
        // The cast requires every row in mDataList to be a DemandInfo.
        final DemandInfo info = (DemandInfo) mDataList.get(position);
        if (info != null) {
            viewHolder.titleView.setText(info.title);
            // Unlike ExpertListHelper, the location stays shown even when both parts are empty,
            // and string concatenation renders a null part as "null".
            viewHolder.locationView.setText(info.province + " " + info.city);
            // The price literal 面议 is shown as it is; any other price gets a yen sign.
            if ("面议".equals(info.price)) {
                viewHolder.priceView.setText(info.price);
            } else {
                // A null price also lands here, since equals on the literal returns false for
                // null; a price of 50 shows as ¥50.
                viewHolder.priceView.setText("¥" + info.price);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked first, so with none set isFastClick is skipped and
                    // ClickUtil's last-click time stays unchanged.
                    if (listener != null && !ClickUtil.isFastClick()) {
                        listener.onItemClick(info.id);
                    }
                }
            });
        }
    }
}
