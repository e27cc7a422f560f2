/*
 * Runs the collections tab: a grid of collection categories, each with a count of the user's
 * locally stored records, above a list filled from one server category at a time. loadData,
 * onResume, a successful login and broadcasts call loadLocalCollects. It queries the collect
 * database on a worker thread and posts the records to the handler, which turns them into
 * label-to-count pairs for the grid adapter. requestData advances changeStep, starts a task for
 * that category's URL, and on completion handleResponse casts the response by changeStep and
 * passes it to one show method. A show method that receives no items calls requestNextStep, which
 * tries the next category until every category came back empty, and then shows the shared empty
 * view.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ky.syntask.exception.KyException;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.collect.CollectTypeAdapter;
import com.fentavik.activity.BaseActivity;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.activity.collect.CollectActionsListActivity;
import com.fentavik.activity.collect.CollectCollegesListActivity;
import com.fentavik.activity.collect.CollectDemandsListActivity;
import com.fentavik.activity.collect.CollectExpertsListActivity;
import com.fentavik.activity.collect.CollectPolicysListActivity;
import com.fentavik.activity.collect.CollectResultsListActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.protocol.data.ChangeActionResponse;
import com.fentavik.protocol.data.ChangeCompanyResponse;
import com.fentavik.protocol.data.ChangeDemandResponse;
import com.fentavik.protocol.data.ChangePolicyResponse;
import com.fentavik.protocol.data.ChangeProviderResponse;
import com.fentavik.protocol.data.mode.CompanyInfo;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.protocol.data.mode.PolicyInforChange;
import com.fentavik.protocol.data.mode.ProviderInfo;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment behind the collections screen; as the swipe listener, a pull asks for the next category
 * rather than reloading the current one.
 */
