/*
 * Hosts eight list pages in a pager that only tab taps and the page methods drive, with a row of
 * tab labels above and a filter bar whose groups change per page. Every switch in the class uses
 * one page index, the position each fragment is added in initViews, and mTabViews uses the same
 * order. A tab tap changes the page, moves the tab highlight, shows the page's filter groups and
 * restores the shared filter labels from that page's stored indices. A filter label opens a popup
 * built on first use. The popup preselects the current page's index, and a pick relabels the
 * filter and passes the position to the page's fragment. loadData fetches talent types and builds
 * a clickable row of them.
 */
package com.fentavik.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.dialog.FilterPopupWindow;
import com.fentavik.dict.ExpertTypeDict;
import com.fentavik.dict.IndustryDict;
import com.fentavik.dict.PatentTypeDict;
import com.fentavik.dict.ProductStatusDict;
import com.fentavik.dict.TecServiceDict;
import com.fentavik.protocol.data.GetTalentTypeResponse;
import com.fentavik.protocol.data.mode.TalentTypeInfo;
import com.fentavik.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener so that one onClick, switching on view id, handles all eight tab
 * labels and all six filter labels.
 */
public class ResFragment extends LazyBaseFragment implements View.OnClickListener {

    /**
     * Its current item is the page index that every dispatch and getter switch reads, so the
     * fragments must stay in the order initViews adds them.
     */
    private NoScrollViewPager mViewPager;
    private AchievementListFragment mAchievementFragment;
    private ResPatentTranFragment mPatentTranFragment;//成果转让
    private ResCollegeFragment mCollegeFragment;
    private ResTalentFragment mTalentFragment;
    private ResExpertFragment mExpertFragment;
    /**
     * Two instances of one class: the first is page 5, and the second is page 6 and gets demand
     * type 1 before it is added.
     */
    private ResDemandFragment mDemandFragment,mMilitaryDemandFragment;
    private ResTecServiceFragment mTecServiceFragment;//科技服务
    /**
     * Slot i is the tab label for page i. highlightTab walks all eight slots, so each one must be
     * filled before its first call, which initViews does.
     */
    private TextView[] mTabViews = new TextView[8];
    private TextView mIndustryTypeView;
    private TextView mPatentTypeView;
    private TextView mPatentTranTypeView;
    private TextView mExpertTypeView;
    private TextView mMaturityView;
    private TextView mTecServiceTypeView;
    private HorizontalScrollView mHScrollView;

    /**
     * updateFilterVisibility sets its gravity: centered on page 0, left on every other page.
     */
    private LinearLayout mIndustryLayout;
    private LinearLayout mExpertLayout;

    private LinearLayout mTalentLayout;
    /**
     * Null until fillTalentTypes runs. It then holds one title view per talent type from the
     * response, in response order, and highlightTalentType recolors them.
     */
    private TextView mTalentTypes[];

    /**
     * Each popup is built on first open and reused afterwards. Only the industry popup nulls its
     * own field on dismiss, so it is rebuilt on every open with the label list for the page
     * showing at that moment.
     */
    private FilterPopupWindow mIndustryPopup = null;
    private FilterPopupWindow mPatentPopup = null;
    private FilterPopupWindow mPatentTranPopup = null;
    private FilterPopupWindow mExpertPopup = null;
    private FilterPopupWindow mMaturityPopup = null;
    private FilterPopupWindow mTecServiceTypePopup = null;

