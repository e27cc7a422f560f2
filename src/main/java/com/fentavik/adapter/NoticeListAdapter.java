/*
 * Shows one information-centre channel, chosen by an int type that CHANNEL_KEYS turns into the
 * newsType key. Requests and taps come from InformationListBaseAdapter. Each row shows the title
 * and source, with a left icon chosen by type. A tap sends the whole item along only for type 1.
 */
package com.fentavik.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.PolicyInfor;

/**
 * Paged list of one channel of the information centre. The type is the channel's code, as the
 * information centre's pages use it: 0 service, 1 policy, 2 news, 3 notice. A tap opens the item's
 * detail.
 */
public class NoticeListAdapter extends InformationListBaseAdapter {
    /**
     * Indexed by type, for example type 2 gives "tec". A type outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final String[] CHANNEL_KEYS = {"service", "policy", "tec", "notice"};
    private int type;

    public NoticeListAdapter(Context context, int type) {
        super(context, CHANNEL_KEYS[type]);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(mInflater.inflate(R.layout.policy_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        final PolicyInfor info = (PolicyInfor) mDataList.get(position);
        if (info != null) {
            viewHolder.titleView.setText(!TextUtils.isEmpty(info.title) ? info.title : "");
            viewHolder.sourceView.setText(!TextUtils.isEmpty(info.source) ? info.source : "");
            // The icon follows the channel: 1 policy, 2 news, otherwise announcement.
            Drawable leftDrawable;
            // Types 0 and 3 both fall through to the announcement icon.
            if (type == 1) {
                leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_policy_icon);
            } else if (type == 2) {
                leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_information_icon);
            } else {
                leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_announcement);
            }
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to its minimum size first.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            viewHolder.titleView.setCompoundDrawables(leftDrawable, null, null, null);
            // The padding of 10 is in pixels.
            viewHolder.titleView.setCompoundDrawablePadding(10);
            // Only a policy goes along whole.
            viewHolder.itemLayout.setOnClickListener(detailListener(info, type == 1));
        }
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView titleView;
        public TextView sourceView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.touch_helper_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_policy_list_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_policy_list_agency_name);
        }
    }
}
