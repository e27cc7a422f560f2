/*
 * Lists offline activities in a refreshable recycler view and lets the user narrow the list with
 * three filter headers: region, activity type and state. Clicking a header gives it the theme
 * colour and an up arrow, then opens a popup that is built on first use and reused afterwards.
 * Picking an entry stores the choice in a field, pushes it into OfflineListAdapter and calls
 * recyclerView.refresh() to reload; dismissing the popup restores the normal colour and down
 * arrow. Tapping a list item opens OfflineActionActivity with the session user id appended, and
 * the publish button first checks that the user is logged in and has a bound mobile number.
 */
package com.fentavik.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.adapter.OfflineListAdapter;
import com.fentavik.activity.OfflineActionActivity;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.dialog.ListPopup;
import com.fentavik.dialog.RegionPopup;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 线下活动界面
 */
public class OfflineFragment extends LazyBaseFragment implements View.OnClickListener
{
    /**
     * Header labels that open the filter popups, plus the publish button; initView binds all four
     * and sets this fragment as their click listener.
     */
    private TextView regionText, actTypeText, stateText, publishText;
    private MyRefreshRecyclerView recyclerView;
    /**
     * Created in initView; loadData and every popup listener dereference it, so they need initView
     * to have run first.
     */
    private OfflineListAdapter listAdapter;

    /**
     * Built lazily on the first click and kept for reuse, so each popup's listeners are attached
     * only once.
     */
    private RegionPopup regionPopup;
    private ListPopup actTypePopup, statePopup;

    /**
     * Last chosen positions in actTypeItems and stateItems; both start at 0, the entry whose
     * choice shows the plain header label.
     */
    private int actTypeIndex, stateIndex;
    private String[] actTypeItems, stateItems;

    /**
     * Current region filter; null until the user picks one, and passed back into the popup on
     * every open so it can mark the choice.
     */
    private String regionId;
    private String regionName;

