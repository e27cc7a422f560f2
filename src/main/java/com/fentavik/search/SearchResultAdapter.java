/*
 * Shows paged search results in a RecyclerView and opens a detail screen when a row is tapped. The
 * searchType string given to the constructor drives the whole adapter: it is sent as a request
 * parameter, and getItemViewType turns it into one of eight row kinds, so every row of one adapter
 * shares one layout. onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * fills that holder from the SearchInfo at the position and sets a click listener, which calls a
 * private start method that packs ids and a partial copy of the row into an Intent. The inherited
 * base adapter supplies the context, inflater and data list, and the onGet, onSet and onRefresh
 * hooks describe the request and read SearchResponse pages.
 */
package com.fentavik.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.fentavik.R;
import com.fentavik.activity.CollegeDetailActivity;
import com.fentavik.activity.ExpertDetailActivity;
import com.fentavik.activity.PatentDetailActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.TalentExpertDetailActivity;
import com.fentavik.activity.TecServiceCompanyActivity;
import com.fentavik.viewholder.AchievementViewHolder;
import com.fentavik.viewholder.CollegeViewHolder;
import com.fentavik.viewholder.DemandViewHolder;
import com.fentavik.viewholder.ExpertViewHolder;
import com.fentavik.viewholder.PatentViewHolder;
import com.fentavik.viewholder.TechServiceViewHolder;
import com.fentavik.protocol.data.SearchResponse;
import com.fentavik.protocol.data.mode.AchievementInfo;
import com.fentavik.protocol.data.mode.CollegeInfo;
import com.fentavik.protocol.data.mode.DemandInfo;
import com.fentavik.protocol.data.mode.ResExpertInfo;
import com.fentavik.protocol.data.mode.SearchInfo;
import com.fentavik.utils.LogUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paging and the empty state come from MyRefreshRecyclerBaseAdapter; this subclass supplies the
 * row layouts, the click targets and the shape of the request.
 */
