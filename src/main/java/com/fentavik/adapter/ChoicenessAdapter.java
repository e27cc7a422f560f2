package com.fentavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.protocol.data.InformationCentreResponse;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the choiceness articles, the information centre's "choiceness" channel that the
 * notice pushes announce. A tap opens the article's detail.
 */
public class ChoicenessAdapter extends MyRefreshRecyclerBaseAdapter {
    private final String newsType = "choiceness";

    public ChoicenessAdapter(Context context) {
        super(context, context.getResources().getString(R.string.no_data_tip));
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
        params.put("newsType", newsType);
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
        return new ChoicenessViewHolder(mInflater.inflate(R.layout.choiceness_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChoicenessViewHolder viewHolder = (ChoicenessViewHolder) holder;
        final PolicyInfor info = (PolicyInfor) mDataList.get(position);
        if (info != null) {
            viewHolder.titleView.setText(!TextUtils.isEmpty(info.title) ? info.title : "");
            viewHolder.sourceView.setText(!TextUtils.isEmpty(info.source) ? info.source : "");
            if (!TextUtils.isEmpty(info.pics)) {
                viewHolder.pictureView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(info.pics, viewHolder.pictureView);
            } else {
                viewHolder.pictureView.setVisibility(View.GONE);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtil.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, InformationDetailActivity.class);
                        intent.putExtra("id", info.id);
                        intent.putExtra("type", newsType);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    private class ChoicenessViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView titleView;
        public ImageView pictureView;
        public TextView sourceView;

        public ChoicenessViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_choiceness_title);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_choiceness_picture);
            sourceView = (TextView) itemView.findViewById(R.id.tv_choiceness_source);
        }
    }
}
