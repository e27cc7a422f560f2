/*
 * Runs the second step of a project registration: it splits the sign-up info's projects into those
 * with isTec 0, shown as editable header rows above the list, and the rest, which seed the
 * selectable ProjectSelectAdapter list. The host calls setData with the sign info and fair id, and
 * initView reads both, so setData has to come first. Header rows are added or edited through
 * AddProjectActivity, whose result updates both techProjects and signInfo.projectList, or deleted
 * after a confirm dialog and a server request. Submit checks that something is chosen, posts the
 * header project ids with the adapter's industry choices, and on success asks the host activity,
 * which must implement ResultCallback, to show step three.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.activity.action.AddProjectActivity;
import com.fentavik.registration.ProjectSelectAdapter;
import com.fentavik.callback.DialogCallback;
import com.fentavik.callback.ResultCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.utils.LogUtil;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目报名第二步
 * 描述：第二步
 */
public class ProjectRegistActionStep2Fragment extends LazyBaseFragment
{
    private MyRefreshRecyclerView recyclerView;
    private LinearLayout projectListContainer;
    private View divider;
    private ProjectSelectAdapter projectAdapter;
    private TextView addProjectText;
    private TextView submitText;

    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still showing.
     */
    private ConfirmDialog deleteDialog;

    private String tag = ProjectRegistActionStep2Fragment.class.getSimpleName();
    private UserSignInfoResponse.UserSignInfo signInfo;
    private String fairId;
    /**
     * techProjects feeds the header rows and otherProjects is handed to the adapter as preset
     * rows; setData clears and refills both.
     */
    private ArrayList<UserSignInfoResponse.ProjectInfo> techProjects=new ArrayList<>();
    private ArrayList<UserSignInfoResponse.ProjectInfo> otherProjects=new ArrayList<>();

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement
     * ResultCallback fails there with ClassCastException.
     */
    private ResultCallback callback;

    /**
     * Written by validateSelection and read by submitSelection, so a submit always sends the
     * values from the last successful validation.
     */
    private String selectedIds="";
    private String selectedIdTypes="";

    /**
     * Appends to both lists without clearing them, so callers clear them first as setData does; a
     * null signInfo or projectList leaves both lists empty.
     */
    private void loadProjects(){
        if (signInfo != null && signInfo.projectList != null) {
            int size = signInfo.projectList.size();
            LogUtil.log(tag, "initData = " + size);

            UserSignInfoResponse.ProjectInfo projectInfo;
            for (int i = 0; i < size; i++) {
                projectInfo = signInfo.projectList.get(i);
                if(projectInfo.isTec==0){
                    techProjects.add(projectInfo);
                }else{
                    if (!"nxjssc".equals("wuhan") || !"nxjssc".equals("gjls") || !"nxjssc".equals("longyan") || !"nxjssc".equals("yichun")) {
                        otherProjects.add(projectInfo);
                    }
                }
            }
        }
    }

