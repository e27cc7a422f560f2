/*
 * Lists card exchange records page by page and lets a host react when a record is tapped. Rows
 * show a photo, name, time and state text. State 1 is colored by whether the signed-in UserSession
 * user is the requestor, and state 2 uses the normal content color. After an exchange completes, a
 * host can call setPendingCardId, and the next bind of that card rewrites its state to exchanged
 * in the cached item. Taps go to CardExchangeListener with the card id and the user id of the
 * party who is not the current user.
 */
package com.fentavik.personal;

import android.content.Context;
import android.graphics.Color;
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
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.protocol.data.GetCardRecordListResponse;
import com.fentavik.protocol.data.mode.CardRecordListInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CardRecordAdapter extends MyRefreshRecyclerBaseAdapter {
    private CardExchangeListener listener;
    /**
     * Holds the card id whose row is shown as exchanged on its next bind; 0 means nothing is
     * pending. It is cleared after the first match, so only one bound row is changed.
     */
    private int pendingCardId = 0;

    public CardRecordAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    /**
     * Does not notify the adapter itself, so the change shows only once the matching row is bound
     * again.
     */
    public void setPendingCardId(int cardId) {
        pendingCardId = cardId;
    }

    public void setListener(CardExchangeListener listener) {
        this.listener = listener;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().cardRecordListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetCardRecordListResponse.class;
    }

    /**
     * An empty data list is returned as null, as is a null response.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
        ArrayList<CardRecordListInfo> dataList = null;
        GetCardRecordListResponse recordData = (GetCardRecordListResponse) response;
        if (recordData != null) {
            if (recordData.data.size() != 0) {
                dataList = recordData.data;
            }
        }
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the item's layout parameters from
        // XML are kept.
        View view = mInflater.inflate(R.layout.card_message_record_list_item_layout, parent, false);
        CardRecordViewHolder viewHolder = new CardRecordViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardRecordViewHolder viewHolder = (CardRecordViewHolder) holder;
        final CardRecordListInfo info = (CardRecordListInfo) mDataList.get(position);
        if (info != null) {
            if (!TextUtils.isEmpty(info.facePhoto)) {
                ImageLoader.getInstance().loadImage(info.facePhoto, viewHolder.faceView);
            } else {
                viewHolder.faceView.setImageResource(R.drawable.face_default_img);
            }
            if (!TextUtils.isEmpty(info.userName)) {
                viewHolder.nameView.setText(info.userName);
            } else {
                viewHolder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(info.createTime)) {
                viewHolder.timeView.setText(info.createTime);
            } else {
                viewHolder.timeView.setText("");
            }

            // Mutates the cached item, so the exchanged state survives later rebinds after
            // pendingCardId is reset. For example, setPendingCardId(57) followed by binding the
            // row with cardId 57 sets stateDesc to "已交换" and state to 2, and pendingCardId goes
            // back to 0.
            if (pendingCardId == info.cardId) {
                info.stateDesc = "已交换";
                info.state = 2;
                pendingCardId = 0;
            }

            if (!TextUtils.isEmpty(info.stateDesc)) {
                viewHolder.stateView.setText(info.stateDesc);
            } else {
                viewHolder.stateView.setText("");
            }
            // Only states 1 and 2 set a color; any other state keeps whatever color the recycled
            // view last had.
            if (info.state == 1) {
                // requestor is dereferenced directly, so items in state 1 need a non-null
                // requestor. The theme color marks requests the current user sent, and red marks
                // requests sent to them.
                if (info.requestor.equals(UserSession.getUserId())) {
                    viewHolder.stateView.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                } else {
                    viewHolder.stateView.setTextColor(Color.RED);
                }
            } else if (info.state == 2) {
                viewHolder.stateView.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
            }

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reports the counterpart: the receiver when the current user is the
                        // requestor, otherwise the requestor. For example, if the session user
                        // "u1" is the requestor and the receiver is "u2", the call is
                        // onExchangeClick(cardId, "u2").
                        if(UserSession.getUserId().equals(info.requestor)){
                            listener.onExchangeClick(info.cardId, info.receiver);
                        }else {
                            listener.onExchangeClick(info.cardId, info.requestor);
                        }
                    }
                }
            });
        }
    }

    private class CardRecordViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView faceView;
        public TextView nameView;
        public TextView timeView;
        public TextView stateView;

        public CardRecordViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            faceView = (ImageView) itemView.findViewById(R.id.iv_facephoto);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Single callback a host implements to act on a tapped record, given the card id and the other
     * party's user id.
     */
    public interface CardExchangeListener {
        public void onExchangeClick(int cardId, String userId);
    }
}
