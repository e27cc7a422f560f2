/*
 * Builds one page of a college's detail from its fragment arguments. createView reads the
 * arguments and picks the layout, initView binds it, and loadData, which LazyBaseFragment runs
 * once the page is first visible, starts the list's refresh. Page 0 fills text views from the
 * passed detail and has no list. Any other type shows a paged list, and every value other than 1
 * or 2 gets the demand list.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.personal.AchievementListAdapter;
import com.fentavik.personal.DemandListAdapter;
import com.fentavik.protocol.data.CollegeDetailResponse;
import com.fentavik.search.SearchResultAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

/**
 * One page of CollegeDetailActivity, chosen by the "type" argument. 0 is the introduction, built
 * from the loaded detail under "com.fentavik.object"; 1, 2 and 3 list the college's experts,
 * research results and demands, keyed by the college's user id under "id".
 */
public class CollegeDetailFragment extends LazyBaseFragment {
    /**
     * Without arguments, type stays 0 and collegeId stays "", so the page shows the introduction.
     */
    private int type = 0;
    private String collegeId = "";
    private CollegeDetailResponse.CollegeDetailInfor detailInfo;
    private MyRefreshRecyclerView recyclerView;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            collegeId = bundle.getString("id", "");
            detailInfo = (CollegeDetailResponse.CollegeDetailInfor) bundle.getSerializable("com.fentavik.object");
        }
        if (type == 0) {
            rootView = inflater.inflate(R.layout.college_detail_intro_layout, null, false);
        } else {
            rootView = inflater.inflate(R.layout.list_fragment_layout, null, false);
        }
    }

    @Override
    protected void initView() {
        if (type == 0) {
            showIntroduction();
            return;
        }
        // recyclerView is only set on list pages, so on the introduction page it stays null and
        // loadData does nothing.
        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (type == 1) {
            // The college's experts: the expert search with no keyword, narrowed to this college.
            SearchResultAdapter expertAdapter = new SearchResultAdapter(getActivity(), "expert") {
                @Override
                public void onSetRequestParams(HashMap<String, String> requestParams, int pageIndex) {
                    super.onSetRequestParams(requestParams, pageIndex);
                    // This runs after super's call, so if super puts the same key, this HashMap
                    // put replaces it with the college's id.
                    requestParams.put("collegeUserId", collegeId);
                }
            };
            expertAdapter.initRecyclerView(recyclerView);
        } else if (type == 2) {
            AchievementListAdapter achievementAdapter = new AchievementListAdapter(getActivity(), collegeId);
            achievementAdapter.initRecyclerView(recyclerView);
        } else {
            DemandListAdapter demandAdapter = new DemandListAdapter(getActivity(), collegeId);
            demandAdapter.initRecyclerView(recyclerView);
        }
    }

    @Override
    protected void loadData() {
        if (recyclerView != null) {
            recyclerView.setRefresh(true);
        }
    }

    private void showIntroduction() {
        TextView nameView = (TextView) rootView.findViewById(R.id.tv_college_intro_name);
        TextView addressView = (TextView) rootView.findViewById(R.id.tv_college_intro_address);
        TextView subjectView = (TextView) rootView.findViewById(R.id.tv_college_intro_subject);
        TextView tecNumView = (TextView) rootView.findViewById(R.id.tv_college_intro_tec_num);
        TextView expertNumView = (TextView) rootView.findViewById(R.id.tv_college_intro_expert_num);
        TextView labNumView = (TextView) rootView.findViewById(R.id.tv_college_intro_lab_num);
        // A missing detail leaves every view with the layout's own text.
        if (detailInfo == null) {
            return;
        }
        nameView.setText(textOf(detailInfo.collegeName));
        // Province and city are joined with one space even when one is empty: province "A" and no
        // city gives "A ".
        addressView.setText(textOf(detailInfo.province) + " " + textOf(detailInfo.city));
        subjectView.setText(textOf(detailInfo.subject));
        tecNumView.setText(textOf(detailInfo.tecNum));
        expertNumView.setText(textOf(detailInfo.expertNum));
        labNumView.setText(textOf(detailInfo.labNum));
    }

    /**
     * Null and empty both become "", so setText never gets null.
     */
    private String textOf(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
