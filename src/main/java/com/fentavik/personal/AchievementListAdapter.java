/*
 * Shows one user's achievements as a paged list, requesting pageSize 10 and the stored
 * personalUserId from the personal achievement list URL and casting each reply to
 * AchievementListResponse. Each row shows the title, transfer mode text and maturity text. Tapping
 * a row opens ResultsAndDemandsDetailActivity with the item's id and type 0.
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
import com.fentavik.protocol.data.AchievementListResponse;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AchievementListAdapter extends MyRefreshRecyclerBaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor overwrites this empty default, so every page request carries the value
     * passed at construction.
     */
    private String personalUserId = "";

    public AchievementListAdapter(Context context, String personalUserId) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.context = context;
        this.personalUserId = personalUserId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().personalAchievementListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    /**
     * Only the page size and the user id are added here; this method does not put the page number
     * into params.
     */
    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        params.put("personalUserId", personalUserId);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return AchievementListResponse.class;
    }

    /**
     * Returns the reply's data list as it is, which may be null or empty; a null response also
     * gives null.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ArrayList<AchievementInfo> dataList = null;
        AchievementListResponse achievementData = (AchievementListResponse) response;
        if (achievementData != null) {
            dataList = achievementData.data;
        }
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item's XML root are not
        // applied.
        View view = inflater.inflate(R.layout.personal_tec_item_layout, null, false);
        AchievementViewHolder viewHolder = new AchievementViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
        final AchievementInfo info = (AchievementInfo) mDataList.get(position);
        if (info != null) {
            // Empty titles and maturity texts are set to "" explicitly, so a recycled holder does
            // not keep the previous row's text.
            if (!TextUtils.isEmpty(info.title)) {
                viewHolder.nameView.setText(info.title);
            } else {
                viewHolder.nameView.setText("");
            }
            // Set without an empty check; TextView shows a null text as empty.
            viewHolder.transModeView.setText(info.patentTypeDesc);

            if (!TextUtils.isEmpty(info.maturityDesc)) {
                viewHolder.maturityView.setText(info.maturityDesc);
            } else {
                viewHolder.maturityView.setText("");
            }

            // The listener is set again on every bind so the click captures this row's info, not
            // the item a recycled holder showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening is skipped whenever ClickUtil.isFastClick() reports true, so a quick
                    // double tap does not start the detail screen twice.
                    if (!ClickUtil.isFastClick()) {
                        openDetail(info.id);
                    }
                }
            });
        }
    }

    /**
     * The id goes out as a String extra and type as an int. For example, id 42 becomes "42".
     * DemandListAdapter opens the same activity with type 1.
     */
    private void openDetail(int id) {
        Intent intent = new Intent();
        intent.putExtra("id", "" + id);
        intent.putExtra("type", 0);
        intent.setClass(context, ResultsAndDemandsDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up the row views once per inflated item, so binding does not repeat findViewById.
     */
    private class AchievementViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView nameView;
        public TextView priceView;
        public TextView transModeView;
        public TextView maturityView;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_tec_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_tec_price);
            transModeView = (TextView) itemView.findViewById(R.id.tv_tran_mode);
            maturityView=(TextView)itemView.findViewById(R.id.tv_maturity);

        }
    }
}
