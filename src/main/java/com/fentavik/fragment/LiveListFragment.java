/*
 * Lists live broadcasts page by page and opens the chosen one full screen. LiveInfo and
 * LiveListResponse describe the list's data. LiveListAdapter asks liveListUrl for pages of 10 and
 * hands a tapped row to its abstract open method. This fragment's adapter answers open with
 * openLive, which packs the broadcast and the signed-in user into an intent for
 * FullScreenPlayActivity. The list first loads when LazyBaseFragment finds the page visible.
 */
package com.fentavik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.livemodule.FullScreenPlayActivity;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.utils.UserSession;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直播 page of ActionActivity: the live broadcasts, paged. A tap opens the live screen with the
 * broadcast's stream, room and share details, and the signed-in user as the viewer.
 */
public class LiveListFragment extends LazyBaseFragment {
    private MyRefreshRecyclerView recyclerView;
    private LiveListAdapter listAdapter;

    /**
     * One live broadcast as the live list sends it.
     */
    public static class LiveInfo extends BaseData {
        /** The live activity's id, for its publish reports and its image and text posts. */
        public int actionId;
        /**
         * The string fields are read by openLive and by the row binding below; any of them may be
         * empty.
         */
        public String roomId;
        public String playUrl;
        public String cover;
        public String title;
        public String content;
        public String summary;
        public String sponsor;
        public String place;
        public String date;
        public String time;
        public String showName;
        public String facePhoto;
        public String shareTitle;
        public String shareImg;
        public String shareContent;
        public String shareUrl;
    }

    public static class LiveListResponse extends BaseResponse {
        /**
         * The page of broadcasts; onRefreshData returns this list as it stands.
         */
        public ArrayList<LiveInfo> data;
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
    }

    @Override
    protected void initView() {
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The anonymous subclass supplies open, so taps here go to openLive with the fragment's
        // current activity.
        listAdapter = new LiveListAdapter(getActivity()) {
            @Override
            protected void open(LiveInfo info) {
                openLive(getActivity(), info);
            }
        };
        listAdapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        // Runs once, on first visibility, and starts the adapter's first request.
        recyclerView.setRefresh(true);
    }

    /**
     * The extra keys are the ones FullScreenPlayActivity reads. The "user" entries name the viewer,
     * the "live" entries the broadcaster. The collected lives list opens a live the same way.
     */
    public static void openLive(Context context, LiveInfo info) {
        // Only the user id, name and face photo come from UserSession. The other "intent.key.user"
        // entries, such as roomid, title and place, carry the broadcast's own fields, and the
        // "live" and "share" entries come from the broadcast too.
        Intent intent = new Intent();
        intent.setClass(context, FullScreenPlayActivity.class);
        intent.putExtra("intent.key.user.finalPlayRtmpUrl", info.playUrl);
        // The viewer is whoever UserSession holds as signed in when the row is tapped.
        intent.putExtra("intent.key.user.id", UserSession.getUserId());
        intent.putExtra("intent.key.user.name", UserSession.getShowName());
        intent.putExtra("intent.key.user.facephoto", UserSession.getFacePhoto());
        intent.putExtra("intent.key.user.roomid", info.roomId);
        intent.putExtra("intent.key.user.title", info.title);
        intent.putExtra("intent.key.user.content", info.content);
        intent.putExtra("intent.key.user.date", info.date);
        intent.putExtra("intent.key.user.time", info.time);
        intent.putExtra("intent.key.user.summary", info.summary);
        intent.putExtra("intent.key.user.sponsor", info.sponsor);
        intent.putExtra("intent.key.user.place", info.place);
        intent.putExtra("intent.key.live.showname", info.showName);
        intent.putExtra("intent.key.live.facephoto", info.facePhoto);
        intent.putExtra("intent.key.share.title", info.shareTitle);
        intent.putExtra("intent.key.share.image", info.shareImg);
        intent.putExtra("intent.key.share.content", info.shareContent);
        intent.putExtra("intent.key.share.url", info.shareUrl);
        context.startActivity(intent);
    }

    /**
     * The rows of the live list; a tap hands the live to open. MyLiveListActivity pages the user's
     * own lives through it.
     */
    public abstract static class LiveListAdapter extends MyRefreshRecyclerBaseAdapter {
        private LayoutInflater inflater;

        public LiveListAdapter(Context context) {
            // The no-data tip string is handed to the base adapter.
            super(context, context.getResources().getString(R.string.no_data_tip));
            inflater = LayoutInflater.from(context);
        }

        @Override
        public String onGetUrl() {
            return ApiConfig.getInstance().liveListUrl;
        }

        @Override
        public String onGetPageParameterKey() {
            // The base adapter sends the page number under this key.
            return "pageIndex";
        }

        @Override
        public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
            // Adds a fixed page size of 10; the page number itself is not put here.
            params.put("pageSize", "10");
        }

        @Override
        public Class<? extends BaseResponse> onGetResponseType() {
            return LiveListResponse.class;
        }

        @Override
        public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageNumber) {
            LiveListResponse liveResponse = (LiveListResponse) response;
            // A null response gives a null list rather than throwing.
            return liveResponse != null ? liveResponse.data : null;
        }

        /**
         * Each user of the adapter decides what a tap does. This fragment opens the live, and
         * other screens can page the user's own lives through the same rows.
         */
        protected abstract void open(LiveInfo info);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.live_list_item_layout, parent, false);
            return new LiveViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, which only makes LiveViewHolder, so the
            // cast holds.
            LiveViewHolder viewHolder = (LiveViewHolder) holder;
            final LiveInfo info = (LiveInfo) mDataList.get(position);
            if (info == null) {
                return;
            }
            viewHolder.titleView.setText(TextUtils.isEmpty(info.title) ? "" : info.title);
            viewHolder.sponsorView.setText(TextUtils.isEmpty(info.sponsor) ? "" : info.sponsor);
            // Date and time are joined with one space even when either is missing: date "D" and
            // time "T" give "D T", and both empty give " ".
            viewHolder.timeView.setText((TextUtils.isEmpty(info.date) ? "" : info.date) + " "
                    + (TextUtils.isEmpty(info.time) ? "" : info.time));
            // Both branches set an image, so a reused row never keeps the cover of the broadcast
            // it showed before.
            if (!TextUtils.isEmpty(info.cover)) {
                ImageLoader.getInstance().loadImage(info.cover, viewHolder.coverView);
            } else {
                viewHolder.coverView.setImageResource(R.drawable.img_down_fail);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastClick drops a quick repeat tap, so one tap opens the live screen once.
                    if (!ClickUtil.isFastClick()) {
                        open(info);
                    }
                }
            });
        }
    }

    /**
     * Holds the views of live_list_item_layout; the whole row, ll_item, takes the tap.
     */
    private static class LiveViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView coverView;
        TextView titleView;
        TextView sponsorView;
        TextView timeView;

        LiveViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            coverView = (ImageView) itemView.findViewById(R.id.iv_live_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_live_title);
            sponsorView = (TextView) itemView.findViewById(R.id.tv_live_sponsor);
            timeView = (TextView) itemView.findViewById(R.id.tv_live_time);
        }
    }
}