    /**
     * Every filter popup is shown as a dropdown anchored to this view, whichever label opened it.
     */
    private View lineView;

    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited rootView that every findViewById here goes through. With a null
        // parent, the layout's root params are not resolved against the container.
        rootView = inflater.inflate(R.layout.res_fragment_layout, null, false);
    }

    @Override
    protected void initViews() {
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_res_no_scrollview);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // Creation order matches the add order below: 0 achievement, 1 patent transfer, 2 college,
        // 3 talent, 4 expert, 5 demand, 6 military demand, 7 tec service.
        mAchievementFragment = new AchievementListFragment();
        mPatentTranFragment=new ResPatentTranFragment();
        mCollegeFragment=new ResCollegeFragment();
        mTalentFragment = new ResTalentFragment();
        mExpertFragment = new ResExpertFragment();
        mDemandFragment = new ResDemandFragment();
        mMilitaryDemandFragment = new ResDemandFragment();
        // Demand type 1 is set before the fragment goes into the pager, so page 6 differs from
        // page 5 from its first load.
        mMilitaryDemandFragment.setDemandType(1);
        mTecServiceFragment = new ResTecServiceFragment();

        // The list position becomes the page index, which the switches in dispatch*, get* and
        // onClick depend on. Reordering these calls means updating each of those switches.
        fragments.add(mAchievementFragment);
        fragments.add(mPatentTranFragment);
        fragments.add(mCollegeFragment);
        fragments.add(mTalentFragment);
        fragments.add(mExpertFragment);
        fragments.add(mDemandFragment);
        fragments.add(mMilitaryDemandFragment);
        fragments.add(mTecServiceFragment);

        // The child fragment manager passed here owns the page fragments created above.
        CollegeDetailPagerAdapter pagerAdapter = new CollegeDetailPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 8 keeps every page alive once created. The fragment fields therefore stay the
        // instances that filters are pushed into and that refresh reaches.
        mViewPager.setOffscreenPageLimit(8);
        // Page changes in this class all go through setCurrentItem, paired with highlightTab and
        // updateFilterVisibility, so the tab highlight and filter bar stay in step with the pager.
        mViewPager.setNoScroll(true);

        TextView tvAchievements = (TextView) rootView.findViewById(R.id.tv_achievements);
        TextView tvTransaction = (TextView) rootView.findViewById(R.id.tv_transaction);
        TextView tvCollege = (TextView) rootView.findViewById(R.id.tv_college);
        TextView tvTalent = (TextView) rootView.findViewById(R.id.tv_talent);
        TextView tvExpert = (TextView) rootView.findViewById(R.id.tv_expert);
        TextView tvDemand = (TextView) rootView.findViewById(R.id.tv_requirement);
        TextView tvDemandMilitaryCivilian = (TextView) rootView.findViewById(R.id.tv_military_civilian);
        TextView tvService = (TextView) rootView.findViewById(R.id.tv_service);

        tvAchievements.setOnClickListener(this);
        tvTransaction.setOnClickListener(this);
        tvCollege.setOnClickListener(this);
        tvTalent.setOnClickListener(this);
        tvExpert.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        tvDemandMilitaryCivilian.setOnClickListener(this);
        tvService.setOnClickListener(this);

        // Slot order must match the fragment order above, because highlightTab(i) decorates
        // mTabViews[i] when page i is shown.
        mTabViews[0] = tvAchievements;
        mTabViews[1] = tvTransaction;
        mTabViews[2] = tvCollege;
        mTabViews[3] = tvTalent;
        mTabViews[4] = tvExpert;
        mTabViews[5] = tvDemand;
        mTabViews[6] = tvDemandMilitaryCivilian;
        mTabViews[7] = tvService;

        mIndustryLayout = (LinearLayout) rootView.findViewById(R.id.ll_industry_type);
        mIndustryTypeView = (TextView) rootView.findViewById(R.id.tv_industry_type);
        mPatentTypeView = (TextView) rootView.findViewById(R.id.tv_patent_type);
        mPatentTranTypeView = (TextView) rootView.findViewById(R.id.tv_patent_tran_type);
        mExpertTypeView = (TextView) rootView.findViewById(R.id.tv_expert_type);
        mMaturityView = (TextView) rootView.findViewById(R.id.tv_maturity);
        mTecServiceTypeView = (TextView) rootView.findViewById(R.id.tv_tec_service_type);

        // Anchor for all six popups, so each one drops down from the same place below the filter
        // bar.
        lineView = rootView.findViewById(R.id.line);

        mHScrollView = (HorizontalScrollView) rootView
                .findViewById(R.id.hv_scrollview);

        // All six filter labels share onClick. It turns the tapped label to the theme color with
        // an up arrow, then opens that label's popup.
        mIndustryTypeView.setOnClickListener(this);
        mPatentTypeView.setOnClickListener(this);
        mPatentTranTypeView.setOnClickListener(this);
        mExpertTypeView.setOnClickListener(this);
        mMaturityView.setOnClickListener(this);
        mTecServiceTypeView.setOnClickListener(this);

        mIndustryLayout=(LinearLayout) rootView.findViewById(R.id.ll_industry_type);
        mExpertLayout = (LinearLayout)rootView.findViewById(R.id.ll_expert_type);
        mTalentLayout = (LinearLayout)rootView.findViewById(R.id.ll_talent_type_item);

        // Starts on page 0 with its tab highlighted and its filter groups shown, so the bar
        // matches the pager before any tap.
        mViewPager.setCurrentItem(0);
        highlightTab(0);
        updateFilterVisibility(0);
    }

    @Override
    protected void loadData() {
        // 请求网络数据
        loadTalentTypes();
    }

    private void loadTalentTypes() {
        // The request carries an empty parameter map. The response is later read back from this
        // same request object, which is why request is final and captured by the listener.
        HashMap<String, String> reqMap = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        ApiConfig.getInstance();
        request.setUrl(ApiConfig.getInstance().talentTypeUrl);
        request.setResponseClass(GetTalentTypeResponse.class);
        request.setParams(reqMap);

        // TaskUtil builds the task around the request and reports through onComplete. The returned
        // thread is handed to trackThread rather than started here.
        Thread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int resultCode, KyException error, Bundle extras) {
                // Only result code 1 reads the response. Any other code, with its exception, goes
                // to handleError.
                if (resultCode == 1) {
                    GetTalentTypeResponse response = (GetTalentTypeResponse) request.getResponse();
                    // A null response, null data or an empty list hides the whole talent type row
                    // instead of leaving an empty strip.
                    if (response != null && response.data != null && response.data.size() > 0) {
                        fillTalentTypes(response.data);
                    } else {
                        rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                    }
                } else {
                    handleError(resultCode, error);
                }
            }
        });
        trackThread(task);
    }

    /**
     * Rebuilds the talent row from scratch, and removeAllViews keeps a repeated load from
     * duplicating entries. Entry 0 starts in red as the selected one and the rest use
     * attached_word_color; with three types, one red and two others. The array is sized to the
     * list, so highlightTalentType covers exactly these entries.
     */
    private void fillTalentTypes(final ArrayList<TalentTypeInfo> typeList) {
        mTalentLayout.removeAllViews();
        mTalentTypes = new TextView[typeList.size()];

        for (int i = 0; i < typeList.size(); i++) {
            // Copied into a final local so each listener captures its own entry's position, not
            // the loop counter.
            final int index = i;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.res_talent_type_item_layout, null,
                    false);
            // The title view, not the whole inflated item, is stored in mTalentTypes, so
            // highlighting recolors only the text.
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            title.setText(typeList.get(i).name);

            if (i == 0) {
                title.setTextColor(getResources().getColor(R.color.red));
            } else {
                title.setTextColor(getResources().getColor(R.color.attached_word_color));
            }
            mTalentTypes[i] = title;

            // The type id from the response, not the row position, is what the talent page
            // receives. For an entry at position 2 with id 7, the row highlights index 2 and
            // setTalentType gets 7.
            final int talentType = typeList.get(i).id;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightTalentType(index);
                    if (mTalentFragment != null) {
                        mTalentFragment.setTalentType(talentType);
                    }
                }
            });
            // Entries are appended in response order, so view order, array index and captured
            // index all agree.
            mTalentLayout.addView(view);
        }
    }

    /**
     * Built on first use from PatentTypeDict.patentFilterLabels and reused after that, because its
     * dismiss listener does not clear the field. Each open re-reads the current page's index so
     * the highlighted row matches the page's filter.
     */
    private void showPatentPopup() {

        if (mPatentPopup == null) {
            mPatentPopup = new FilterPopupWindow(getActivity(), PatentTypeDict.patentFilterLabels);
            mPatentPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 restores the placeholder string. Any other position shows the
                    // label at that position in the array the popup was built with.
                    if (position == 0) {
                        mPatentTypeView.setText(R.string.achievement_patent_type);
                    } else {
                        mPatentTypeView.setText(PatentTypeDict.patentFilterLabels[position]);
                    }

                    // Relabel, push the filter, then dismiss. Dismissing triggers the dismiss
                    // listener, which returns the label to content_text_gray with a down arrow.
                    dispatchPatentSelection(position);

                    mPatentPopup.dismiss();
                }
            });

            // Undoes what onClick did before opening (theme color, up arrow) whether the popup
            // closes by a pick or by a tap outside.
            mPatentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mPatentTypeView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mPatentTypeView, R.drawable.solid_triangle_down);
                }
            });
        }

        // On page 0 this is the achievement fragment's patent index. Page 1 gives the
        // patent-transfer index, and other pages give 0.
        int currentPos = getPatentTypeIndex();
        mPatentPopup.setSelectedIndex(currentPos);
        mPatentPopup.showAsDropDown(lineView);
        mPatentPopup.setFocusable(true);
    }


    /**
     * Type 2 picks the short label list and any other value the extended one. onClick passes 2 for
     * pages 1 and 4. The choice is fixed when the popup is built, so the dismiss listener nulls
     * the field: opening on page 1 then switching to page 0 builds a fresh popup with the extended
     * list.
     */
    private void showIndustryPopup(final int type) {

        if (mIndustryPopup == null) {
            if(type == 2) {
                mIndustryPopup = new FilterPopupWindow(getActivity(), IndustryDict.industryFilterLabelsShort);
            }else {
                mIndustryPopup = new FilterPopupWindow(getActivity(), IndustryDict.industryFilterLabelsExt);
            }
            mIndustryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        mIndustryTypeView.setText(R.string.industry_type);
                    } else {
                        // The captured type picks the same array the popup was built from, so
                        // position indexes the label the user actually tapped.
                        if(type == 2){
                            mIndustryTypeView.setText(IndustryDict.industryFilterLabelsShort[position]);
                        }else {
                            mIndustryTypeView.setText(IndustryDict.industryFilterLabelsExt[position]);
                        }
                    }

                    // The index goes only to the fragment of the page showing now. Other pages
                    // keep their own stored industry index.
                    dispatchIndustrySelection(position);

                    mIndustryPopup.dismiss();
                }
            });

            mIndustryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mIndustryTypeView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mIndustryTypeView, R.drawable.solid_triangle_down);
                    // Clearing the field forces the rebuild described above, so a label list
                    // chosen for one page is never shown on another.
                    mIndustryPopup = null;
                }
            });
        }

        // Index read through the page switch; pages 3 and 7 have no case and yield 0, the first
        // row.
        int currentPos = getIndustrySelection();
        mIndustryPopup.setSelectedIndex(currentPos);
        mIndustryPopup.showAsDropDown(lineView);
        mIndustryPopup.setFocusable(true);
    }

    /**
     * Built on first use from PatentTypeDict.patentFilterLabelsExt and reused, like the patent
     * popup. Its picks go only to the page 1 fragment.
     */
    private void showPatentTranPopup() {
        if (mPatentTranPopup == null) {
            mPatentTranPopup = new FilterPopupWindow(getActivity(), PatentTypeDict.patentFilterLabelsExt);
            mPatentTranPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 shares the placeholder string used by the patent label, since
                    // both labels name the same kind of filter.
                    if (position == 0) {
                        mPatentTranTypeView.setText(R.string.achievement_patent_type);
                    } else {
                        mPatentTranTypeView.setText(PatentTypeDict.patentFilterLabelsExt[position]);
                    }
                    dispatchPatentTranSelection(position);

                    mPatentTranPopup.dismiss();
                }
            });
            mPatentTranPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mPatentTranTypeView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mPatentTranTypeView, R.drawable.solid_triangle_down);
                }
            });
        }

        int currentPos = getPatentTranTypeIndex();
        mPatentTranPopup.setSelectedIndex(currentPos);
        mPatentTranPopup.showAsDropDown(lineView);
        mPatentTranPopup.setFocusable(true);
    }
    /**
     * Position 0 shows the industry group and the expert divider again. Any specific expert type
     * hides both, so the industry and expert type filters are not offered at the same time.
     */
    private void showExpertPopup() {
        if (mExpertPopup == null) {
            mExpertPopup = new FilterPopupWindow(getActivity(), ExpertTypeDict.expertLabels);
            mExpertPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        mExpertTypeView.setText(getResources().getString(R.string.achievement_expert_type));
                        rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.expert_type_line).setVisibility(View.VISIBLE);
                    } else {
                        mExpertTypeView.setText(ExpertTypeDict.expertLabels[position]);
                        rootView.findViewById(R.id.ll_industry_type).setVisibility(View.GONE);
                        rootView.findViewById(R.id.expert_type_line).setVisibility(View.GONE);
                    }

                    // Called without a null check, so it relies on initViews having created the
                    // expert fragment.
                    mExpertFragment.setExpertFilter(position);

                    mExpertPopup.dismiss();
                }
            });

            mExpertPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mExpertTypeView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mExpertTypeView, R.drawable.solid_triangle_down);
                }
            });
        }

        // Preselected row is read straight from the expert fragment, whatever page is current, not
        // through the page switch.
        int currentPos = mExpertFragment.getExpertIndex();
        mExpertPopup.setSelectedIndex(currentPos);
        int xy[] = new int[2];
        mExpertTypeView.getLocationOnScreen(xy);
        mExpertPopup.showAsDropDown(lineView);
        mExpertPopup.setFocusable(true);
    }

    /**
     * Routes the chosen industry index to the page showing now. Pages 3 and 7 have no case and
     * drop it; updateFilterVisibility hides the industry group on exactly those pages.
     */
    private void dispatchIndustrySelection(int position) {
        int currentItem = mViewPager.getCurrentItem();

        switch (currentItem) {
            case 0:
                if (mAchievementFragment != null) {
                    mAchievementFragment.setIndustryFilter(position);
                }
                break;
            case 1:
                if(mPatentTranFragment != null){
                    mPatentTranFragment.setIndustryFilter(position);
                }
                break;
            case 2:
                if(mCollegeFragment != null){
                    mCollegeFragment.setIndustryFilter(position);
                }
                break;
            case 4:
                if (mExpertFragment != null) {
                    mExpertFragment.setIndustryFilter(position);
                }
                break;
            case 5:
                if (mDemandFragment != null) {
                    mDemandFragment.setIndustryFilter(position);
                }
                break;
            case 6:
                if(mMilitaryDemandFragment != null){
                    mMilitaryDemandFragment.setIndustryFilter(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only page 0 takes a patent type; the patent group is shown only there.
     */
    private void dispatchPatentSelection(int position) {
        int currentItem = mViewPager.getCurrentItem();
        switch (currentItem) {
            case 0:
                if (mAchievementFragment != null) {
                    mAchievementFragment.setPatentFilter(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only page 1 takes a patent-transfer type; any other page leaves the pick unapplied.
     */
    private void dispatchPatentTranSelection(int position) {
        int currentItem = mViewPager.getCurrentItem();
        switch (currentItem) {
            case 1:
                if (mPatentTranFragment != null) {
                    mPatentTranFragment.setPatentTranFilter(position);
                }
                break;
        }
    }

    /**
     * Maps a type string to a page index; equals is called on the literals, so an unknown string
     * or null changes nothing. Pages 0–3 scroll the tab strip fully left and pages 4–7 fully
     * right. Unlike a tab tap, this does not restore the filter label texts.
     */
    public void scrollToTab(String type){
        if ("result".equals(type)) {
            setCurrentPage(0);
            mHScrollView.fullScroll(View.FOCUS_LEFT);
        } else if ("patent".equals(type)){
            setCurrentPage(1);
            mHScrollView.fullScroll(View.FOCUS_LEFT);
        } else if ("college".equals(type)){
            setCurrentPage(2);
            mHScrollView.fullScroll(View.FOCUS_LEFT);
        } else if ("talent".equals(type)){
            setCurrentPage(3);
            mHScrollView.fullScroll(View.FOCUS_LEFT);
        }
        else if ("expert".equals(type)) {
            setCurrentPage(4);
            mHScrollView.fullScroll(View.FOCUS_RIGHT);
        } else if ("demand".equals(type)){
            setCurrentPage(5);
            mHScrollView.fullScroll(View.FOCUS_RIGHT);
        } else if("militaryCivilianDemand".equals(type)){
            setCurrentPage(6);
            mHScrollView.fullScroll(View.FOCUS_RIGHT);
        }else if ("service".equals(type)){
            setCurrentPage(7);
            mHScrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * Tab ids switch the page, then restore the filter label texts from the target fragment,
     * because those labels are shared views whose text otherwise stays as the last page left it.
     * Filter ids set the theme color and up arrow, then open the matching popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_achievements:
                mViewPager.setCurrentItem(0);
                highlightTab(0);
                updateFilterVisibility(0);
                // -1 and 0 both show the placeholder. Any other value indexes the label array; an
                // index of 3 shows industryFilterLabelsExt[3].
                if (mAchievementFragment.getIndustryIndex() != -1 && mAchievementFragment.getIndustryIndex() != 0) {
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsExt[mAchievementFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                if (mAchievementFragment.getPatentIndex() != -1 && mAchievementFragment.getPatentIndex() != 0) {
                    mPatentTypeView.setText(PatentTypeDict.patentFilterLabels[mAchievementFragment.getPatentIndex()]);
                } else {
                    mPatentTypeView.setText(R.string.achievement_patent_type);
                }
                break;
            case R.id.tv_transaction:
                mViewPager.setCurrentItem(1);
                highlightTab(1);
                updateFilterVisibility(1);
                if (mPatentTranFragment.getIndustryIndex() != -1 && mPatentTranFragment.getIndustryIndex() != 0) {
                    // Pages 1 and 4 read the short industry list, the same list
                    // showIndustryPopup(2) offers on those pages, so a stored index names the
                    // label it was chosen from.
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsShort[mPatentTranFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                // The patent-transfer index maps to patentFilterLabelsExt, the same array that
                // popup is built from.
                if (mPatentTranFragment.getPatentTranIndex() != -1 && mPatentTranFragment.getPatentTranIndex() != 0) {
                    mPatentTranTypeView.setText(PatentTypeDict.patentFilterLabelsExt[mPatentTranFragment.getPatentTranIndex()]);
                } else {
                    mPatentTranTypeView.setText(R.string.achievement_patent_type);
                }
                break;
            case R.id.tv_college:
                mViewPager.setCurrentItem(2);
                highlightTab(2);
                updateFilterVisibility(2);
                if (mCollegeFragment.getIndustryIndex() != -1 && mCollegeFragment.getIndustryIndex() != 0) {
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsExt[mCollegeFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                break;
            // The talent page has no filter labels to restore; its talent type row keeps its own
            // highlight.
            case R.id.tv_talent:
                mViewPager.setCurrentItem(3);
                highlightTab(3);
                updateFilterVisibility(3);
                break;
            case R.id.tv_expert:
                mViewPager.setCurrentItem(4);
                highlightTab(4);
                updateFilterVisibility(4);
                if (mExpertFragment.getIndustryIndex() != -1 && mExpertFragment.getIndustryIndex() != 0) {
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsShort[mExpertFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                break;
            case R.id.tv_requirement:
                mViewPager.setCurrentItem(5);
                highlightTab(5);
                updateFilterVisibility(5);
                if (mDemandFragment.getIndustryIndex() != -1 && mDemandFragment.getIndustryIndex() != 0) {
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsExt[mDemandFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                break;
            case R.id.tv_military_civilian:
                mViewPager.setCurrentItem(6);
                highlightTab(6);
                updateFilterVisibility(6);
                if (mMilitaryDemandFragment.getIndustryIndex() != -1 && mMilitaryDemandFragment.getIndustryIndex() != 0) {
                    mIndustryTypeView.setText(IndustryDict.industryFilterLabelsExt[mMilitaryDemandFragment.getIndustryIndex()]);
                } else {
                    mIndustryTypeView.setText(R.string.industry_type);
                }
                break;
            case R.id.tv_service:
                mViewPager.setCurrentItem(7);
                highlightTab(7);
                updateFilterVisibility(7);
                // Index 0 shows the placeholder; any other value indexes
                // TecServiceDict.serviceLabels.
                if (mTecServiceFragment.getServiceIndex() == 0) {
                    mTecServiceTypeView.setText(R.string.tec_service_type);
                } else {
                    mTecServiceTypeView.setText(TecServiceDict.serviceLabels[mTecServiceFragment.getServiceIndex()]);
                }
                break;
            case R.id.tv_industry_type:
                mIndustryTypeView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mIndustryTypeView, R.drawable.solid_triangle_up);
                // Pages 1 and 4 use the short industry list (type 2); every other page uses the
                // extended one (type 1).
                if((mViewPager.getCurrentItem()==1)||(mViewPager.getCurrentItem()==4)) {//成果转让、专家
                    showIndustryPopup(2);
                } else {
                    showIndustryPopup(1);
                }
                break;
            case R.id.tv_patent_type:
                mPatentTypeView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mPatentTypeView, R.drawable.solid_triangle_up);
                showPatentPopup();
                break;
            case R.id.tv_patent_tran_type:
                mPatentTranTypeView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mPatentTranTypeView, R.drawable.solid_triangle_up);
                showPatentTranPopup();
                break;
            case R.id.tv_expert_type:
                mExpertTypeView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mExpertTypeView, R.drawable.solid_triangle_up);
                showExpertPopup();
                break;
            case R.id.tv_maturity:
                mMaturityView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mMaturityView, R.drawable.solid_triangle_up);
                showMaturityPopup();
                break;
            case R.id.tv_tec_service_type:
                mTecServiceTypeView.setTextColor(getResources().getColor(R.color.theme_color));
                setRightDrawable(mTecServiceTypeView, R.drawable.solid_triangle_up);
                showTecServicePopup();
                break;
            default:
                break;
        }
    }

    //设置横向滚动条选中界面
    private void highlightTab(int position) {
        // Exactly one slot gets the rounded background. Resource 0 clears the background on the
        // others, and a position outside 0..7 clears all eight.
        for (int i = 0; i < mTabViews.length; ++i) {
            if (i == position) {
                mTabViews[i].setBackgroundResource(R.drawable.select_round_bg);
            } else {
                mTabViews[i].setBackgroundResource(0);
            }
        }
    }

    /**
     * Shows or hides each filter group for the target page, so groups from the previous page don't
     * stay up. Page 0 shows patent, maturity and industry; page 1 patent transfer and industry;
     * pages 2, 5 and 6 industry only; page 3 talent types only; page 7 service type only.
     */
    private void updateFilterVisibility(int position) {
        switch (position) {
            case 0://成果
                // Only page 0 centers the industry group; every other case aligns it left.
                mIndustryLayout.setGravity(Gravity.CENTER);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 1://成果转让
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 2://高校、院所
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 3://人才
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.VISIBLE);
                break;
            case 4://专家
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                if("portal_a".equals("portal_b")) {
                    rootView.findViewById(R.id.ll_expert_type).setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                // Shows the industry group on entering page 4 even if an expert type pick had
                // hidden it, while the expert label keeps its text.
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 5://需求
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 6://军地需求
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            case 7://科技服务
                mIndustryLayout.setGravity(Gravity.LEFT);
                rootView.findViewById(R.id.ll_patent_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_patent_tran_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_expert_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_maturity).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_industry_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_service_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_talent_type).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //设置显示的是哪个界面
    public void setCurrentPage(int position) {
        mViewPager.setCurrentItem(position);
        highlightTab(position);
        updateFilterVisibility(position);
    }


    /**
     * Called only from the entry listeners fillTalentTypes installs, so mTalentTypes is already
     * set. The selected entry turns red and every other entry returns to attached_word_color.
     */
    private void highlightTalentType(int position) {
        for (int i = 0; i < mTalentTypes.length; ++i) {
            if (i == position) {
                mTalentTypes[i].setTextColor(getResources().getColor(R.color.red));
            } else {
                mTalentTypes[i].setTextColor(getResources().getColor(R.color.attached_word_color));
            }
        }
    }


    private void setRightDrawable(TextView textView, int rightDrawable) {
        // setCompoundDrawables draws nothing without bounds, so the drawable gets its minimum
        // size. Passing null for the other three sides also clears any left, top or bottom
        // drawable on the view.
        Drawable drawable = getResources().getDrawable(rightDrawable);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    //科技服务
    private void showTecServicePopup() {
        // Built on first use from TecServiceDict.serviceLabels and reused. Picks go straight to
        // the tec service fragment rather than through a page switch.
        if (mTecServiceTypePopup == null) {
            mTecServiceTypePopup = new FilterPopupWindow(getActivity(), TecServiceDict.serviceLabels);
            mTecServiceTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        mTecServiceTypeView.setText(getResources().getString(R.string.tec_service_type));
                    } else {
                        mTecServiceTypeView.setText(TecServiceDict.serviceLabels[position]);
                    }

                    // No null check: this relies on initViews having created the page 7 fragment.
                    mTecServiceFragment.setServiceFilter(position);

                    mTecServiceTypePopup.dismiss();
                }
            });

            mTecServiceTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mTecServiceTypeView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mTecServiceTypeView, R.drawable.solid_triangle_down);
                }
            });
        }

        // The preselected row is the tec service fragment's stored index, the same index onClick
        // uses when restoring this label.
        int currentPos = mTecServiceFragment.getServiceIndex();
        mTecServiceTypePopup.setSelectedIndex(currentPos);
        int xy[] = new int[2];
        mTecServiceTypeView.getLocationOnScreen(xy);
        mTecServiceTypePopup.showAsDropDown(lineView);
        mTecServiceTypePopup.setFocusable(true);
    }

    private void showMaturityPopup() {
        // Built from ProductStatusDict.statusFilterLabels. Picks always go to the achievement
        // fragment, the only page where updateFilterVisibility shows the maturity group.
        if (mMaturityPopup == null) {
            mMaturityPopup = new FilterPopupWindow(getActivity(), ProductStatusDict.statusFilterLabels);

            mMaturityPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        mMaturityView.setText(getResources().getString(R.string.achievement_maturity_type));
                    } else {
                        mMaturityView.setText(ProductStatusDict.statusFilterLabels[position]);
                    }

                    mAchievementFragment.setMaturityFilter(position);

                    mMaturityPopup.dismiss();
                }
            });

            mMaturityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mMaturityView.setTextColor(getActivity().getResources().getColor(R.color.content_text_gray));
                    setRightDrawable(mMaturityView, R.drawable.solid_triangle_down);
                }
            });
        }

        // Preselects the achievement fragment's stored maturity index, so reopening highlights the
        // last pick.
        int currentPos = mAchievementFragment.getMaturityIndex();
        mMaturityPopup.setSelectedIndex(currentPos);
        int xy[] = new int[2];
        mMaturityView.getLocationOnScreen(xy);
        mMaturityPopup.showAsDropDown(lineView);
        mMaturityPopup.setFocusable(true);
    }

    /**
     * Returns the current page's stored industry index, or 0 on pages 3 and 7 and when the
     * fragment field is null. The industry popup uses it to preselect a row.
     */
    private int getIndustrySelection() {
        int position = 0;
        int currentItem = mViewPager.getCurrentItem();

        switch (currentItem) {
            case 0:
                if (mAchievementFragment != null) {
                    position = mAchievementFragment.getIndustryIndex();
                }
                break;
            case 1:
                if(mPatentTranFragment != null){
                    position = mPatentTranFragment.getIndustryIndex();
                }
                break;
            case 2:
                if(mCollegeFragment != null) {
                    position = mCollegeFragment.getIndustryIndex();
                }
                break;
            case 4:
                if (mExpertFragment != null) {
                    position = mExpertFragment.getIndustryIndex();
                }
                break;
            case 5:
                if (mDemandFragment != null) {
                    position = mDemandFragment.getIndustryIndex();
                }
                break;
            case 6:
                if(mMilitaryDemandFragment != null){
                    position = mMilitaryDemandFragment.getIndustryIndex();
                }
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Defaults to 0 for pages other than 0 and 1. On page 1 it reads the patent-transfer index.
     */
    private int getPatentTypeIndex() {
        int position = 0;
        int currentItem = mViewPager.getCurrentItem();
        switch (currentItem) {
            case 0:
                if (mAchievementFragment != null) {
                    position = mAchievementFragment.getPatentIndex();
                }
                break;
            case 1:
                if (mPatentTranFragment != null) {
                    position = mPatentTranFragment.getPatentTranIndex();
                }
                break;
        }
        return position;
    }

    /**
     * Only page 1 has a patent-transfer index; every other page gives 0.
     */
    private int getPatentTranTypeIndex() {
        int position = 0;
        int currentItem = mViewPager.getCurrentItem();
        switch (currentItem) {
            case 1:
                if (mPatentTranFragment != null) {
                    position = mPatentTranFragment.getPatentTranIndex();
                }
                break;
        }
        return position;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Calls refresh on all eight pages, not just the visible one, each behind a null check.
        if (mAchievementFragment != null) {
            mAchievementFragment.refresh();
        }
        if(mPatentTranFragment != null){
            mPatentTranFragment.refresh();
        }
        if(mCollegeFragment != null){
            mCollegeFragment.refresh();
        }
        if(mTalentFragment != null){
            mTalentFragment.refresh();
        }
        if (mExpertFragment != null) {
            mExpertFragment.refresh();
        }
        if (mDemandFragment != null) {
            mDemandFragment.refresh();
        }
        if(mMilitaryDemandFragment != null){
            mMilitaryDemandFragment.refresh();
        }
        if(mTecServiceFragment != null){
            mTecServiceFragment.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses every popup still held and drops it. Each popup's listeners are inner classes
        // that hold this fragment, so keeping the popups would keep the fragment too.
        if (mIndustryPopup != null) {
            mIndustryPopup.dismiss();
            mIndustryPopup = null;
        }
        if (mPatentPopup != null) {
            mPatentPopup.dismiss();
            mPatentPopup = null;
        }
        if (mPatentTranPopup != null) {
            mPatentTranPopup.dismiss();
            mPatentTranPopup = null;
        }
        if (mExpertPopup != null) {
            mExpertPopup.dismiss();
            mExpertPopup = null;
        }
        if (mMaturityPopup != null) {
            mMaturityPopup.dismiss();
            mMaturityPopup = null;
        }
        if (mTecServiceTypePopup != null) {
            mTecServiceTypePopup.dismiss();
            mTecServiceTypePopup = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
