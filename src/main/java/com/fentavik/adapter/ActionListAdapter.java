/*
 * Runs a paged list of online fairs on top of MyRefreshRecyclerBaseAdapter. The overrides give the
 * base class the request url, the page-parameter name, a fixed page size, the response class, and
 * how to pull the rows out of a ChangeActionResponse. onBindViewHolder fills a FairViewHolder from
 * each FairAbsInfoNew and maps eStatus to a label and colour. It also hooks up the tap, which goes
 * through openFairDetail to startFairDetail.
 */
package com.fentavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.protocol.data.ChangeActionResponse;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the online fairs. A tap opens the fair's detail screen, with request code 5 so the
 * host can reload the list when it comes back.
 */
public class ActionListAdapter extends MyRefreshRecyclerBaseAdapter {

    public ActionListAdapter(Context context) {
        // The no-data tip string goes to the base class as the text for an empty list.
        super(context, context.getResources().getString(R.string.no_data_tip));
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().actionListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        // Only pageSize is added in onSetRequestParams; the page number goes under this key name.
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        // Every page asks for 10 rows; pageNumber is not used here.
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return ChangeActionResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ChangeActionResponse actionResponse = (ChangeActionResponse) response;
        // A null response yields a null list rather than an exception.
        return actionResponse != null ? actionResponse.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FairViewHolder(mInflater.inflate(R.layout.fair_lv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FairViewHolder viewHolder = (FairViewHolder) holder;
        final FairAbsInfoNew info = (FairAbsInfoNew) mDataList.get(position);
        if (info != null) {
            // A null or empty name shows as an empty string.
            viewHolder.nameView.setText(!TextUtils.isEmpty(info.eName) ? info.eName : "");
            viewHolder.sponsorView.setText(!TextUtils.isEmpty(info.sponsor) ? info.sponsor : "");
            viewHolder.timeView.setText(info.eTime);
            // Appending "" turns each count into a String. setText(int) would treat the number as
            // a string resource id and look it up.
            viewHolder.joinNumView.setText(info.joinNum + "");
            viewHolder.flowerNumView.setText(info.flowerNum + "");
            viewHolder.congratulationNumView.setText(info.congratulationNum + "");
            // The picture takes a third of the screen width at a 3:2 ratio.
            ViewGroup.LayoutParams layoutParams = viewHolder.logoImage.getLayoutParams();
            // Integer arithmetic: a 1080 px screen gives a width of 360 and a height of 240; a
            // 1000 px screen gives 333 and 222.
            layoutParams.width = DensityUtil.getScreenWidth(mContext) / 3;
            layoutParams.height = layoutParams.width * 2 / 3;
            viewHolder.logoImage.setLayoutParams(layoutParams);
            ImageLoader.getInstance().loadImage(info.eLogo, viewHolder.logoImage);
            // Statuses 2 and 3 share the blue registration label, 4 gets the starting label and 5
            // the end label, both in attached_word_color. Any other value clears the text, so a
            // reused holder does not keep the previous row's label.
            switch (info.eStatus) {
                case 2:
                case 3:
                    viewHolder.statusView.setText(mContext.getResources().getString(R.string.action_status_registrate));
                    viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.blue));
                    break;
                case 4:
                    viewHolder.statusView.setText(mContext.getResources().getString(R.string.action_status_starting));
                    viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.attached_word_color));
                    break;
                case 5:
                    viewHolder.statusView.setText(mContext.getResources().getString(R.string.action_status_end));
                    viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.attached_word_color));
                    break;
                default:
                    viewHolder.statusView.setText("");
                    break;
            }
            // The listener is set again on each bind so that it holds this row's info, not the
            // info of the item the holder showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that ClickUtil.isFastClick reports are dropped.
                    if (!ClickUtil.isFastClick()) {
                        openFairDetail(info);
                    }
                }
            });
        }
    }

    private void openFairDetail(FairAbsInfoNew info) {
        Intent intent = new Intent(mContext, FairDetailActivity.class);
        // The fair id goes as a String and the status as an int.
        intent.putExtra("com.fentavik.fairId", info.eId + "");
        intent.putExtra("com.fentavik.title", info.eName);
        intent.putExtra("com.fentavik.status", info.eStatus);
        startFairDetail(intent);
    }

    /**
     * This method is protected, so a subclass can change how the detail is started. Only an
     * Activity context can use startActivityForResult with request code 5; any other context
     * starts the screen with no result coming back.
     */
    protected void startFairDetail(Intent intent) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 5);
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    private class FairViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView logoImage;
        public TextView nameView;
        public TextView timeView;
        public TextView sponsorView;
        public TextView joinNumView;
        public TextView flowerNumView;
        public TextView congratulationNumView;
        public TextView statusView;

        public FairViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.touch_helper_item);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_fair_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_fair_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_fair_time);
            sponsorView = (TextView) itemView.findViewById(R.id.tv_fair_unit);
            joinNumView = (TextView) itemView.findViewById(R.id.tv_fair_join_number);
            flowerNumView = (TextView) itemView.findViewById(R.id.tv_fair_flovers);
            congratulationNumView = (TextView) itemView.findViewById(R.id.tv_fair_congratulations);
            statusView = (TextView) itemView.findViewById(R.id.tv_fair_status);
        }
    }
}