public class SearchResultAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * View-type codes 0 to 7, one per searchType value. getItemViewType, onCreateViewHolder and
     * onBindViewHolder all switch on these same codes, so a new kind needs a case in all three.
     */
    private final int TYPE_TEC = 0;
    private final int TYPE_PATENT = 1;
    private final int TYPE_COLLEGE = 2;
    private final int TYPE_RENCAI_EXPERT = 3;
    private final int TYPE_EXPERT = 4;
    private final int TYPE_DEMAND = 5;
    private final int TYPE_DEMAND_JMRH = 6;
    private final int TYPE_PROVIDER = 7;
    /**
     * Set once in the constructor. It is both the searchType request parameter and the key that
     * picks the row layout, so the fetched results and the holders match for this adapter.
     */
    private String searchType;

    public SearchResultAdapter(Context context, String searchType) {
        // The second argument passes the search no-data tip string to the base adapter.
        super(context, context.getResources().getString(R.string.search_no_data_tip));
        this.searchType = searchType;
    }

    /**
     * The detail screen reads the id as an int under the "com.fentavik.int" key. The provider
     * screen uses the same key.
     */
    private void startPatentDetail(int id) {
        Intent intent = new Intent();
        intent.setClass(mContext, PatentDetailActivity.class);
        intent.putExtra("com.fentavik.int", id);
        mContext.startActivity(intent);
    }

    /**
     * As in startPatentDetail, the id goes as an int under the shared key, and serviceRecom
     * travels as a separate String extra.
     */
    private void startTecServiceCompany(int id, String serviceRecom) {
        Intent intent = new Intent();
        intent.setClass(mContext, TecServiceCompanyActivity.class);
        intent.putExtra("com.fentavik.int", id);
        intent.putExtra("serviceRecom", serviceRecom);
        mContext.startActivity(intent);
    }

    /**
     * 进入成果详情页面
     */
    private void startAchievementDetail(SearchInfo info) {
        // Here the id is sent as a String under "id". The patent and provider screens instead take
        // an int under "com.fentavik.int".
        Intent intent = new Intent(mContext, ResultsAndDemandsDetailActivity.class);
        intent.putExtra("id", "" + info.id);
        // The type extra 0 marks an achievement. startDemandDetail sends 1 or 2 to the same detail
        // screen, so that screen tells the three cases apart by this value.
        intent.putExtra("type", 0);
        // Only seven fields are copied into the new AchievementInfo; its other fields keep their
        // defaults.
        AchievementInfo achievementInfo = new AchievementInfo();
        achievementInfo.id = info.id;
        achievementInfo.title = info.title;
        achievementInfo.patentTypeDesc = info.patentTypeDesc;
        achievementInfo.maturityDesc = info.maturityDesc;
        achievementInfo.transferTypeDesc = info.transferTypeDesc;
        achievementInfo.province = info.province;
        achievementInfo.city = info.city;
        intent.putExtra("com.fentavik.content", achievementInfo);
        mContext.startActivity(intent);
    }

    /**
     * 进入需求详情页面
     */
    private void startDemandDetail(SearchInfo info, int type) {
        // The caller supplies type: onBindViewHolder passes 1 for demand rows and 2 for jmrh rows.
        // The id is sent as decimal text, so an id of 42 becomes "42".
        Intent intent = new Intent(mContext, ResultsAndDemandsDetailActivity.class);
        intent.putExtra("id", "" + info.id);
        intent.putExtra("type", type);
        // The DemandInfo copy carries the title, location, id, demandType and price from the row.
        DemandInfo demandInfo = new DemandInfo();
        demandInfo.title = info.title;
        demandInfo.province = info.province;
        demandInfo.city = info.city;
        demandInfo.id = info.id;
        demandInfo.demandType = info.demandType;
        demandInfo.price = info.price;
        intent.putExtra("com.fentavik.content", demandInfo);

        mContext.startActivity(intent);
    }

    /**
     * 进入人才专家详情页面。
     */
    private void startTalentExpertDetail(SearchInfo info) {
        Intent intent = new Intent();
        // Here id is the row's expertUserId, not info.id, and type is its expertType.
        intent.putExtra("type", info.expertType);
        intent.putExtra("id", info.expertUserId);
        ResExpertInfo expertInfo = new ResExpertInfo();
        expertInfo.showName = info.showName;
        expertInfo.subject = info.subject;
        expertInfo.expertUserId = info.expertUserId;
        expertInfo.province = info.province;
        expertInfo.facePhoto = info.facePhoto;
        expertInfo.expertType = info.expertType;
        expertInfo.city = info.city;
        intent.putExtra("com.fentavik.content", expertInfo);
        // The class is set after the extras. The order does not matter, because startActivity
        // reads the finished intent.
        intent.setClass(mContext, TalentExpertDetailActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入专家详情页面。
     */
    private void startExpertDetail(SearchInfo info) {
        Intent intent = new Intent();
        intent.putExtra("type", info.expertType);
        intent.putExtra("id", info.expertUserId);
        ResExpertInfo expertInfo = new ResExpertInfo();
        expertInfo.showName = info.showName;
        expertInfo.subject = info.subject;
        expertInfo.expertUserId = info.expertUserId;
        expertInfo.province = info.province;
        expertInfo.facePhoto = info.facePhoto;
        expertInfo.expertType = info.expertType;
        expertInfo.city = info.city;
        intent.putExtra("com.fentavik.content", expertInfo);


        // An expertType of 1 opens ExpertDetailActivity. Every other value goes to a class that is
        // looked up by name at run time.
        if (info.expertType == 1) {
            intent.setClass(mContext, ExpertDetailActivity.class);
        } else {
            // If the named class cannot be loaded, the exception is printed and the intent keeps
            // no explicit class when startActivity is called.
            try {
                @SuppressWarnings("rawtypes")
                Class cls = Class.forName("com.fentavik.activity.AskExpertDetailActivity");
                intent.setClass(mContext, cls);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * 进入高校详情页面
     */
    private void startCollegeDetail(SearchInfo info) {
        Intent intent = new Intent(mContext, CollegeDetailActivity.class);
        // College rows are keyed by collegeUserId rather than info.id, and the same value is
        // copied into the CollegeInfo.
        intent.putExtra("id", info.collegeUserId);
        CollegeInfo collegeInfo = new CollegeInfo();
        collegeInfo.province = info.province;
        collegeInfo.city = info.city;
        collegeInfo.facePhoto = info.facePhoto;
        collegeInfo.collegeName = info.collegeName;
        collegeInfo.expertNum = info.expertNum;
        collegeInfo.labNum = info.labNum;
        collegeInfo.subject = info.subject;
        collegeInfo.tecNum = info.tecNum;
        collegeInfo.collegeUserId = info.collegeUserId;
        intent.putExtra("com.fentavik.content", collegeInfo);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // The result depends only on searchType, never on position, unless searchType matches none
        // of the eight literals; then the base adapter's type is used. For example, "jmrh" gives 6
        // for every row and "patent" gives 1. A null searchType falls through cleanly, because
        // equals is called on each literal.
        return "tec".equals(searchType) ? TYPE_TEC : "patent".equals(searchType) ? TYPE_PATENT : "college".equals(searchType) ? TYPE_COLLEGE : "rencaiexpert".equals(searchType) ? TYPE_RENCAI_EXPERT : "expert".equals(searchType) ? TYPE_EXPERT : "demand".equals(searchType) ? TYPE_DEMAND : "provider".equals(searchType) ? TYPE_PROVIDER : "jmrh".equals(searchType) ? TYPE_DEMAND_JMRH : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes that every item in the data list is a SearchInfo.
        final SearchInfo info = (SearchInfo) mDataList.get(position);
        // The view type is recomputed from searchType, so it matches the one used to create this
        // holder, and the cast in each case holds.
        switch (getItemViewType(position)) {
            case TYPE_TEC: {
                AchievementViewHolder achievementHolder = (AchievementViewHolder) holder;
                // A null item leaves the holder as it was, including any listener set on an
                // earlier bind of that recycled view.
                if (info != null) {
                    // Empty fields are bound as "" on purpose because holders are recycled.
                    // Without the else branches, the previous row's text would stay visible.
                    if (!TextUtils.isEmpty(info.title)) {
                        achievementHolder.titleView.setText(info.title);
                    } else {
                        achievementHolder.titleView.setText("");
                    }
                    if (!TextUtils.isEmpty(info.maturityDesc)) {
                        achievementHolder.maturityView.setText(info.maturityDesc);
                    } else {
                        achievementHolder.maturityView.setText("");
                    }
                    if (!TextUtils.isEmpty(info.patentTypeDesc)) {
                        achievementHolder.patentTypeView.setText(info.patentTypeDesc);
                    } else {
                        achievementHolder.patentTypeView.setText("");
                    }


                    if (!TextUtils.isEmpty(info.province)) {
                        achievementHolder.provinceView.setText(info.province);
                    } else {
                        achievementHolder.provinceView.setText("");
                    }
                    if (!TextUtils.isEmpty(info.city)) {
                        achievementHolder.cityView.setText(info.city);
                    } else {
                        achievementHolder.cityView.setText("");
                    }
                    // Each bind replaces the old listener with a new one. The listener captures
                    // this call's final info, so a click opens this row and not the one the view
                    // showed before.
                    achievementHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAchievementDetail(info);
                        }
                    });

                }
                break;
            }
            case TYPE_PATENT: {
                PatentViewHolder patentHolder = (PatentViewHolder) holder;
                if (info != null) {
                    patentHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startPatentDetail(info.id);
                        }
                    });
                    // setImageResource(0) clears a recycled image when the row has no picture URL.
                    if (!TextUtils.isEmpty(info.pic)) {
                        ImageLoader.getInstance().loadImage(info.pic, patentHolder.patentImage);
                    } else {
                        patentHolder.patentImage.setImageResource(0);
                    }
                    if (!TextUtils.isEmpty(info.patentName)) {
                        patentHolder.nameView.setText(info.patentName);
                    } else {
                        patentHolder.nameView.setText("");
                    }
                    // A price equal to the literal marker is shown unchanged. Any other value gets
                    // a "¥" prefix, so "1200" is shown as "¥1200".
                    if ("面议".equals(info.price)) {
                        patentHolder.priceView.setText(info.price);
                    } else {
                        patentHolder.priceView.setText("¥" + info.price);
                    }
                }
                break;
            }
            case TYPE_COLLEGE: {
                CollegeViewHolder collegeHolder = (CollegeViewHolder) holder;
                if (info != null) {
                    ImageLoader.getInstance().loadImage(info.facePhoto, collegeHolder.faceImage);
                    collegeHolder.nameView.setText(info.collegeName);
                    collegeHolder.subjectView.setText(info.subject);
                    collegeHolder.tecNumView.setText(info.tecNum);
                    // expertNum and labNum are joined with "" so that setText receives their text.
                    // Passing an int directly would make setText treat it as a resource id.
                    collegeHolder.expertNumView.setText("" + info.expertNum);
                    collegeHolder.labNumView.setText("" + info.labNum);
                    collegeHolder.provinceView.setText(info.province);
                    collegeHolder.cityView.setText(info.city);
                    collegeHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startCollegeDetail(info);
                        }
                    });
                }
                break;
            }
            case TYPE_RENCAI_EXPERT: {
                ExpertViewHolder expertHolder = (ExpertViewHolder) holder;
                if (info != null) {
                    if (!TextUtils.isEmpty(info.showName)) {
                        expertHolder.nameView.setText(info.showName);
                    } else {
                        expertHolder.nameView.setText("");
                    }
                    // Only talent-expert rows set this label. The plain expert case leaves the
                    // label as the layout defines it.
                    expertHolder.subjectLabelView.setText(mContext.getString(R.string.research_direction_colon));
                    if (!TextUtils.isEmpty(info.subject)) {
                        expertHolder.subjectView.setText(info.subject);
                    } else {
                        expertHolder.subjectView.setText("");
                    }
                    // The location line is hidden only when both province and city are empty. If
                    // just one is empty, the two are still joined with a space.
                    if (TextUtils.isEmpty(info.province) && TextUtils.isEmpty(info.city)) {
                        expertHolder.locationView.setVisibility(View.GONE);
                    } else {
                        expertHolder.locationView.setVisibility(View.VISIBLE);
                        expertHolder.locationView.setText(info.province + " " + info.city);
                    }
                    ImageLoader.getInstance().loadImage(info.facePhoto, expertHolder.faceImage);
                    expertHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startTalentExpertDetail(info);
                        }
                    });
                }
                break;
            }
            // Same layout and binding as the talent-expert case, except that the label is not set
            // and a click calls startExpertDetail, which can open a different screen depending on
            // expertType.
            case TYPE_EXPERT: {
                ExpertViewHolder expertHolder = (ExpertViewHolder) holder;
                if (info != null) {
                    if (!TextUtils.isEmpty(info.showName)) {
                        expertHolder.nameView.setText(info.showName);
                    } else {
                        expertHolder.nameView.setText("");
                    }
                    if (!TextUtils.isEmpty(info.subject)) {
                        expertHolder.subjectView.setText(info.subject);
                    } else {
                        expertHolder.subjectView.setText("");
                    }
                    if (TextUtils.isEmpty(info.province) && TextUtils.isEmpty(info.city)) {
                        expertHolder.locationView.setVisibility(View.GONE);
                    } else {
                        expertHolder.locationView.setVisibility(View.VISIBLE);
                        expertHolder.locationView.setText(info.province + " " + info.city);
                    }
                    ImageLoader.getInstance().loadImage(info.facePhoto, expertHolder.faceImage);
                    expertHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startExpertDetail(info);
                        }
                    });
                }
                break;
            }
            case TYPE_DEMAND: {
                DemandViewHolder demandHolder = (DemandViewHolder) holder;
                if (info != null) {
                    demandHolder.locationView.setText(info.province + " " + info.city);
                    demandHolder.titleView.setText(info.title);
                    if ("面议".equals(info.price)) {
                        demandHolder.priceView.setText(info.price);
                    } else {
                        demandHolder.priceView.setText("¥" + info.price);
                    }
                    // demandType values 1 to 4 each pick an icon. Any other value leaves drawable
                    // null, and the title's compound drawable is not changed.
                    Drawable drawable = null;
                    switch (info.demandType) {
                        case 1:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_problem_require);
                            break;
                        case 2:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_investment_require);
                            break;
                        case 3:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_consultation_require);
                            break;
                        case 4:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_patent_require);
                            break;
                    }
                    if (drawable != null) {
                        // setCompoundDrawables draws a drawable within its own bounds, so the
                        // bounds are set to its minimum size first; without this the icon would
                        // have empty bounds and not show. The padding of 10 is in pixels.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                .getMinimumHeight());
                        demandHolder.titleView.setCompoundDrawables(drawable, null, null, null);
                        demandHolder.titleView.setCompoundDrawablePadding(10);
                    }
                    demandHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Demand rows open the shared detail screen with type 1.
                            startDemandDetail(info, 1);
                        }
                    });
                }
                break;
            }
            // The binding is the same as TYPE_DEMAND. The only difference is the type 2 passed on
            // click.
            case TYPE_DEMAND_JMRH: {
                DemandViewHolder demandHolder = (DemandViewHolder) holder;
                if (info != null) {
                    demandHolder.locationView.setText(info.province + " " + info.city);
                    demandHolder.titleView.setText(info.title);
                    if ("面议".equals(info.price)) {
                        demandHolder.priceView.setText(info.price);
                    } else {
                        demandHolder.priceView.setText("¥" + info.price);
                    }
                    Drawable drawable = null;
                    switch (info.demandType) {
                        case 1:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_problem_require);
                            break;
                        case 2:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_investment_require);
                            break;
                        case 3:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_consultation_require);
                            break;
                        case 4:
                            drawable = mContext.getResources().getDrawable(R.drawable.ic_patent_require);
                            break;
                    }
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                .getMinimumHeight());
                        demandHolder.titleView.setCompoundDrawables(drawable, null, null, null);
                        demandHolder.titleView.setCompoundDrawablePadding(10);
                    }
                    demandHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startDemandDetail(info, 2);
                        }
                    });
                }
                break;
            }
            case TYPE_PROVIDER: {
                // A click opens the provider screen with the row id and the service text. The
                // image is cleared with resource 0 when facePhoto is empty.
                TechServiceViewHolder techHolder = (TechServiceViewHolder) holder;
                if (info != null) {
                    techHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startTecServiceCompany(info.id, info.serviceRecom);
                        }
                    });
                    if (!TextUtils.isEmpty(info.facePhoto)) {
                        ImageLoader.getInstance().loadImage(info.facePhoto, techHolder.faceImage);
                    } else {
                        techHolder.faceImage.setImageResource(0);
                    }
                    if (!TextUtils.isEmpty(info.companyName)) {
                        techHolder.companyNameView.setText(info.companyName);
                    } else {
                        techHolder.companyNameView.setText("");
                    }
                    if (!TextUtils.isEmpty(info.serviceRecom)) {
                        techHolder.serviceRecomView.setText(info.serviceRecom);
                    } else {
                        techHolder.serviceRecomView.setText("");
                    }
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Both expert types share experts_list_item and ExpertViewHolder, and both demand types
        // share demands_list_item. The bind step tells each pair apart.
        switch (viewType) {
            case TYPE_TEC: {
                // Inflating against viewGroup with attachToRoot false applies the parent's layout
                // params and leaves attaching the view to RecyclerView, which requires this.
                view = mInflater.inflate(R.layout.res_achievement_item_layout, viewGroup, false);
                holder = new AchievementViewHolder(view);
                break;
            }
            case TYPE_PATENT: {
                view = mInflater.inflate(R.layout.patent_transaction_item_layout, viewGroup, false);
                holder = new PatentViewHolder(view);
                break;
            }
            case TYPE_COLLEGE: {
                view = mInflater.inflate(R.layout.res_college_item_layout, viewGroup, false);
                holder = new CollegeViewHolder(view);
                break;
            }
            case TYPE_RENCAI_EXPERT: {
                view = mInflater.inflate(R.layout.experts_list_item, viewGroup, false);
                holder = new ExpertViewHolder(view);
                break;
            }
            case TYPE_EXPERT: {
                view = mInflater.inflate(R.layout.experts_list_item, viewGroup, false);
                holder = new ExpertViewHolder(view);
                break;
            }
            case TYPE_DEMAND: {
                view = mInflater.inflate(R.layout.demands_list_item, viewGroup, false);
                holder = new DemandViewHolder(view);
                break;
            }
            case TYPE_DEMAND_JMRH: {
                view = mInflater.inflate(R.layout.demands_list_item, viewGroup, false);
                holder = new DemandViewHolder(view);
                break;
            }
            case TYPE_PROVIDER: {
                // This layout is inflated with a null root, so its root layout_ attributes are not
                // resolved against a parent here.
                view = mInflater.inflate(R.layout.technology_services_item_layout, null, false);
                holder = new TechServiceViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public String onGetPageParameterKey() {
        // Names the page-number request key. onSetRequestParams does not put pageIndex into the
        // map itself.
        return "pageIndex";
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return SearchResponse.class;
    }

    @Override
    public String onGetUrl() {
        // The "/haixia" suffix is appended only when the first literal equals "haixia". With
        // "nxjssc", the plain searchUrl is returned.
        return "nxjssc".equals("haixia") ? ApiConfig.getInstance().searchUrl + "/haixia" : ApiConfig.getInstance().searchUrl;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int page) {
        SearchResponse searchResponse = (SearchResponse) response;
        // Returns null rather than an empty list when the response or its data is missing. The
        // page argument is not used.
        return searchResponse != null && searchResponse.data != null ? searchResponse.data : null;
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
        // Logs the inherited searchKey next to getKeyWord(). Only searchKey is sent in the
        // request.
        LogUtil.log("searchKey", "searchKey:" + searchKey + "===" +
                "getKeyWord:" + getKeyWord());
        // Each page request carries the keyword, the same searchType that picks the row layout,
        // and a fixed page size of 10 sent as text.
        requestParams.put("keyword", searchKey);
        requestParams.put("searchType", searchType);
        requestParams.put("pageSize", "10");
    }
}