    /**
     * Creates the region popup on the first call only, then syncs it with the stored region and
     * shows it at bottom-left gravity relative to regionText.
     */
    private void showRegionPopup()
    {
        if (regionPopup == null) {
            regionPopup = new RegionPopup(getActivity());
            regionPopup.setOnRegionSelectListener(new RegionPopup.RegionSelectListener()
            {
                @Override
                public void onRegionSelected(int areaIndex, int subIndex, String subCode, String subName)
                {
                    // A selection with an empty code or name changes nothing.
                    if(TextUtils.isEmpty(subCode)||TextUtils.isEmpty(subName)){
                        return;
                    }
                    // Store the pick before updating the header and the adapter, so the next time
                    // the reused popup opens it marks this region.
                    regionId=subCode;
                    regionName=subName;

                    regionText.setText(regionName);
                    // Puts back the closed-state colour and down arrow that onClick replaced when
                    // the popup opened.
                    regionText.setTextColor(getResources().getColor(R.color.attached_word_color));
                    setArrowDrawable(regionText, R.drawable.arrow_down);
                    // The adapter only records the new filter; the refresh call is what reloads
                    // the list with it.
                    listAdapter.setRegion(regionId,regionName);
                    recyclerView.refresh();
                }
            });
            regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    regionText.setTextColor(getResources().getColor(R.color.attached_word_color));
                    setArrowDrawable(regionText, R.drawable.arrow_down);
                }
            });
        }

        // Re-sync on every open, because the same popup instance is kept between clicks.
        regionPopup.setSelectedRegion(regionId,regionName);
        regionPopup.showAtLocation(regionText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
     * minimum size first; only the right-hand slot gets the arrow, and the other three are
     * cleared.
     */
    private void setArrowDrawable(TextView textView, int drawId)
    {
        Drawable myDrawable = getResources().getDrawable(drawId);
        myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null,myDrawable,null);
    }

    /**
     * Builds the target address by appending "?userId=" and the session user id to the url from
     * the adapter, so "u" becomes "u?userId=42" for user 42, and passes it as the
     * "com.fentavik.string" extra.
     */
    private void openOfflineAction(String url){
        Intent intent=new Intent();
        intent.setClass(getActivity(),OfflineActionActivity.class);
        intent.putExtra("com.fentavik.string", url+"?userId="+UserSession.getUserId());
        startActivity(intent);
    }

    /**
     * Same lazy build-once pattern as the region popup, using a ListPopup filled from actTypeItems
     * and shown as a drop-down under actTypeText.
     */
    private void showActTypePopup()
    {
        if (actTypePopup == null) {
            actTypePopup = new ListPopup(getActivity(), 160, actTypeItems);
            actTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
                {
                    // Index 0 brings back the default classification label rather than the item
                    // text; any other index shows the chosen item.
                    if (index == 0) {
                        actTypeText.setText(getResources().getString(R.string.activity_classification));
                    } else {
                        actTypeText.setText(actTypeItems[index]);
                    }

                    actTypeIndex = index;

                    actTypePopup.dismiss();
                    // The list position itself is sent as the type value, so choosing the third
                    // entry sends "2"; the order of R.array.act_type decides what is sent.
                    listAdapter.setActType(String.valueOf(actTypeIndex));
                    recyclerView.refresh();
                }
            });
            actTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    actTypeText.setTextColor(getActivity().getResources().getColor(R.color.attached_word_color));
                    setArrowDrawable(actTypeText, R.drawable.arrow_down);
                }
            });
        }

        // Highlight the stored choice, since the popup instance is reused between clicks.
        actTypePopup.setSelectedIndex(actTypeIndex);

        int[] location = new int[2];
        actTypeText.getLocationOnScreen(location);
        actTypePopup.showAsDropDown(actTypeText, 0, 0);
        actTypePopup.setFocusable(true);
    }

    private void showStatePopup()
    {
        if (statePopup == null) {
            statePopup = new ListPopup(getActivity(), 160, stateItems);
            statePopup.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
                {
                    if (index == 0) {
                        stateText.setText(getResources().getString(R.string.state));
                    } else {
                        stateText.setText(stateItems[index]);
                    }

                    stateIndex = index;

                    statePopup.dismiss();

                    // State positions map to non-sequential codes: 0 gives "0", 1 gives "-1", 2
                    // gives "1" and 3 gives "2"; an index above 3 leaves the adapter's state
                    // unchanged but the list is still refreshed.
                    if (stateIndex == 0) {
                        listAdapter.setState("0");
                    } else if (stateIndex == 1) {
                        listAdapter.setState("-1");
                    } else if (stateIndex == 2) {
                        listAdapter.setState("1");
                    } else if (stateIndex == 3) {
                        listAdapter.setState("2");
                    }

                    recyclerView.refresh();
                }
            });
            statePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.attached_word_color));
                    setArrowDrawable(stateText, R.drawable.arrow_down);
                }
            });
        }

        statePopup.setSelectedIndex(stateIndex);

        int[] location = new int[2];
        stateText.getLocationOnScreen(location);
        statePopup.showAsDropDown(stateText, 0, 0);
        statePopup.setFocusable(true);
    }

    private void openLoginActivity()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void openBindMobileActivity()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BindMobileActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    /**
     * The view is inflated without a parent and stored in the inherited rootView, which initView
     * reads to find every child view.
     */
    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.offline_fragment_layout, null, false);
    }

    /**
     * Only starts the refresh; the adapter attached in initView supplies the rows using the
     * current filters.
     */
    @Override
    protected void loadData()
    {
        recyclerView.setRefresh(true);
    }

    @Override
    protected void initView()
    {
        // Loaded first because the popup builders and their item listeners index into these
        // arrays.
        actTypeItems = getResources().getStringArray(R.array.act_type);
        stateItems = getResources().getStringArray(R.array.state_type);

        regionText = (TextView) rootView.findViewById(R.id.tv_region);
        regionText.setOnClickListener(this);

        actTypeText = (TextView) rootView.findViewById(R.id.tv_act_type);
        actTypeText.setOnClickListener(this);

        stateText = (TextView) rootView.findViewById(R.id.tv_state);
        stateText.setOnClickListener(this);

        publishText = (TextView) rootView.findViewById(R.id.tv_publish_action);
        publishText.setOnClickListener(this);

        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Item taps reach openOfflineAction through this listener, which receives the activity's
        // url.
        listAdapter = new OfflineListAdapter(getActivity());
        listAdapter.initRecyclerView(recyclerView);
        listAdapter.setOnActionClickListener(new OfflineListAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(String url) {
                openOfflineAction(url);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each filter header switches to the theme colour and an up arrow before its popup opens; the
     * popup's dismiss listener switches both back.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.tv_region:
                regionText.setTextColor(getResources().getColor(R.color.theme_color));
                setArrowDrawable(regionText, R.drawable.arrow_up);
                showRegionPopup();
                break;
            case R.id.tv_act_type:
                actTypeText.setTextColor(getResources().getColor(R.color.theme_color));
                setArrowDrawable(actTypeText, R.drawable.arrow_up);
                showActTypePopup();
                break;
            case R.id.tv_state:
                stateText.setTextColor(getResources().getColor(R.color.theme_color));
                setArrowDrawable(stateText, R.drawable.arrow_up);
                showStatePopup();
                break;
            case R.id.tv_publish_action:
                // Publishing requires a logged-in user and then a bound mobile number; each
                // missing condition opens its own screen and returns, and only when both hold is
                // the publish page opened with the user id.
                if(!UserSession.isLoggedIn()){
                    openLoginActivity();
                    return;
                }

                if(TextUtils.isEmpty(UserSession.getMobile())){
                    openBindMobileActivity();
                    return;
                }

                OfflineActionActivity.start(getActivity(),ApiConfig.BASE_URL + "/page/publishActHome?userId="+UserSession.getUserId());
                break;
            default:
                break;
        }
    }
}