public class CollectFragment extends LazyBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds either the empty view or the rows of the latest non-empty category; show methods clear
     * it before adding rows.
     */
    private LinearLayout guessListLayout;
    private GridView collectTypeGrid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Tapping this header requests the next category, the same as a pull to refresh.
     */
    private TextView changeHeadView;
    /**
     * Registered in inflateView and unregistered in onDestroy, both through the host activity.
     */
    private DeleteBroadcastReceiver receiver;
    private CollectTypeAdapter typeAdapter;
    /**
     * Grid labels; a record type is used as an index into this array, and the labels are the keys
     * of typeCounts.
     */
    private String[] typeNames;

    /**
     * Inflated once in initEmptyView, then moved in and out of guessListLayout rather than
     * inflated again.
     */
    private View emptyView;
    private TextView emptyText;
    private ImageButton emptyButton;

    @Override
    protected void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_fragment, container, false);
        //注冊广播
        receiver = new DeleteBroadcastReceiver();
        // Three actions: the plain collect refresh recounts local records, the change action also
        // fetches the next category, and the type action reloads the grid labels.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.collect");
        filter.addAction("action.refresh.collect_change");
        filter.addAction("action.refresh.collect.type");
        // The receiver is registered on the activity, so it must be unregistered on the same
        // activity, which onDestroy does.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected void loadData() {
        loadLocalCollects();
        requestData();
    }

    @Override
    protected void initViews() {
        // Names are read before the adapter is built, because the adapter and the count handler
        // both index into this array.
        typeNames = loadTypeNames();
        collectTypeGrid = (GridView) rootView.findViewById(R.id.gv_collect_type);
        // The first comparison is between equal literals, so the grid always gets five columns and
        // the other two branches are not taken.
        if ("nxjssc".equals("nxjssc")) {
            collectTypeGrid.setNumColumns(5);
        } else if ("nxjssc".equals("ketao")) {
            if (!"ketao".equals(UserSession.getPlatformChannelId())) {
                collectTypeGrid.setNumColumns(4);
            } else {
                collectTypeGrid.setNumColumns(5);
            }
        } else {
            collectTypeGrid.setNumColumns(2);
        }

        typeAdapter = new CollectTypeAdapter(getActivity(), typeNames);
        collectTypeGrid.setAdapter(typeAdapter);
        // A grid tap reports an index into typeNames, which onTypeClick maps to a list screen.
        typeAdapter.setOnTypeClickListener(new CollectTypeAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(int index) {
                CollectFragment.this.onTypeClick(index);
            }
        });

        changeHeadView = (TextView) rootView.findViewById(R.id.tv_collect_head_change);
        changeHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick reports as fast are ignored; each accepted tap advances
                // changeStep once, so a burst would otherwise skip categories.
                if (!ClickUtil.isFastClick()) {
                    requestData();
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.wrl_collect_refresh);
        refreshLayout.setOnRefreshListener(CollectFragment.this);
        // Trigger distance and the indicator's start and end offsets are given in pixels, as these
        // SwipeRefreshLayout setters take them.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setProgressViewOffset(true, 100, 200);
        guessListLayout = (LinearLayout) rootView.findViewById(R.id.ll_collect_guess_list);
        // Must come after guessListLayout is found, because initEmptyView adds the empty view to
        // it.
        initEmptyView();

    }

    @Override
    public void onRefresh() {
        requestData();
    }

    /**
     * Inner class so it can reach the fragment's loaders and adapter; actions other than the three
     * registered ones fall through every branch.
     */
    public class DeleteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the local counts are reloaded here; the list below the grid stays as it is.
            if (action.equals("action.refresh.collect")) {
                loadLocalCollects();
            } else if (action.equals("action.refresh.collect_change")) {
                // The comparison of different literals is false, so this action only requests the
                // next category.
                if ("nxjssc".equals("ketao")) {
                    loadLocalCollects();
                }
                requestData();
            } else if (action.equals("action.refresh.collect.type")) {
                // Only the adapter's labels change; the fragment's typeNames field keeps the array
                // from initViews, and counts are not recomputed here.
                typeAdapter.setTypeNames(loadTypeNames());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started by openLogin; on success the counts are reloaded for
        // the user now in UserSession.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                loadLocalCollects();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded on every resume so that collections added or removed on other
        // screens show up in the grid.
        loadLocalCollects();
    }

    private int currentIndex = 0;
    /**
     * Category of the latest request: 1 actions, 2 policies (companies in the other literal
     * branch), 3 demands, 4 providers; advanceChangeStep sets it before each request.
     */
    private int changeStep = 0;//0列表未加载
    // Categories that came back empty in a row; once every category has, the empty view says so.
    private int emptySteps = 0;
    /**
     * Label-to-count map; the handler replaces it with a fresh map on each message and passes it
     * to the adapter.
     */
    private HashMap<String, Integer> typeCounts = new HashMap<>();

    public void showEmptyMessage(String msg) {
        // Rows that were shown took the empty view's place in the list; it comes back after them.
        if (emptyView.getParent() == null) {
            guessListLayout.addView(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(msg);
        // The icon separates a missing network from a server that answered with nothing; the
        // message text comes from the caller.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            emptyButton.setImageResource(R.drawable.ic_no_service);
        } else {
            emptyButton.setImageResource(R.drawable.ic_no_data);
        }
    }

    private void showActions(ChangeActionResponse response) {
        // A null or empty response immediately requests again, which advances changeStep, so an
        // empty category is skipped in favour of the next one, until every category came back empty.
        if (response != null && response.data.size() != 0) {
            final ArrayList<FairAbsInfoNew> actionList = response.data;
            int size = actionList.size();
            // Reached only with at least one item, so old rows and the empty view are cleared
            // together and the empty streak starts over.
            if (size > 0) {
                //数据加载成功才移除emptyview
                guessListLayout.removeAllViews();
                emptySteps = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                final FairAbsInfoNew item = actionList.get(i);
                // Rows are inflated without a parent and appended; nothing is recycled, so each
                // refresh builds every row again.
                View itemView = inflater.inflate(R.layout.fair_lv_item, null, false);
                ImageView image = (ImageView) itemView.findViewById(R.id.iv_fair_img);
                TextView name = (TextView) itemView.findViewById(R.id.tv_fair_title);
                TextView time = (TextView) itemView.findViewById(R.id.tv_fair_time);
                TextView unit_name = (TextView) itemView.findViewById(R.id.tv_fair_unit);
                TextView tv_join_number = (TextView) itemView.findViewById(R.id.tv_fair_join_number);
                TextView tv_fair_flovers = (TextView) itemView.findViewById(R.id.tv_fair_flovers);
                TextView tv_greeting = (TextView) itemView.findViewById(R.id.tv_fair_congratulations);
                TextView fair_status = (TextView) itemView.findViewById(R.id.tv_fair_status);
                View touchHelper = itemView.findViewById(R.id.touch_helper_item);

                // An empty or null name or sponsor becomes an empty string, so the layout's
                // placeholder text never shows.
                if (!TextUtils.isEmpty(item.eName)) {
                    name.setText(item.eName);
                } else {
                    name.setText("");
                }


                if (!TextUtils.isEmpty(item.sponsor)) {
                    unit_name.setText(item.sponsor);
                } else {
                    unit_name.setText("");
                }
                time.setText(item.eTime);
                tv_join_number.setText(item.joinNum + "");
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                // The image is a third of the screen width at a 3:2 ratio; on a 1080-pixel-wide
                // screen that gives 360 by 240.
                layoutParams.width = DensityUtil.getScreenWidth(getContext()) / 3;
                layoutParams.height = layoutParams.width * 2 / 3;              //设置图片的相对于屏幕的宽高比
                image.setLayoutParams(layoutParams);
                image.setVisibility(View.VISIBLE);

                tv_fair_flovers.setText(item.flowerNum + "");
                tv_greeting.setText(item.congratulationNum + "");
                ImageLoader.getInstance().loadImage(item.eLogo, image);
                // Statuses 2 and 3 share the registration label in blue, 4 and 5 use
                // attached_word_color with the starting and ended labels, and any other status
                // keeps the layout's own text.
                switch (item.eStatus) {
                    case 2:
                        fair_status.setText(getResources().getString(R.string.action_status_registrate));
                        fair_status.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 3:
                        fair_status.setText(getResources().getString(R.string.action_status_registrate));
                        fair_status.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 4:
                        fair_status.setTextColor(getResources().getColor(R.color.attached_word_color));
                        fair_status.setText(getResources().getString(R.string.action_status_starting));
                        break;

                    case 5:
                        fair_status.setTextColor(getResources().getColor(R.color.attached_word_color));
                        fair_status.setText(getResources().getString(R.string.action_status_end));
                        break;

                }

                // Each listener captures its own final item, so a tap opens the fair of that row.
                touchHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFairDetail(item);
                    }
                });

                guessListLayout.addView(itemView);
            }
        } else {
            requestNextStep();
        }
    }

    /**
     * Same flow as showActions; handleResponse calls it only from the step-2 branch that requested
     * the company URL.
     */
    private void showCompanies(ChangeCompanyResponse response) {
        if (response != null && response.data.size() != 0) {
            final ArrayList<CompanyInfo> companyList = response.data;
            int size = companyList.size();
            if (size > 0) {
                //数据加载成功才移除emptyview
                guessListLayout.removeAllViews();
                emptySteps = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                final CompanyInfo item = companyList.get(i);

                View itemView = inflater.inflate(R.layout.technology_company_item_layout, null, false);
                View touchHelper = itemView.findViewById(R.id.ll_item);

                ImageView company_img = (ImageView) itemView.findViewById(R.id.iv_company_img);
                TextView company_name = (TextView) itemView.findViewById(R.id.tv_company_name);
                TextView company_introduce = (TextView) itemView.findViewById(R.id.tv_company_intro);
                TextView company_hot_introduce = (TextView) itemView.findViewById(R.id.tv_hot_product);
                // A null item still adds a row, left empty and without a click handler.
                if (null != item) {
                    ImageLoader.getInstance().loadImage(item.facePhoto, company_img);
                    company_name.setText(item.companyName);
                    company_introduce.setText(item.summary);
                    company_hot_introduce.setText(item.product);
                    touchHelper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCompanyDetail(item);
                        }
                    });
                }
                guessListLayout.addView(itemView);
            }
        } else {
            requestNextStep();
        }
    }

    /**
     * Same flow as showActions for demands, with a type icon before each title.
     */
    private void showDemands(ChangeDemandResponse response) {
        if (response != null && response.data.size() != 0) {
            final ArrayList<DemandInfo> demandList = response.data;
            int size = demandList.size();
            if (size > 0) {
                //数据加载成功才移除emptyview
                guessListLayout.removeAllViews();
                emptySteps = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                final DemandInfo item = demandList.get(i);
                View itemView = inflater.inflate(R.layout.demands_list_item, null, false);
                View touchHelper = itemView.findViewById(R.id.touch_helper_item);
                TextView title = (TextView) itemView.findViewById(R.id.tv_demands_list_title);
                TextView adress = (TextView) itemView.findViewById(R.id.tv_demands_list_adress);
                TextView price = (TextView) itemView.findViewById(R.id.tv_demands_list_price);

                adress.setText(item.province + " " + item.city);
                title.setText(item.title);
                price.setText(item.price);

                Drawable drawable = null;
                // demandType 1 to 4 picks the leading icon; any other type leaves the title
                // without an icon or padding.
                switch (item.demandType) {
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.ic_problem_require);
                        break;
                    case 2:
                        drawable = getResources().getDrawable(R.drawable.ic_investment_require);
                        break;
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.ic_consultation_require);
                        break;
                    case 4:
                        drawable = getResources().getDrawable(R.drawable.ic_patent_require);
                        break;
                }

                if (null != drawable) {
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its minimum width and height first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                    title.setCompoundDrawablePadding(10);
                }

                touchHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDemandDetail(item);
                    }
                });
                guessListLayout.addView(itemView);
            }
        } else {
            requestNextStep();
        }
    }

    /**
     * Same flow as showActions for policies; every row gets the same leading icon.
     */
    private void showPolicies(ChangePolicyResponse response) {
        if (response != null && response.data.size() != 0) {
            final ArrayList<PolicyInforChange> policyList = response.data;
            int size = policyList.size();
            if (size > 0) {
                //数据加载成功才移除emptyview
                guessListLayout.removeAllViews();
                emptySteps = 0;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                final PolicyInforChange item = policyList.get(i);
                View itemView = inflater.inflate(R.layout.policy_list_item, null, false);
                View touchHelper = itemView.findViewById(R.id.touch_helper_item);
                TextView title = (TextView) itemView.findViewById(R.id.tv_policy_list_title);
                TextView agency_name = (TextView) itemView.findViewById(R.id.tv_policy_list_agency_name);

                title.setText(item.title);
                agency_name.setText(item.source);

                Drawable drawable = getResources().getDrawable(R.drawable.ic_policy_icon);

                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                title.setCompoundDrawables(drawable, null, null, null);
                title.setCompoundDrawablePadding(10);

                touchHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPolicyDetail(item);
                    }
                });
                guessListLayout.addView(itemView);
            }
        } else {
            requestNextStep();
        }
    }

    /**
     * Same flow as showActions for service providers, reached only at step 4.
     */
    private void showProviders(ChangeProviderResponse response) {
        if (response != null && response.data.size() != 0) {
            final ArrayList<ProviderInfo> providerList = response.data;
            int size = providerList.size();
            if (size > 0) {
                //数据加载成功才移除emptyview
                guessListLayout.removeAllViews();
                emptySteps = 0;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                final ProviderInfo item = providerList.get(i);
                View itemView = inflater.inflate(R.layout.technology_services_item_layout, null, false);
                View touchHelper = itemView.findViewById(R.id.ll_item);
                ImageView company_img = (ImageView) itemView.findViewById(R.id.iv_tec_service_img);
                TextView company_name = (TextView) itemView.findViewById(R.id.tv_tec_company_name);
                TextView serviceRecom = (TextView) itemView.findViewById(R.id.tv_tec_service_type);
                if (null != item) {
                    ImageLoader.getInstance().loadImage(item.facePhoto, company_img);
                    company_name.setText(item.companyName);
                    serviceRecom.setText(item.serviceRecom);
                    touchHelper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProviderDetail(item);
                        }
                    });
                }
                guessListLayout.addView(itemView);

            }
        } else {
            requestNextStep();
        }
    }

    /**
     * The detail activity is loaded by class name; if the class is not found, the stack trace is
     * printed and no screen opens.
     */
    private void openCompanyDetail(CompanyInfo item) {
        try {
            Intent intent = new Intent();
            Class<?> actClass = Class.forName("com.fentavik.activity.TecCompanyActivity");
            intent.setClass(getActivity(), actClass);
            // Both the numeric id and the whole item are passed as extras.
            intent.putExtra("com.fentavik.int", item.id);
            intent.putExtra("com.fentavik.object", item);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id goes as a string and the type as the int 1, under the same keys openPolicyDetail uses
     * for its own screen.
     */
    private void openDemandDetail(DemandInfo item) {
        if (item != null) {
            Intent detail = new Intent(getContext(), ResultsAndDemandsDetailActivity.class);
            detail.putExtra("id", item.id + "");
            detail.putExtra("type", 1);
            detail.putExtra("com.fentavik.content", item);
            startActivity(detail);
        }
    }

    /**
     * Passes the fair id as a string, together with the title and the status the row displayed.
     */
    private void openFairDetail(FairAbsInfoNew fain) {
        if (null != fain) {
            Intent intent = new Intent();
            intent.setClass(getContext(), FairDetailActivity.class);
            intent.putExtra("com.fentavik.fairId", fain.eId + "");
            intent.putExtra("com.fentavik.title", fain.eName);
            intent.putExtra("com.fentavik.status", fain.eStatus);
            startActivity(intent);
        }
    }

    /**
     * Copies the list item into a PolicyInfor, the object the detail screen receives, and marks
     * the type as the string policy.
     */
    private void openPolicyDetail(PolicyInforChange item) {

        if (item != null) {
            PolicyInfor policyInfor = new PolicyInfor();
            policyInfor.id = item.id;
            policyInfor.pics = item.pics;
            policyInfor.source = item.source;
            policyInfor.time = item.time;
            policyInfor.title = item.title;
            // The literals differ, so the channel and yun fields stay unset.
            if ("nxjssc".equals("keyi")) {
                policyInfor.channelUserId = UserSession.getChannelUserId();
                policyInfor.channelId = UserSession.getChannelId();
                policyInfor.yunId = UserSession.getYunId();
            }
            Intent detail = new Intent();
            detail.putExtra("id", item.id);
            detail.putExtra("type", "policy");
            detail.putExtra("com.fentavik.content", policyInfor);
            detail.setClass(getContext(), InformationDetailActivity.class);
            startActivity(detail);
        }
    }

    /**
     * Like openCompanyDetail, but any exception is caught and printed, and it passes the service
     * summary instead of the whole item.
     */
    private void openProviderDetail(ProviderInfo item) {
        try {
            Intent intent = new Intent();
            Class<?> actClass = Class.forName("com.fentavik.activity.TecServiceCompanyActivity");
            intent.setClass(getActivity(), actClass);
            intent.putExtra("com.fentavik.int", item.id);
            intent.putExtra("serviceRecom", item.serviceRecom);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEmptyView() {

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_empty, null, false);

        RelativeLayout noDataLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_no_data);
        emptyButton = (ImageButton) emptyView.findViewById(R.id.imageButton1);

        // The top margin is a sixth of the screen height; a 1920-pixel screen gives 320 pixels
        // above the no-data block.
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        int margin = screenHeight / 6;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noDataLayout.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        noDataLayout.setLayoutParams(params);
        emptyText = (TextView) emptyView.findViewById(R.id.no_data);
        // Hidden until showEmptyMessage, but attached now so it holds the list's place from the
        // start.
        emptyView.setVisibility(View.GONE);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the task listener enables it again, so one tap
                // starts only one request.
                emptyButton.setClickable(false);
                requestData();
            }
        });
        ViewGroup.LayoutParams fullParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-size params make the empty view fill the list area below the grid.
        guessListLayout.addView(emptyView, fullParams);
    }


    /**
     * Starts a collection list screen with no extras.
     */
    private void openActivity(Class<? extends BaseActivity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * Used for screens referenced only by name; a missing class prints the trace and nothing
     * opens.
     */
    private void openActivityByName(String className) {
        try {
            Intent intent = new Intent();
            Class<?> actClass = Class.forName(className);
            intent.setClass(getActivity(), actClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        // The step advances first, so every trigger (pull, header tap, retry, broadcast, empty
        // skip) asks for a different category than the previous request did.
        advanceChangeStep();
        // No parameters are added; the empty map is still set on the request.
        final HashMap<String, String> params = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();

        // Each step sets both URL and response class; handleResponse must cast with the same
        // step-to-class mapping.
        switch (changeStep) {
            case 1:
                request.setUrl(ApiConfig.getInstance().changeActionUrl);
                request.setResponseClass(ChangeActionResponse.class);
                break;
            case 2:
                if (!"nxjssc".equals("ketao")) {
                    request.setUrl(ApiConfig.getInstance().changePolicyUrl);
                    request.setResponseClass(ChangePolicyResponse.class);
                } else {
                    request.setUrl(ApiConfig.getInstance().changeCompanyUrl);
                    request.setResponseClass(ChangeCompanyResponse.class);
                }
                break;
            case 3:
                request.setUrl(ApiConfig.getInstance().changeDemandUrl);
                request.setResponseClass(ChangeDemandResponse.class);
                break;
            case 4:
                request.setUrl(ApiConfig.getInstance().changeProviderUrl);
                request.setResponseClass(ChangeProviderResponse.class);
                break;
        }

        request.setParams(params);
        // Captured so the listener can tell whether changeStep moved on while this request was
        // running.
        final int step = changeStep;
        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int taskId, KyException error, Bundle ex) {
                // Loading and refresh indicators stop on every outcome, including a response that
                // is then dropped.
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // A task id of 1 is treated as a response to show; any other id goes to
                // handleError, and the error message goes into the empty view.
                if (taskId == 1) {
                    // The response is cast according to changeStep at completion time, so one
                    // that a later request has overtaken is dropped.
                    if (step == changeStep) {
                        handleResponse(request.getResponse());
                    }
                } else {
                    handleError(taskId, error);
                    showEmptyMessage(error.getMessage());
                }
                // Re-enables the retry button that its own click handler disabled.
                emptyButton.setClickable(true);
            }
        });
        trackThread(taskThread);
        startThread(taskThread);
    }


    /**
     * Casts by changeStep, which the listener has just checked equals the step this request was
     * built for, so the cast matches the class set in requestData.
     */
    private void handleResponse(BaseResponse response) {
        switch (changeStep) {
            // advanceChangeStep always leaves changeStep at 1 or more, so requests never arrive
            // here with step 0.
            case 0:

                break;
            case 1:
                showActions((ChangeActionResponse) response);
                break;
            case 2:
                if (!"nxjssc".equals("ketao")) {
                    showPolicies((ChangePolicyResponse) response);
                } else {
                    showCompanies((ChangeCompanyResponse) response);
                }
                break;
            case 3:

                showDemands((ChangeDemandResponse) response);
                break;
            case 4:
                showProviders((ChangeProviderResponse) response);
                break;
        }
    }

    private void requestNextStep() {
        // Counts consecutive empty categories against the number in the cycle: with three, empty
        // actions, policies and demands give 1, 2 and 3, and the third shows the no-data tip and
        // resets the count.
        if (++emptySteps < ("nxjssc".equals("ketao") ? 4 : 3)) {
            requestData();
        } else {
            emptySteps = 0;
            showEmptyMessage(getString(R.string.no_data_tip));
        }
    }

    private void advanceChangeStep() {
        // With these literals the cycle is 1, 2, 3, then back to 1; the other branch goes 3 to 4
        // before wrapping. Starting from 0, the first request is step 1.
        if (changeStep >= 3) {
            if ("nxjssc".equals("ketao")) {
                if (changeStep == 3) {
                    changeStep++;
                } else {
                    changeStep = 1;
                }
            } else {
                changeStep = 1;
            }
        } else {
            changeStep = changeStep + 1;
        }
    }

    private void loadLocalCollects() {

        // Each call starts its own thread; overlapping calls each post a message, and whichever is
        // handled last sets the counts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CollectRecord> crList;
                CollectDao dao = new CollectDao(getContext());
                // The literals differ, so records are filtered by user id only.
                if ("nxjssc".equals("ketao")) {
                    crList = dao.query(null, "channelId=? and userId=?", new String[]{UserSession.getPlatformChannelId(), UserSession.getUserId()}, null, null, null, null);
                } else {
                    crList = dao.query(null, "userId=?", new String[]{UserSession.getUserId()}, null, null, null, null);
                }
                // A null or empty result both become message 1, which clears every count.
                if (crList != null && crList.size() > 0) {

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = crList;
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
     * Built with the fragment and bound to that thread's looper, so counting and the adapter
     * update run there, not on the query thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    List<CollectRecord> crList = (List<CollectRecord>) msg.obj;
                    // A fresh map each time, so a category whose records are all gone drops out
                    // instead of keeping its old count.
                    typeCounts = new HashMap<>();
                    for (CollectRecord record : crList) {
                        int typeIndex = -1;
                        // Always false with these literals, so the record type is used directly as
                        // the grid index; a type with no name in typeNames is not counted.
                        if ("nxjssc".equals("ketao")) {
                            switch (record.type) {
                                case 0:
                                    typeIndex = 0;
                                    break;
                                case 1:
                                    typeIndex = 3;
                                    break;
                                case 2:
                                    typeIndex = 2;
                                    break;
                                case 3:
                                    typeIndex = 6;
                                    break;
                                case 4:
                                    typeIndex = 7;
                                    break;
                                case 6:
                                    typeIndex = 1;
                                    break;
                                case 7:
                                    typeIndex = 4;
                                    break;
                                case 8:
                                    typeIndex = 5;
                                    break;
                                case 9:
                                    typeIndex = 8;
                                    break;
                                case 10:
                                    typeIndex = 9;
                                    break;

                            }
                        } else {
                            typeIndex = record.type;
                        }
                        // Negative types and types at or past the label count have no label and
                        // are skipped.
                        if (typeIndex < 0 || typeIndex >= typeNames.length) {
                            continue;
                        }
                        // Counts are keyed by label text; records of types 0, 0 and 3 give 2 for
                        // the first label and 1 for the fourth.
                        if (typeCounts == null || typeCounts.get(typeNames[typeIndex]) == null) {
                            typeCounts.put(typeNames[typeIndex], 1);
                        } else {
                            typeCounts.put(typeNames[typeIndex], typeCounts.get(typeNames[typeIndex]) + 1);
                        }
                        LogUtil.log("handleMessage", "channelId==" + record.channelId + "type===" + record.type + " count===" + typeCounts.get(typeNames[typeIndex]) + "name:" + typeNames[typeIndex]);
                    }

                    refreshTypeCounts();
                    break;
                case 1:
                    typeCounts = new HashMap<>();
                    refreshTypeCounts();
                    break;
            }
            // Returning false lets Handler.handleMessage run too; this Handler is created without
            // a subclass, so that step does nothing.
            return false;
        }
    });

    /**
     * Passes the current map to the adapter, which shows the counts beside the labels.
     */
    private void refreshTypeCounts() {
        typeAdapter.setTypeCounts(typeCounts);
    }

    /**
     * Fast taps are ignored, and a signed-out user goes to login first; after a successful login
     * the counts are reloaded.
     */
    public void onTypeClick(int index) {
        if (!ClickUtil.isFastClick()) {
            if (!UserSession.isLoggedIn()) {
                openLogin();
            } else {
                // Always false with these literals, so the six-entry mapping below is the one in
                // use; it must match the order of collect_home_type_name_array.
                if ("nxjssc".equals("ketao")) {
                    switch (index) {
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
                            openActivity(CollectExpertsListActivity.class);
                            break;
                        case 4:
                            openActivityByName("com.fentavik.activity.collect.CollectProviderListActivity");
                            break;
                        case 5:
                            openActivityByName("com.fentavik.activity.collect.CollectCompanyListActivity");
                            break;
                        case 6:
                            openActivity(CollectDemandsListActivity.class);
                            break;
                        case 7:
                            openActivity(CollectActionsListActivity.class);
                            break;
                        case 8:
                            openActivityByName("com.fentavik.activity.collect.CollectOfflineListActivity");
                            break;
                        case 9:
                            openActivityByName("com.fentavik.activity.collect.CollectLiveListActivity");
                            break;
                    }
                } else {
                    // Index order here is results, experts, colleges, demands, actions, policies;
                    // any other index opens nothing.
                    switch (index) {
                        case 0:
                            openActivity(CollectResultsListActivity.class);
                            break;
                        case 1:
                            openActivity(CollectExpertsListActivity.class);
                            break;
                        case 2:
                            openActivity(CollectCollegesListActivity.class);
                            break;
                        case 3:
                            openActivity(CollectDemandsListActivity.class);
                            break;
                        case 4:
                            openActivity(CollectActionsListActivity.class);
                            break;
                        case 5:
                            openActivity(CollectPolicysListActivity.class);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Request code 1 is the one onActivityResult checks before reloading counts.
     */
    private void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * With these literals the home array is returned unchanged; the other branch drops the last
     * two names unless the platform channel is ketao, so ten names would become eight.
     */
    private String[] loadTypeNames() {
        String[] names = getResources().getStringArray(R.array.collect_home_type_name_array);
        if ("nxjssc".equals("ketao")) {
            if (!"ketao".equals(UserSession.getPlatformChannelId())) {
                List<String> cList = new ArrayList<>();
                for (int i = 0; i < names.length - 2; i++) {
                    cList.add(names[i]);
                }
                names = cList.toArray(new String[1]);
            } else {
                names = getResources().getStringArray(R.array.collect_type_name_array);
            }
        }
        return names;
    }


}
