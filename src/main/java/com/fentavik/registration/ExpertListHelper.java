/*
 * Gives the base refresh adapter the fair-expert list url, the pageIndex page key, a fixed page
 * size of 10 with the fair id, and ChangeExpertResponse as the type to read. onRefreshData hands
 * back that response's data list, rows are bound from the inherited mDataList into
 * ExpertViewHolder, and a tap passes the ClickUtil debounce before openExpertDetail starts the
 * detail screen.
 */
package com.fentavik.registration;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.activity.action.ActionRequireDetailActivity;
import com.fentavik.protocol.data.ChangeExpertResponse;
import com.fentavik.protocol.data.mode.ResExpertInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.fentavik.viewholder.ExpertViewHolder;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the experts shown at one fair. A tap opens the expert in the fair's detail screen
 * (type 3), with the fair's id, status and title.
 */
public class ExpertListHelper extends MyRefreshRecyclerBaseAdapter {
    /**
     * Sent as eId in every request and passed on as the fairId extra when a row is tapped.
     */
    private String fairId;
    /**
     * Status and title play no part in requests; they are only forwarded to the detail screen as
     * extras.
     */
    private int status;
    private String title;

    public ExpertListHelper(Context context, String fairId, int status, String title) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.fairId = fairId;
        this.status = status;
        this.title = title;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().fairExpertListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        // The pageNumber argument goes unused here; only the page size and the fair id are added
        // to the params.
        params.put("pageSize", "10");
        params.put("eId", fairId);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return ChangeExpertResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        // A null response yields null rather than an empty list; the cast relies on the response
        // being the type named in onGetResponseType.
        ChangeExpertResponse expertResponse = (ChangeExpertResponse) response;
        return expertResponse != null ? expertResponse.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpertViewHolder(mInflater.inflate(R.layout.experts_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpertViewHolder viewHolder = (ExpertViewHolder) holder;
        final ResExpertInfo info = (ResExpertInfo) mDataList.get(position);
        if (info != null) {
            // An empty string stands in for a null or empty name or subject, so the row's old text
            // is replaced.
            viewHolder.nameView.setText(!TextUtils.isEmpty(info.showName) ? info.showName : "");
            viewHolder.subjectView.setText(!TextUtils.isEmpty(info.subject) ? info.subject : "");
            // The location hides only when both parts are empty; otherwise they are joined by one
            // space, e.g. province A and city B show as "A B".
            if (TextUtils.isEmpty(info.province) && TextUtils.isEmpty(info.city)) {
                viewHolder.locationView.setVisibility(View.GONE);
            } else {
                // Visibility is set back explicitly because a recycled holder may still be GONE
                // from an earlier row.
                viewHolder.locationView.setVisibility(View.VISIBLE);
                viewHolder.locationView.setText(info.province + " " + info.city);
            }
            ImageLoader.getInstance().loadImage(info.facePhoto, viewHolder.faceImage);
            // A new listener on each bind makes a recycled row open the item now at this position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickUtil keeps one static last-click time, so a tap within 500 ms of any
                    // other checked tap is dropped.
                    if (!ClickUtil.isFastClick()) {
                        openExpertDetail(info);
                    }
                }
            });
        }
    }

    /**
     * Starts the screen from mContext rather than for a result, so nothing comes back here, unlike
     * ActionListHelper's request code 12.
     */
    private void openExpertDetail(ResExpertInfo info) {
        // expertUserId must be a decimal int string; otherwise Integer.parseInt throws
        // NumberFormatException and no screen opens.
        Intent intent = new Intent(mContext, ActionRequireDetailActivity.class);
        intent.putExtra("com.fentavik.fairId", fairId);
        // The detail screen looks the expert up by user id, which it takes as an int.
        intent.putExtra("com.fentavik.int", Integer.parseInt(info.expertUserId));
        intent.putExtra("com.fentavik.status", status);
        intent.putExtra("com.fentavik.title", title);
        intent.putExtra("type", 3);
        mContext.startActivity(intent);
    }
}
