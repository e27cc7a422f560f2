/*
 * Gives the base refresh adapter the fair-project list url, the pageIndex page key, a page size of
 * 10 with the fair id and user name, and UserProjectListResponse as the type to read.
 * onRefreshData returns that response's ActionProjectData list, rows from the inherited mDataList
 * show each title, and a debounced tap hands the item id to the registered listener.
 */
package com.fentavik.registration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.ActionProjectData;
import com.fentavik.protocol.data.UserProjectListResponse;
import com.fentavik.utils.ClickUtil;
import com.fentavik.view.recyclerview.ActionMyRefreshRecyclerBaseAdapter;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the projects shown at one fair, or of one exhibitor's projects there when a user
 * name is given. A tap reports the project's id to the ProjectItemClickListener.
 */
public class ProjectListHelper extends ActionMyRefreshRecyclerBaseAdapter {
    private String fairId;
    private String userName;
    /**
     * Null until setOnItemClickListener is called; until then taps do nothing.
     */
    private ProjectItemClickListener listener;

    /**
     * Receives the tapped row's ActionProjectData.id.
     */
    public interface ProjectItemClickListener {
        void onItemClick(int infoId);
    }

    public ProjectListHelper(Context context, String fairId, String userName) {
        super(context, context.getResources().getString(R.string.no_data_tip));
        this.fairId = fairId;
        this.userName = userName;
    }

    public void setOnItemClickListener(ProjectItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().fairProjectListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageNumber) {
        params.put("pageSize", "10");
        params.put("eId", fairId);
        // The user name goes in as given; a null name is stored as a null value, which HashMap
        // allows.
        params.put("userName", userName);
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return UserProjectListResponse.class;
    }

    @Override
    public ArrayList<? extends ActionProjectData> onRefreshData(BaseResponse response, int pageNumber) {
        // A null response yields null rather than an empty list.
        UserProjectListResponse projectResponse = (UserProjectListResponse) response;
        return projectResponse != null ? projectResponse.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProjectViewHolder(mInflater.inflate(R.layout.action_project_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
        // No cast is needed because this base adapter's mDataList already yields
        // ActionProjectData.
        final ActionProjectData data = mDataList.get(position);
        if (data != null) {
            viewHolder.titleView.setText(data.title);
            // Setting a fresh listener on each bind makes a recycled row report the id at its
            // current position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked first, so with none set the short-circuit skips
                    // isFastClick and the tap does not update ClickUtil's last-click time.
                    if (listener != null && !ClickUtil.isFastClick()) {
                        listener.onItemClick(data.id);
                    }
                }
            });
        }
    }

    /**
     * Inner holder whose ll_item view is the tap target and whose tv_title shows the project
     * title.
     */
    private class ProjectViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView titleView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
