/*
 * Shows the user's saved items as a grid of types with a count on each cell, and under it a short
 * list of news rows from a server channel. Counts come from a query of the local collect table by
 * user id on a worker thread; the rows are sent to the handler, which maps each stored type to a
 * grid position and passes the counts to the adapter. The list cycles through four channels: each
 * load first advances currentType, then asks for one page, and shows the rows or tries the next
 * channel when the result is empty. Tapping a grid cell opens the matching list screen, and
 * tapping a row opens the detail screen for the channel in shownType.
 */
package com.fentavik.activity.collect;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.adapter.collect.CollectTypeAdapter;
import com.fentavik.activity.BaseActivity;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.protocol.data.InformationCentreResponse;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.LogUtil;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectActivity extends SideTransitionBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView headChangeView;
    private LinearLayout guessListLayout;
    private View emptyView;
    private ImageButton retryButton;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;

    private GridView typeGrid;
    private CollectTypeAdapter typeAdapter;
    /**
     * Server channel keys sent as "newsType", indexed by currentType (0 to 3); their order matches
     * what advanceType steps through.
     */
    private String[] channelKeys = {"notice", "service", "tec", "policy"};

    /**
     * Display names from the collect_type_name_array resource; they key typeCounts and are indexed
     * by grid position up to 9, so the array needs at least ten entries.
     */
    private String[] typeNames;

    /**
     * Index into channelKeys of the channel last asked for. It starts at 0, but loadGuessList
     * advances before sending, so the first request asks for channel 1, "service".
     */
    private int currentType = 0;
    // The channel whose rows are on screen, which a tapped row opens.
    private int shownType = 0;
    // Channels that came back empty in a row; after all four the empty view says so.
    private int emptyChannels = 0;
    /**
     * Count per type name, rebuilt from scratch on each query result and handed to the adapter as
     * a whole.
     */
    private HashMap<String, Integer> typeCounts = new HashMap<String, Integer>();
    /**
     * Created in a field initializer on the main thread, so its callback runs there and may touch
     * views when the query thread posts to it. what 0 carries the user's records and what 1 means
     * there were none.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<CollectRecord> records = (List<CollectRecord>) msg.obj;
                    // A new map on each result keeps counts from an earlier query from adding up.
                    typeCounts = new HashMap<String, Integer>();
                    for (CollectRecord record : records) {
                        // map the stored collect type to its position in the type grid
                        int typeIndex;
                        // Maps the stored type to its grid position; positions match the cases in
                        // openCollectList, so type 6 counts under position 1, which opens the
                        // patent list. Types with no position here (5, 8, 9, 13) are not counted.
                        switch (record.type) {
                            case 0:
                                typeIndex = 0;
                                break;
                            case 1:
                                typeIndex = 4;
                                break;
                            case 2:
                                typeIndex = 2;
                                break;
                            case 3:
                                typeIndex = 5;
                                break;
                            case 4:
                                typeIndex = 8;
                                break;
                            case 6:
                                typeIndex = 1;
                                break;
                            case 7:
                                typeIndex = 7;
                                break;
                            case 10:
                                typeIndex = 9;
                                break;
                            case 11:
                                typeIndex = 3;
                                break;
                            case 12:
                                typeIndex = 6;
                                break;
                            default:
                                typeIndex = -1;
                                break;
                        }
                        if (typeIndex < 0) {
                            continue;
                        }
                        // The first record of a name stores 1 and each later one adds 1; for
                        // example, two records of type 6 leave typeNames[1] at 2.
                        if (typeCounts != null && typeCounts.get(typeNames[typeIndex]) != null) {
                            typeCounts.put(typeNames[typeIndex], typeCounts.get(typeNames[typeIndex]) + 1);
                        } else {
                            typeCounts.put(typeNames[typeIndex], 1);
                        }
                        LogUtil.log("handleMessage", "channelId==" + record.channelId + "type===" + record.type + " count===" + typeCounts.get(typeNames[typeIndex]) + "name:" + typeNames[typeIndex]);
                    }
                    refreshAdapterCounts();
                    break;

                // Sent when the query returned null or no rows; the empty map clears every count
                // shown on the grid.
                case 1:
                    typeCounts = new HashMap<String, Integer>();
                    refreshAdapterCounts();
                    break;
            }
            return false;
        }

    });

    /**
     * Reads every collect row whose userId equals the session's user id off the main thread, then
     * hands the result to the handler instead of touching the adapter here.
     */
    private void loadTypeCounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CollectRecord> records = new CollectDao(
                        MyCollectActivity.this).query(null, "userId=?",
                        new String[]{UserSession.getUserId()}, null, null,
                        null, null);
                if (records != null && records.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = records;
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Must run on the main thread, because it hands the map to the adapter that backs the grid;
     * both handler cases call it from there.
     */
    private void refreshAdapterCounts() {
        typeAdapter.setTypeCounts(typeCounts);
    }

    /**
     * currentType 1 ("service") uses the layout with pictures; the other three channels share the
     * policy layout.
     */
    private void showResponse(BaseResponse response) {
        InformationCentreResponse infoResponse = (InformationCentreResponse) response;
        if (currentType == 1) {
            showServiceItems(infoResponse);
        } else {
            showPolicyItems(infoResponse);
        }

    }

    private void showServiceItems(InformationCentreResponse infoResponse) {
        // An empty result moves on to the next channel, until all four came back empty.
        if (infoResponse == null || infoResponse.data.size() == 0) {
            loadNextChannel();
            return;
        }
        // A channel that gave rows resets the empty streak, so a later empty run has to go through
        // all four channels again.
        emptyChannels = 0;

        ArrayList<PolicyInfor> itemList = infoResponse.data;
        int itemLength = itemList.size();
        if (itemLength > 0) {
            // Removing all views also takes out the empty view; showEmptyMessage adds it back when
            // it is needed.
            guessListLayout.removeAllViews();
            shownType = currentType;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < itemLength; i++) {
            final PolicyInfor item = itemList.get(i);
            View view = inflater.inflate(R.layout.service_dynamics_item_list, null, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_service_dynamics_item);
            TextView title = (TextView) view
                    .findViewById(R.id.tv_service_dynamics_title);

            TextView mechanism = (TextView) view
                    .findViewById(R.id.tv_service_dynamics_mechanism);

            ImageView picture = (ImageView) view.findViewById(R.id.iv_service_dynamics_picture);

            if (!TextUtils.isEmpty(item.title)) {
                title.setText(item.title);
            } else {
                title.setText("");
            }

            if (!TextUtils.isEmpty(item.source)) {
                mechanism.setText(item.source);
                mechanism.setVisibility(View.VISIBLE);
            } else {
                mechanism.setVisibility(View.GONE);
            }

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });

            ViewGroup.LayoutParams lp = picture.getLayoutParams();
            // Each picture takes a third of the screen width in a 3:2 box; on a 1080 px wide
            // screen that is 360 by 240.
            lp.width = DensityUtil.getScreenWidth(this) / 3;
            lp.height = lp.width * 2 / 3;
            picture.setLayoutParams(lp);
            if (!TextUtils.isEmpty(item.pics)) {
                picture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(item.pics, picture);
            } else {
                picture.setVisibility(View.GONE);
            }
            guessListLayout.addView(view);
        }
    }

    /**
     * Builds the detail intent with the item id and the channel key.
     */
    private void openDetail(PolicyInfor item) {
        Intent intent = new Intent();
        intent.putExtra("id", item.id);
        // Reads the channel of the rows on screen. Only channel 3 also passes the whole item under
        // "com.fentavik.content".
        intent.putExtra("type", channelKeys[shownType]);
        if (shownType == 3) {
            intent.putExtra("com.fentavik.content", item);
        }
        intent.setClass(MyCollectActivity.this, InformationDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a screen with no extras.
     */
    private void openActivity(Class<? extends BaseActivity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void showPolicyItems(InformationCentreResponse infoResponse) {
        // An empty result moves on to the next channel, until all four came back empty.
        if (infoResponse == null || infoResponse.data.size() == 0) {
            loadNextChannel();
            return;
        }
        emptyChannels = 0;

        ArrayList<PolicyInfor> itemList = infoResponse.data;
        int itemLength = itemList.size();
        if (itemLength > 0) {
            guessListLayout.removeAllViews();
            shownType = currentType;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < itemLength; i++) {
            final PolicyInfor item = itemList.get(i);
            View view = inflater.inflate(R.layout.policy_list_item, null, false);
            View item_touch_layout = view.findViewById(R.id.touch_helper_item);
            TextView title = (TextView) view.findViewById(R.id.tv_policy_list_title);
            TextView mechanism = (TextView) view
                    .findViewById(R.id.tv_policy_list_agency_name);
            title.setText(item.title);
            mechanism.setText(item.source);

            Drawable leftDrawable;
            // The icon depends on the channel: policy for 3, information for 2, announcement for
            // 0. Channel 1 never gets here, because showResponse sends it to showServiceItems.
            if (currentType == 3) {
                leftDrawable = getResources().getDrawable(R.drawable.ic_policy_icon);
            } else if (currentType == 2) {
                leftDrawable = getResources().getDrawable(R.drawable.ic_information_icon);
            } else {
                leftDrawable = getResources().getDrawable(R.drawable.ic_announcement);
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
            title.setCompoundDrawables(leftDrawable, null, null, null);
            title.setCompoundDrawablePadding(10);

            item_touch_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });

            guessListLayout.addView(view);
        }
    }

    /**
     * Resolves the screen class by name at run time; if the class is not found, the stack trace is
     * printed and nothing opens.
     */
    private void openActivityByName(String name) {
        try {
            Intent intent = new Intent();
            Class<?> cls = Class.forName(name);
            intent.setClass(this, cls);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the content layout is set, and before any load, because the handler and the
     * task callback use typeAdapter, refreshLayout and retryButton.
     */
    private void initTypeGrid() {
        typeNames = getResources().getStringArray(
                R.array.collect_type_name_array);
        typeGrid = (GridView) findViewById(R.id.gv_collect_type);
        // Five columns put the ten grid positions handled by openCollectList into two rows.
        typeGrid.setNumColumns(5);
        typeAdapter = new CollectTypeAdapter(this, typeNames);
        typeGrid.setAdapter(typeAdapter);
        typeAdapter.setOnTypeClickListener(new CollectTypeAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(int position) {
                openCollectList(position);
            }
        });
        headChangeView = (TextView) findViewById(R.id.tv_collect_head_change);
        headChangeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the header shows the next channel, with the same empty-channel fallback
                // as any other load; rapid taps are ignored.
                if (!ClickUtil.isFastClick()) {
                    loadGuessList();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wrl_collect_refresh);
        refreshLayout.setOnRefreshListener(this);
        // A pull of 100 px starts a refresh; the spinner moves from 100 to 200 px down, scaling as
        // it goes.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setColorSchemeColors(getResources().getColor(
                R.color.theme_color));
        refreshLayout.setProgressViewOffset(true, 100, 200);

        guessListLayout = (LinearLayout) findViewById(R.id.ll_collect_guess_list);

        // Called last, because it adds the empty view into guessListLayout, which has to be found
        // first.
        initEmptyView();
    }

    private void initEmptyView() {
        LayoutInflater inflater = getLayoutInflater();
        emptyView = inflater.inflate(R.layout.pull_to_refresh_empty, null, false);

        RelativeLayout emptyLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data);

        retryButton = (ImageButton) emptyView.findViewById(R.id.imageButton1);
        // The message sits a sixth of the screen height down; on a 1920 px tall screen that is 320
        // px. The cast needs rl_no_data to sit inside a LinearLayout in pull_to_refresh_empty.
        int top = DensityUtil.getScreenHeight(this) / 6;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        params.setMargins(0, top, 0, 0);
        emptyLayout.setLayoutParams(params);

        emptyText = (TextView) emptyView.findViewById(R.id.no_data);
        // Hidden until showEmptyMessage shows it.
        emptyView.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off until the request it starts completes, since onComplete turns it back
                // on, so repeated taps cannot queue more loads.
                retryButton.setClickable(false);
                loadGuessList();
            }
        });

        ViewGroup.LayoutParams empty_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        guessListLayout.addView(emptyView, empty_params);
    }

    /**
     * Each call moves to the next channel before it builds the request. Refresh, a header tap, the
     * retry button and loadNextChannel all go through here, so every load shows a channel
     * different from the last one asked for.
     */
    private void loadGuessList() {
        advanceType();
        HashMap<String, String> params = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        params.put("pageSize", "3");// 每页数
        params.put("pageIndex", "1");// 页码
        // Uses the index just advanced above.
        params.put("newsType", channelKeys[currentType]);

        request.setUrl(ApiConfig.getInstance().informationCentreUrl);
        request.setResponseClass(InformationCentreResponse.class);
        request.setParams(params);
        TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int taskIdentify, KyException error, Bundle taskParams) {
                // The progress dialog and the pull spinner are closed before either outcome is
                // shown.
                dismissThreadDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // A task id of 1 is handled as success and its response is rendered; any other id
                // goes to the base error handler, and its message goes into the empty view.
                if (taskIdentify == 1) {
                    showResponse(request.getResponse());
                } else {
                    handleTaskError(taskIdentify, error);
                    showEmptyMessage(error.getMessage());
                }
                // Runs on success and on error, so retry works again after any outcome.
                retryButton.setClickable(true);
            }
        });
        trackThread(task);
        startThread(task);

    }

    /**
     * Counts empty channels in a row. Starting at currentType 0: empty results load 1, then 2,
     * then 3, then 0, and the fourth empty result resets the count and shows no_data_tip.
     */
    private void loadNextChannel() {
        if (++emptyChannels < channelKeys.length) {
            loadGuessList();
        } else {
            emptyChannels = 0;
            showEmptyMessage(getString(R.string.no_data_tip));
        }
    }

    /**
     * Steps 0 to 1 to 2 to 3, then back to 0, keeping currentType a valid index for the four
     * channelKeys.
     */
    private void advanceType() {
        if (currentType > 2) {
            currentType = 0;
        } else {
            currentType++;
        }
    }

    /**
     * A pull to refresh loads the next channel rather than reloading the current one.
     */
    @Override
    public void onRefresh() {
        loadGuessList();
    }

    /**
     * Grid positions 0 to 9 each open one list screen; these match the typeIndex values in the
     * handler, so a cell's count and the screen it opens belong to the same stored type. Other
     * positions do nothing, and taps in quick succession are ignored.
     */
    public void openCollectList(int position) {
        if (!ClickUtil.isFastClick()) {
            switch (position) {
                case 0:
                    openActivity(CollectResultsListActivity.class);
                    break;
                case 1:
                    openActivityByName("com.fentavik.activity.collect.CollectPatentListActivity");
                    break;
                case 2:
                    openActivity(CollectCollegesListActivity.class);
                    break;
                case 3:
                    openActivity(CollectTalentListActivity.class);
                    break;
                case 4:
                    openActivity(CollectExpertsListActivity.class);
                    break;
                case 5:
                    openActivity(CollectDemandsListActivity.class);
                    break;
                case 6:
                    openActivity(CollectMilitaryCivilianDemandListActivity.class);
                    break;
                case 7:
                    openActivityByName("com.fentavik.activity.collect.CollectProviderListActivity");
                    break;
                case 8:
                    openActivity(CollectActionsListActivity.class);
                    break;
                case 9:
                    openActivityByName("com.fentavik.activity.collect.CollectLiveListActivity");
                    break;
            }
        }

    }

    /**
     * Used both for an empty run across all channels and for a request error, with the text passed
     * in.
     */
    public void showEmptyMessage(String message) {
        // Rows that were shown took the empty view's place in the list; it comes back after them.
        if (emptyView.getParent() == null) {
            guessListLayout.addView(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(message);
        // The icon tells a missing network apart from a reply with no data.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            retryButton.setImageResource(R.drawable.ic_no_service);
        } else {
            retryButton.setImageResource(R.drawable.ic_no_data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleWithBack(getString(R.string.my_collection),
                R.layout.collect_fragment, false, 0);
        // The content view must be set before this call, since initTypeGrid looks up views in it.
        initTypeGrid();
        // Counts load on their own thread while the first list request goes out.
        loadTypeCounts();
        loadGuessList();
    }

    /**
     * Refreshes the counts whenever the screen comes back, so saves made on other screens show up.
     * On the first start this runs right after the query from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTypeCounts();
    }

}
