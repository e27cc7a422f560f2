/*
 * Shows the "choiceness" channel of the information centre. The request, paging and tap handling
 * all come from InformationListBaseAdapter. This class adds only the layout and the binding:
 * title, source, and an optional picture for each PolicyInfor row.
 */
package com.fentavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.ky.syntask.image.ImageLoader;

/**
 * Paged list of the choiceness articles, the information centre's "choiceness" channel that the
 * notice pushes announce. A tap opens the article's detail.
 */
public class ChoicenessAdapter extends InformationListBaseAdapter {
    public ChoicenessAdapter(Context context) {
        // "choiceness" is sent as newsType on every page request and as the type extra when the
        // detail opens.
        super(context, "choiceness");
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
            // A null or empty title or source shows as an empty string.
            viewHolder.titleView.setText(!TextUtils.isEmpty(info.title) ? info.title : "");
            viewHolder.sourceView.setText(!TextUtils.isEmpty(info.source) ? info.source : "");
            // The picture is shown only when pics is non-empty. Visibility is set in both
            // branches, because a reused holder could otherwise keep a previous row's state.
            if (!TextUtils.isEmpty(info.pics)) {
                viewHolder.pictureView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(info.pics, viewHolder.pictureView);
            } else {
                viewHolder.pictureView.setVisibility(View.GONE);
            }
            // With false, the detail gets only the id and channel key, not the whole item.
            viewHolder.itemLayout.setOnClickListener(detailListener(info, false));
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
