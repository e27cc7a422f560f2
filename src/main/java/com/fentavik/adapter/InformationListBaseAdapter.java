package com.fentavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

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
 * Paged list of one channel of the information centre, chosen by its newsType. The rows are
 * PolicyInfor; a tap opens the item's detail.
 */
public abstract class InformationListBaseAdapter extends MyRefreshRecyclerBaseAdapter {
    private final String newsType;

    public InformationListBaseAdapter(Context context, String newsType) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.newsType = newsType;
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

    /**
     * A row's tap: opens the detail unless it is a fast double click.
     */
    protected View.OnClickListener detailListener(final PolicyInfor info, final boolean withContent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtil.isFastClick()) {
                    openDetail(info, withContent);
                }
            }
        };
    }

    /**
     * The detail screen takes the id and the channel key; with the content (a policy), the item
     * also goes along whole, so it can be collected.
     */
    protected void openDetail(PolicyInfor info, boolean withContent) {
        Intent intent = new Intent(mContext, InformationDetailActivity.class);
        intent.putExtra("id", info.id);
        intent.putExtra("type", newsType);
        if (withContent) {
            intent.putExtra("com.fentavik.content", info);
        }
        mContext.startActivity(intent);
    }
}