    /**
     * An id above 0 opens the screen in edit mode, with the id passed as a string; 0 opens it for
     * a new project. Request code 0 is the one onActivityResult handles.
     */
    private void openAddProject(int id)
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddProjectActivity.class);

        // A null industry list is replaced by an empty one on signInfo itself, so the extra is
        // never null and later readers see the same list.
        if (signInfo.industryType == null) {
            signInfo.industryType = new ArrayList<>();
        }

        intent.putExtra("com.fentavik.object", signInfo.industryType);

        if (id > 0) {
            intent.putExtra("com.fentavik.boolean", true);
            intent.putExtra("id", "" + id);
        } else {
            intent.putExtra("com.fentavik.boolean", false);
        }

        intent.putExtra("com.fentavik.fairId", fairId);
        startActivityForResult(intent, 0);
    }

    /**
     * Removes only the first matching entry; breaking right away keeps the loop from reading past
     * the shrunken list. The header rows are redrawn even when the list passed in is
     * signInfo.projectList.
     */
    private void removeProjectById(ArrayList<UserSignInfoResponse.ProjectInfo> projectInfoList, int id)
    {
        int size = projectInfoList.size();
        for (int k = 0; k < size; k++) {
            if (projectInfoList.get(k).id == id) {
                projectInfoList.remove(k);
                break;
            }
        }

        refreshProjectList();
    }

    /**
     * A new dialog replaces the field on every call; cancelling does nothing and confirming hands
     * the id to onDeleteConfirmed.
     */
    private void confirmDelete(int id) {
        deleteDialog = new ConfirmDialog(getContext(), getString(R.string.project_delete_tip), "", getString(R.string.common_cancel), getString(R.string.common_confirm));
        deleteDialog.setCallback(new DialogCallback()
        {
            @Override
            public void onCancel()
            {

            }

            @Override
            public void onConfirm(Bundle extra)
            {
                onDeleteConfirmed(id);
            }
        });
        deleteDialog.show();
    }

    /**
     * Changes the title on the first signInfo entry with this id, and does nothing when there is
     * no sign info or no match.
     */
    private void updateProjectTitle(int id, String title)
    {
        if (signInfo != null && signInfo.projectList != null) {
            int size = signInfo.projectList.size();
            for (int i = 0; i < size; i++) {
                UserSignInfoResponse.ProjectInfo projectInfo = signInfo.projectList.get(i);
                if (projectInfo.id == id) {
                    projectInfo.title = title;
                    break;
                }
            }
        }
    }

    /**
     * Fails with a toast only when there are no header projects and the adapter has nothing
     * selected. Otherwise the header ids are joined with commas and the trailing comma cut, so ids
     * 3 and 7 give "3,7". The result then rests on projectAdapter.validateSelection(), and
     * selectedIdTypes is updated only when that passes.
     */
    private boolean validateSelection(){
        boolean result=false;

        selectedIds="";

        if(techProjects.size()<=0&&TextUtils.isEmpty(projectAdapter.getSelectedIds())){
            ToastUtil.show(getActivity(), R.string.please_select_project);
            return result;
        }

        for(int i=0;i<techProjects.size();i++){
            selectedIds+=techProjects.get(i).id+",";
        }

        if(selectedIds.length()>0){
            selectedIds=selectedIds.substring(0,selectedIds.length()-1);
        }

        if(projectAdapter.validateSelection()){
            result=true;
            selectedIdTypes=projectAdapter.getSelectedIndustries();
        }

        return result;
    }

    /**
     * Posts eId, ids and idTypes to submitSignProjectsUrl; "ids" carries only the header project
     * ids, while the adapter's choices travel in "idTypes".
     */
    private void submitSelection(){
        HashMap<String, String> params = new HashMap<>();
        params.put("eId", ""+fairId);
        params.put("ids", selectedIds);
        params.put("idTypes", selectedIdTypes);

        ApiRequest request=new ApiRequest();
        request.setUrl(ApiConfig.getInstance().submitSignProjectsUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);

        TaskUtil.TaskThread taskThread=TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int taskId, KyException e, Bundle params) {
                hideLoading();
                // A taskId of 1 is treated as success. Any other value goes to handleError. The
                // host callback may be null and is then skipped.
                if (taskId == 1) {
                    ToastUtil.show(getActivity(), R.string.submit_success);
                    if(callback!=null){
                        callback.showStep3();
                    }
                } else {
                    handleError(taskId, e);
                }
            }
        });
        trackThread(taskThread);
        startThread(taskThread);
    }

    /**
     * Ids of 0 or below are ignored, so no delete request is sent for them.
     */
    private void onDeleteConfirmed(int id)
    {
        if (id > 0) {
            requestDeleteProject(id);
        }
    }

    /**
     * Removes the first entry with this id from signInfo.projectList and leaves the other lists
     * alone.
     */
    private void removeProjectFromInfo(int id)
    {
        if (signInfo != null && signInfo.projectList != null) {
            int size = signInfo.projectList.size();
            for (int i = 0; i < size; i++) {
                UserSignInfoResponse.ProjectInfo projectInfo = signInfo.projectList.get(i);
                if (projectInfo.id == id) {
                    signInfo.projectList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds every header row from techProjects; with no projects it hides both the container
     * and the divider and stops there.
     */
    private void refreshProjectList()
    {
        projectListContainer.removeAllViews();

        int size = techProjects.size();
        if (size <= 0) {
            projectListContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        projectListContainer.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        UserSignInfoResponse.ProjectInfo projectInfo;
        for (int i = 0; i < size; i++) {
            projectInfo = techProjects.get(i);
            if (projectInfo == null) {
                continue;
            }

            // Copied into a final variable because the two click listeners below capture it.
            final UserSignInfoResponse.ProjectInfo project = projectInfo;

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_project_item, null, false);
            TextView titleText = (TextView) view.findViewById(R.id.tv_action_project_title);
            TextView editText = (TextView) view.findViewById(R.id.tv_action_project_edit);
            TextView deleteText = (TextView) view.findViewById(R.id.tv_action_project_delete);

            titleText.setText(projectInfo.title);
            editText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (project.id > 0) {
                        openAddProject(project.id);
                    }
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    confirmDelete(project.id);
                }
            });

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            projectListContainer.addView(view, lp);
        }
    }

    /**
     * On success the project is removed from techProjects, which also redraws the header, and from
     * signInfo.projectList; a failure goes to handleError and leaves both lists unchanged.
     */
    private void requestDeleteProject(int id){
        HashMap<String,String> params=new HashMap<>();
        params.put("id",""+id);

        ApiRequest request=new ApiRequest();
        request.setUrl(ApiConfig.getInstance().deleteSignProjectUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);

        TaskUtil.TaskThread taskThread=TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int taskId, KyException e, Bundle params) {
                hideLoading();
                if (taskId == 1) {
                    ToastUtil.show(getActivity(), R.string.common_delete_success);
                    removeProjectById(techProjects, id);
                    removeProjectFromInfo(id);
                } else {
                    handleError(taskId, e);
                }
            }
        });
        trackThread(taskThread);
        startThread(taskThread);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.project_regist_action_step2_layout, null, false);
    }

    /**
     * Left empty because initView starts the list refresh itself.
     */
    @Override
    protected void loadData()
    {

    }

    /**
     * Must be called before initView, which reads signInfo.industryType, fairId and otherProjects;
     * a null userSignInfo leaves both lists empty.
     */
    public void setData(UserSignInfoResponse.UserSignInfo userSignInfo,String fairId){
        this.signInfo=userSignInfo;
        this.fairId=fairId;

        techProjects.clear();
        otherProjects.clear();
        loadProjects();
    }

    @Override
    protected void initView()
    {
        // The header holds the editable project rows and a divider, both hidden until
        // refreshProjectList finds something in techProjects.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.regitstration_action_step2_header, null, false);
        projectListContainer = (LinearLayout) headerView.findViewById(R.id.ll_action_step2_header);
        divider=headerView.findViewById(R.id.line);
        divider.setVisibility(View.GONE);

        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);
        projectAdapter = new ProjectSelectAdapter(getActivity(), fairId);
        projectAdapter.setIndustryTypes(signInfo.industryType);
        recyclerView.addHeaderView(headerView);

        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        projectAdapter.initRecyclerView(recyclerView);

        // The preset rows are handed over before the first refresh is started.
        projectAdapter.setPreDataList(otherProjects);
        recyclerView.setRefresh(true);

        addProjectText = (TextView) rootView.findViewById(R.id.tv_add_project);
        submitText=(TextView) rootView.findViewById(R.id.tv_submit);

        addProjectText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openAddProject(0);
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateSelection()) {
                    submitSelection();
                }
            }
        });

        // Draws the header rows from the techProjects list that setData filled.
        refreshProjectList();
    }

    /**
     * Only request code 0 with RESULT_OK is handled, and a missing "id" extra gives -1. On an edit
     * the old entry is dropped, the new one goes to the front of techProjects and to the end of
     * signInfo.projectList, and updateProjectTitle sets its title; a new project is added the same
     * way without removal. The header is redrawn in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode==0&&resultCode==Activity.RESULT_OK){
            if(data!=null){
                int id=data.getIntExtra("id",-1);
                String title=data.getStringExtra("title");
                boolean hasId=data.getBooleanExtra("com.fentavik.boolean",false);

                UserSignInfoResponse.ProjectInfo projectInfo=new UserSignInfoResponse.ProjectInfo();
                projectInfo.id=id;
                projectInfo.title=title;
                projectInfo.isTec=0;

                if (hasId) {
                    removeProjectById(techProjects, id);
                    techProjects.add(0,projectInfo);

                    removeProjectById(signInfo.projectList, id);
                    signInfo.projectList.add(projectInfo);

                    updateProjectTitle(id, title);
                } else {
                    techProjects.add(0,projectInfo);
                    signInfo.projectList.add(projectInfo);
                }

                refreshProjectList();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ResultCallback) activity;
    }

    /**
     * Dismisses a confirm dialog that may still be open so it does not outlive the fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(deleteDialog!=null){
            deleteDialog.dismiss();
            deleteDialog=null;
        }
    }
}
