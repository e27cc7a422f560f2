/*
 * Lets the user pick projects for an event and an industry category for each picked project, then
 * checks and encodes the choice. Three maps share the state as strings: selectedIds maps a row
 * position to a project id, while positionByProject and industryByProject map a project id to the
 * chosen chip index and to the industry type id. Call setIndustryTypes before setPreDataList so
 * preselected industries resolve to the right chip. Call validateSelection before reading
 * getSelectedIndustries, because validation is what fills that string.
 */
package com.fentavik.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.R;
import com.fentavik.protocol.data.ActionProjectData;
import com.fentavik.protocol.data.UserProjectListResponse;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.view.TextPopulator;
import com.fentavik.view.recyclerview.ActionMyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectSelectAdapter extends ActionMyRefreshRecyclerBaseAdapter {
    private String tag = ProjectSelectAdapter.class.getSimpleName();
    /**
     * The key is the row position and the value the project id, both as strings; a project counts
     * as selected when its id appears among the values.
     */
    private HashMap<String, String> selectedIds = new HashMap<>();
    // 项目ID到行业类别位置及行业类别ID的映射关系
    private HashMap<String, String> positionByProject = new HashMap<>();
    /**
     * Written together with positionByProject by recordIndustry, and cleared together with it when
     * a project is unselected.
     */
    private HashMap<String, String> industryByProject = new HashMap<>();
    private String eventId = "";
    private final int checkedFlag = 1;
    private final int uncheckedFlag = 2;
    /**
     * Chip labels in the same order as industryTypes, so a chip index is also an index into
     * industryTypes.
     */
    private ArrayList<String> industryNames = new ArrayList<>();
    private ArrayList<UserSignInfoResponse.IndustryType> industryTypes;

    /**
     * Set only by a validateSelection run that has at least one selected project; otherwise it
     * keeps its previous value, which starts empty.
     */
    private String selectedIndustries = "";

    public ProjectSelectAdapter(Context context, String eventId) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.eventId = eventId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the item's XML root are not
        // applied.
        View view = mInflater.inflate(R.layout.registration_action_project_item, null, false);
        ProjectViewHolder viewHolder = new ProjectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
        final ActionProjectData data = mDataList.get(position);
        if (data != null) {
            viewHolder.titleView.setText(data.title);
            // Tapping the header toggles this project; position is the final value captured at
            // bind time.
            viewHolder.industryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(position, data.id);
                }
            });

            // A new TextPopulator is built on every bind. A chip tap stores the chip index and the
            // industry type id at that same index in industryTypes, and does not rebind the row.
            TextPopulator textPopulator = new TextPopulator(mContext, new TextPopulator.SelectInterface() {
                @Override
                public void select(int pos) {
                    recordIndustry(pos, data.id, industryTypes.get(pos).id);
                }
            });

            textPopulator.populate(viewHolder.typeLayout, industryNames);

            // Selected rows restore the stored chip, or show no chip when no industry has been
            // picked yet, and show the chip area. Unselected rows clear the chips and hide the
            // area.
            if (selectedIds.containsValue("" + data.id)) {
                if (findPosition(data.id) != -1) {
                    textPopulator.setSelectPos(findPosition(data.id));
                } else {
                    textPopulator.clearSelect();
                }
                viewHolder.selectIcon.setBackgroundResource(R.drawable.checked_mark);
                viewHolder.typeLayout.setVisibility(View.VISIBLE);
            } else {
                textPopulator.clearSelect();
                viewHolder.selectIcon.setBackgroundResource(R.drawable.unchecked_mark);
                viewHolder.typeLayout.setVisibility(View.GONE);
            }
        }
    }

    private class ProjectViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout industryLayout;
        public ImageView selectIcon;
        public TextView titleView;
        public RelativeLayout typeLayout;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            industryLayout = (LinearLayout) itemView.findViewById(R.id.ll_industry);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            typeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_industry_type);
        }
    }

    // 切换项目的选中状态
    private void toggleSelection(int position, int id) {
        // Unselecting removes the entry keyed by this row's position and drops the project's
        // industry choice, so reselecting starts with no chip. notifyDataSetChanged then rebinds
        // every row so icons and chip areas follow the maps.
        if (selectedIds.containsValue("" + id)) {
            selectedIds.remove("" + position);
            industryByProject.remove("" + id);
            positionByProject.remove("" + id);
        } else {
            selectedIds.put("" + position, "" + id);
        }
        notifyDataSetChanged();
    }

    private void recordIndustry(int pos, int id, int type) {
        // Both values are stored as strings; a later call for the same project replaces the
        // earlier choice.
        industryByProject.put("" + id, "" + type);
        positionByProject.put("" + id, "" + pos);
    }

    /**
     * Returns the saved chip index for the project, or -1 when it has no industry recorded. For
     * example, industryByProject {"12":"3"} with positionByProject {"12":"1"} gives
     * findPosition(12) = 1.
     */
    private int findPosition(int id) {
        int position = -1;
        for (String key : industryByProject.keySet()) {
            String value = industryByProject.get(key);
            String pos = positionByProject.get(key);
            if (!TextUtils.isEmpty(value) && key.equals("" + id)) {
                position = Integer.parseInt(pos);
            }
        }
        return position;
    }

    /**
     * Joins the selected project ids with commas in HashMap iteration order, which need not match
     * list order. For example, {"0":"12","2":"15"} gives "12,15" or "15,12", and no selection
     * gives "".
     */
    public String getSelectedIds() {
        String id = "";
        for (String key : selectedIds.keySet()) {
            id += selectedIds.get(key) + ",";
        }
        if (id.length() > 0) {
            id = id.substring(0, id.length() - 1);
        }
        return id;
    }

    /**
     * Finds the chip index of an industry type id. An unknown id, or an empty industryNames list,
     * falls back to index 0, the first chip.
     */
    private int indexOfIndustry(int industry) {
        int index = 0;
        for (int i = 0; i < industryNames.size(); i++) {
            if (industryTypes.get(i).id == industry) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 根据项目列表初始化选中项目及项目ID和行业类别ID映射关系
     *
     * @param preList 项目列表数据
     */
    @Override
    public void setPreDataList(ArrayList<? extends ActionProjectData> preList) {
        super.setPreDataList(preList);
        if (preList != null) {
            int len = preList.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Every element must be a UserSignInfoResponse.ProjectInfo, or this cast
                    // throws.
                    UserSignInfoResponse.ProjectInfo data = (UserSignInfoResponse.ProjectInfo) preList.get(i);
                    if (data != null) {
                        // Preselected projects are keyed by their index in preList. Their industry
                        // is recorded with the chip index from indexOfIndustry, which reads
                        // industryTypes, so that list has to be set first.
                        selectedIds.put(i + "", data.id + "");
                        recordIndustry(indexOfIndustry(data.industryType), data.id, data.industryType);
                    }
                }
            }
        }
    }

    /**
     * Appends to industryNames without clearing it; a null industryTypes leaves the names
     * unchanged.
     */
    private void buildIndustryNames() {
        if (industryTypes != null) {
            int length = industryTypes.size();
            for (int i = 0; i < length; i++) {
                UserSignInfoResponse.IndustryType data = industryTypes.get(i);
                industryNames.add(data.name);
            }
        }
    }

    public void setIndustryTypes(ArrayList<UserSignInfoResponse.IndustryType> list) {
        industryTypes = list;
        buildIndustryNames();
    }

    /**
     * 项目信息提交验证
     *
     * @return 验证结果
     */
    public boolean validateSelection() {
        boolean bResult = true;
        // With no selected project the check passes at once, and selectedIndustries keeps its
        // earlier value.
        if (selectedIds.size() > 0) {
            // A toast asks for a project type and the result is false when no project has any
            // industry recorded.
            if (industryByProject.size() <= 0) {
                bResult = false;
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.please_select_project_type));
            } else {
                String industryId = "";
                // Every selected id needs an industry; the first one without one shows a toast and
                // returns false. For example, ids "12,15" with industryByProject
                // {"12":"3","15":"7"} build "12_3,15_7".
                String[] projects = getSelectedIds().split(",");
                String industries = "";
                if (getSelectedIds() != null) {
                    for (int i = 0; i < projects.length; i++) {
                        industryId = "";
                        for (String key : industryByProject.keySet()) {
                            // Scans every key and keeps the value whose key equals the project id;
                            // it stays empty when no key matches.
                            industryId = key.equals(projects[i]) ? industryByProject.get(key) : industryId;
                        }
                        if (TextUtils.isEmpty(industryId)) {
                            ToastUtil.show(mContext, mContext.getResources().getString(R.string.please_select_project_type));
                            return false;
                        } else {
                            industries += projects[i] + "_" + industryId + ",";
                        }
                    }
                }

                if (industries.length() > 0) {
                    // Drops the trailing comma left by the loop.
                    selectedIndustries = industries.substring(0, industries.length() - 1);
                }
            }
        }
        return bResult;
    }

    public String getSelectedIndustries() {
        return selectedIndustries;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().userProjectListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        // eId carries the event id given to the constructor on every page request.
        params.put("eId", eventId);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return UserProjectListResponse.class;
    }

    /**
     * Returns the reply's data list unchanged, which may be null or empty; a null response gives
     * null.
     */
    @Override
    public ArrayList<? extends ActionProjectData> onRefreshData(BaseResponse response, int pageNumber) {
        ArrayList<? extends ActionProjectData> dataList = null;
        UserProjectListResponse projectInfoData = (UserProjectListResponse) response;
        if (projectInfoData != null) {
            dataList = projectInfoData.data;
        }
        return dataList;
    }
}
