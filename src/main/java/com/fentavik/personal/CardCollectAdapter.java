/*
 * Lists the cards the current user has collected, page by page, from the card collect list URL
 * with pageSize 10. Each row shows a face photo (or a default image), name, mobile, email and
 * company, and the bottom button area is made visible on every row. Taps go to an optional
 * CardCollectListener. The enter area reports the contact's identity type, ids, names, photo and
 * expert type, and the phone text reports the mobile number, so the host that registers the
 * listener decides what happens next.
 */
package com.fentavik.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.fentavik.R;
import com.fentavik.protocol.data.GetCardCollectListResponse;
import com.fentavik.protocol.data.mode.CardCollectListInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CardCollectAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Optional: taps are ignored while it is null. It is read at click time, so setting it after
     * rows are bound still takes effect.
     */
    private CardCollectListener listener;

    public CardCollectAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    public void setListener(CardCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().cardCollectListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    /**
     * Only the page size is added; unlike the personal list adapters, no user id parameter is sent
     * from here.
     */
    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetCardCollectListResponse.class;
    }

    /**
     * An empty data list is returned as null rather than as an empty list, and a null response
     * also gives null.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ArrayList<CardCollectListInfo> dataList = null;
        GetCardCollectListResponse collectData = (GetCardCollectListResponse) response;
        if (collectData != null) {
            if (collectData.data.size() != 0) {
                dataList = collectData.data;
            }
        }
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the item's XML layout parameters
        // apply while RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.card_item_layout, parent, false);
        CardCollectViewHolder viewHolder = new CardCollectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardCollectViewHolder viewHolder = (CardCollectViewHolder) holder;
        final CardCollectListInfo info = (CardCollectListInfo) mDataList.get(position);
        if (info != null) {
            // Without a photo URL, the default face is set explicitly, so this branch replaces any
            // image a recycled row still shows.
            if (!TextUtils.isEmpty(info.facePhoto)) {
                ImageLoader.getInstance().loadImage(info.facePhoto, viewHolder.faceView);
            } else {
                viewHolder.faceView.setImageResource(R.drawable.face_default_img);
            }

            // Each empty text field is reset to "", so a recycled holder never shows another
            // contact's name, phone, email or company.
            if (!TextUtils.isEmpty(info.userName)) {
                viewHolder.nameView.setText(info.userName);
            } else {
                viewHolder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(info.mobile)) {
                viewHolder.phoneView.setText(info.mobile);
            } else {
                viewHolder.phoneView.setText("");
            }

            if (!TextUtils.isEmpty(info.email)) {
                viewHolder.emailView.setText(info.email);
            } else {
                viewHolder.emailView.setText("");
            }

            if (!TextUtils.isEmpty(info.compName)) {
                viewHolder.companyView.setText(info.compName);
            } else {
                viewHolder.companyView.setText("");
            }

            // Both click listeners are created again on each bind so they capture this row's info;
            // the listener field is checked on every click.
            viewHolder.enterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the item's raw fields as stored, which may be null or empty
                        // strings.
                        listener.onUserInfoClick(info.identityType, info.userId, info.userName, info.compName,
                                info.facePhoto, info.expertType);
                    }
                }
            });

            viewHolder.phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The phone text stays clickable even when the mobile is empty, in which
                        // case an empty string or null is passed.
                        listener.onPhoneClick(info.mobile);
                    }
                }
            });
        }
    }

    private class CardCollectViewHolder extends RecyclerView.ViewHolder {
        public ImageView faceView;
        public TextView nameView;
        public TextView phoneView;
        public TextView emailView;
        public TextView companyView;
        public LinearLayout enterLayout;

        public CardCollectViewHolder(View itemView) {
            super(itemView);
            faceView = (ImageView) itemView.findViewById(R.id.iv_facephoto);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
            emailView = (TextView) itemView.findViewById(R.id.tv_email);
            companyView = (TextView) itemView.findViewById(R.id.tv_unit);
            // Every row of this list shows the layout's bottom button area; this adapter never
            // hides it again.
            itemView.findViewById(R.id.ll_bottom_btn).setVisibility(View.VISIBLE);
            enterLayout = (LinearLayout) itemView.findViewById(R.id.ll_enter_index);
        }
    }

    /**
     * Callbacks the host implements to act on a collected card: opening the contact's info, or
     * using their phone number.
     */
    public interface CardCollectListener {
        public void onUserInfoClick(int identityType, String userId, String userName, String compName,
                                    String facePhoto, int expertType);

        public void onPhoneClick(String phoneNum);
    }
}
