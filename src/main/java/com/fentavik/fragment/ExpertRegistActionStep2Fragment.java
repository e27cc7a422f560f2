/*
 * Second step of an expert sign-up form: it collects a face photo, a work subject, an
 * introduction, the expert's normal projects, industry selections and an optional video-dock block
 * with a title, content and a time window, then posts them all in one request. The host calls
 * setUserSignInfo before the view is built; that call splits the saved projects into normal and
 * technical lists. initView then wires the views, fills them from that data and normalises the
 * dock times. A background photo upload shares four flags with the submit button, so a tap during
 * an upload waits until the upload ends. Normal projects are added or edited in a separate
 * activity and deleted through a server call, and each change rebuilds their header rows.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.velmetia.middleplugin.imageupload.ImageUploadCallback;
import com.velmetia.middleplugin.imageupload.ImageUploadListener;
import com.velmetia.middleplugin.imageupload.ImageUploadTool;
import com.velmetia.middleplugin.imageupload.ImageViewControl;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.registration.ProjectSelectAdapter;
import com.fentavik.activity.action.AddProjectActivity;
import com.fentavik.callback.DialogCallback;
import com.fentavik.callback.ResultCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.utils.DateUtil;
import com.fentavik.utils.PickerConfig;
import com.fentavik.utils.LogUtil;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 专家报名页面的Fragment
 用于填写专家详细资料
 */
public class ExpertRegistActionStep2Fragment extends LazyBaseFragment implements View.OnClickListener {
    /**
     * Log tag, used by initProjects.
     */
    private String tag = ExpertRegistActionStep2Fragment.class.getSimpleName();

    private MyRefreshRecyclerView recyclerView;
    private LinearLayout projectHeaderLayout;
    private View projectDivider;

    private TextView addProjectView;
    private TextView submitView;
    private ProjectSelectAdapter industryAdapter;

    /**
     * Upload state shared by the submit button and the image upload callback. uploaded and
     * uploadFailed record the last outcome, uploading is true while a request runs, and
     * submitAfterUpload marks a tap that arrived during an upload. Each new photo pick resets the
     * first three before uploading.
     */
    private boolean uploaded = false;
    private boolean uploadFailed = false;
    private boolean submitAfterUpload = false;
    private boolean uploading = false;

    /**
     * A new dialog or picker is built on every open; these fields keep only the latest one.
     */
    private ConfirmDialog deleteDialog;

    private TimePickerDialog startTimeDialog;
    private TimePickerDialog endTimeDialog;

    private com.jzxiang.pickerview.listener.OnDateSetListener startTimeListener;
    private com.jzxiang.pickerview.listener.OnDateSetListener endTimeListener;

    /**
     * Host activity, set in onAttach; it is told to show the third step after a successful submit.
     */
    private ResultCallback callback;
    /**
     * Both are set by setUserSignInfo. initView dereferences userSignInfo, so the setter must run
     * before the view is built.
     */
    private UserSignInfoResponse.UserSignInfo userSignInfo;
    private String fairId;

    /**
     * Projects split by isTec. Normal ones (isTec 0) are drawn as editable rows in the header. The
     * rest go to the industry adapter as its initial data.
     */
    private ArrayList<UserSignInfoResponse.ProjectInfo> normalProjects = new ArrayList<>();
    private ArrayList<UserSignInfoResponse.ProjectInfo> techProjects = new ArrayList<>();

    private EditText subjectEdit;
    private EditText introductionEdit;
    private LinearLayout facePhotoLayout;
    private SwitchButton videoDockSwitch;
    private LinearLayout videoDockLayout;
    private EditText videoDockTitleEdit;
    private EditText videoDockContentEdit;
    private TextView startTimeView;
    private TextView endTimeView;

    private ImageViewControl facePhotoUploader;

    /**
     * The previously saved photo url. submitForm sends it when no new upload has produced a
     * result.
     */
    private String facePhotoUrl;
    private String subject;
    private String introduction;
    /**
     * Both are filled by validateForm and read by submitForm, so validation must run before each
     * send.
     */
    private String projectIds = "";
    private String projectIdTypes = "";

    /**
     * beginTime and endTime are the overall window from the sign info and bound both pickers.
     * videoBeginTime and videoEndTime are the chosen dock times. All four are meant to use the
     * yyyy-MM-dd HH:mm pattern.
     */
    private String beginTime = "";
    private String endTime = "";

    private String videoBeginTime = "";
    private String videoEndTime = "";

    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler and buttons inside this root are looked up in initView.
        rootView = inflater.inflate(R.layout.project_regist_action_step2_layout, container, false);
    }

    /**
     * Replaces the sign info and rebuilds both project lists from it. Clearing the lists first
     * keeps a repeated call from duplicating entries. No view is touched here.
     */
    public void setUserSignInfo(UserSignInfoResponse.UserSignInfo userSignInfo, String fairId) {
        this.userSignInfo = userSignInfo;
        this.fairId = fairId;
        normalProjects.clear();
        techProjects.clear();
        initProjects();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        // The header holds the form fields and the normal-project rows. It is added to the
        // recycler so it scrolls together with the industry list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout
                .regitstration_action_expert_step2_header, null, false);

        projectHeaderLayout = (LinearLayout) headerView.findViewById(R.id.ll_action_step2_header);
        projectDivider = headerView.findViewById(R.id.line);
        // Hidden until refreshProjectViews finds at least one normal project.
        projectHeaderLayout.setVisibility(View.GONE);
        projectDivider.setVisibility(View.GONE);

        subjectEdit = (EditText) headerView.findViewById(R.id.et_regist_action_work);
        introductionEdit = (EditText) headerView.findViewById(R.id.et_regist_action_expert_introduction);
        videoDockLayout = (LinearLayout) headerView.findViewById(R.id.ll_video_dock);
        videoDockSwitch = (SwitchButton) headerView.findViewById(R.id.is_open_video_dock);
        // Shows the dock fields only while the switch is on. validateForm and submitForm read the
        // same switch state to decide whether the dock fields count.
        videoDockSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {

            @Override
            public void OnChanged(View v, boolean checkState) {
                if (videoDockSwitch.isChoose()) {
                    videoDockLayout.setVisibility(View.VISIBLE);
                } else {
                    videoDockLayout.setVisibility(View.GONE);
                }
            }
        });
        videoDockTitleEdit = (EditText) headerView.findViewById(R.id.et_video_dock_title);
        videoDockContentEdit = (EditText) headerView.findViewById(R.id.et_video_dock_content);
        startTimeView = (TextView) headerView.findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = (TextView) headerView.findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);

        facePhotoLayout = (LinearLayout) headerView.findViewById(R.id.ll_upload_face_photo);
        facePhotoUploader = new ImageViewControl(getActivity(), facePhotoLayout, true, 1, 1);
        // Tapping add opens the image picker with request code 0. onActivityResult treats that
        // code as the photo pick and starts the upload.
        facePhotoUploader.setListener(new ImageUploadListener() {
            @Override
            public void onAddImage() {
                com.imnjh.imagepicker.SImagePicker.from(ExpertRegistActionStep2Fragment.this).pickText(R.string.common_confirm).pickMode(2)
                        .showCamera(true).cropFilePath(PickerConfig.getCropFilePath())
                        .forResult(0);
            }
        });
        facePhotoUploader.setDefaultImage("");

        // These watchers keep subject and introduction trimmed and current, including when
        // showExistingData sets the text. validateForm and submitForm read the fields, not the
        // views.
        subjectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                subject = subjectEdit.getText().toString().trim();
            }
        });

        introductionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                introduction = introductionEdit.getText().toString().trim();
            }
        });

        recyclerView = (MyRefreshRecyclerView) rootView.findViewById(R.id.rv_com_recyclerview);

        // The adapter gets fairId and the sign info's industry types, so userSignInfo must be
        // non-null at this point.
        industryAdapter = new ProjectSelectAdapter(getActivity(), fairId);
        industryAdapter.setIndustryTypes(userSignInfo.industryType);

        recyclerView.addHeaderView(headerView);

        AnimRFLinearLayoutManager manager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        industryAdapter.initRecyclerView(recyclerView);
        // Technical projects become the adapter's initial list; they never appear as header rows.
        industryAdapter.setPreDataList(techProjects);
        recyclerView.setRefresh(true);

        addProjectView = (TextView) rootView.findViewById(R.id.tv_add_project);
        submitView = (TextView) rootView.findViewById(R.id.tv_submit);

        addProjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddProject(0);
            }
        });

        // Validation runs first, then the upload flags decide. A finished upload, or no upload at
        // all, sends at once. A failed upload only shows a toast until a new pick resets the flag.
        // A running upload defers the send to onSingleUploadSuccess.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    if (uploaded) {
                        submitForm();
                    } else if (uploadFailed) {
                        ToastUtil.show(getActivity(), getString(R.string.upload_image_fail));
                    } else if (uploading) {
                        // submit once the running upload has finished
                        submitAfterUpload = true;
                        // The progress shown here stays up until submitForm's request completes,
                        // or until the upload fails.
                        showProgress();
                    } else {
                        submitForm();
                    }
                }

            }
        });

        // Saved values are filled in before the rows and times are drawn. Setting the text also
        // fires the watchers above.
        showExistingData();

        refreshProjectViews();

        if (userSignInfo != null) {
            // isOpenVideoDock 1 turns the switch and block on; any other value turns them off.
            if (userSignInfo.isOpenVideoDock == 1) {
                videoDockSwitch.setCheck(true);
                videoDockLayout.setVisibility(View.VISIBLE);
            } else {
                videoDockSwitch.setCheck(false);
                videoDockLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(userSignInfo.videoDockTitle)) {
                videoDockTitleEdit.setText(userSignInfo.videoDockTitle);
            }
            if (!TextUtils.isEmpty(userSignInfo.videoDockContent)) {
                videoDockContentEdit.setText(userSignInfo.videoDockContent);
            }
            // When no dock time was saved, the dock time falls back to the sign info's own begin
            // or end time, so the pickers first open at the window's edges.
            if (!TextUtils.isEmpty(userSignInfo.videoDockBeginTime)) {
                videoBeginTime = userSignInfo.videoDockBeginTime;

            } else {
                videoBeginTime = userSignInfo.beginTime;
            }
            if (!TextUtils.isEmpty(userSignInfo.videoDockEndTime)) {
                videoEndTime = userSignInfo.videoDockEndTime;
            } else {
                videoEndTime = userSignInfo.endTime;
            }

            beginTime = userSignInfo.beginTime;
            endTime = userSignInfo.endTime;
            Date startDate = null;
            Date endDate = null;
            // Parsing and reformatting with the pattern used by the pickers and by validateForm's
            // range check keeps both dock times in one form. Both parses sit in one try, so if the
            // first fails the second is skipped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                startDate = sdf.parse(videoBeginTime);
                endDate = sdf.parse(videoEndTime);
            } catch (Exception e) {
                // ignore
            }

            // Times that do not parse are kept as they are, and the views stay empty.
            if (startDate != null && endDate != null) {
                videoBeginTime = sdf.format(startDate);
                videoEndTime = sdf.format(endDate);

                startTimeView.setText(sdf.format(startDate));
                endTimeView.setText(sdf.format(endDate));
            }
        }

        // Each listener writes the picked moment into a field and into a view. The range check in
        // validateForm reads the field, and the emptiness checks read the view text.
        startTimeListener = new com.jzxiang.pickerview.listener.OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                Date date = new Date(millseconds);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                videoBeginTime = sdf.format(date);
                startTimeView.setText(videoBeginTime);
            }
        };

        endTimeListener = new com.jzxiang.pickerview.listener.OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                Date date = new Date(millseconds);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                videoEndTime = sdf.format(date);
                endTimeView.setText(videoEndTime);
            }
        };
    }

    /**
     * Adds entries with isTec 0 to normalProjects and any other value to techProjects. With no
     * sign info or no list, nothing is added.
     */
    private void initProjects() {
        if (userSignInfo != null && userSignInfo.projectList != null) {
            int size = userSignInfo.projectList.size();
            LogUtil.log(tag, "initData = " + size);
            for (int i = 0; i < size; i++) {
                UserSignInfoResponse.ProjectInfo project = userSignInfo.projectList.get(i);
                if (project.isTec == 0) { // normal project
                    normalProjects.add(project);
                } else { // tec project
                    techProjects.add(project);
                }
            }
        }
    }

    /**
     * Opens the add/edit project activity with request code 1. An id above 0 puts the activity in
     * edit mode for that project, and 0, as sent by the add button, creates a new one. The
     * industry list is created when null, so the extra is never null.
     */
    private void startAddProject(int id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddProjectActivity.class);
        if (userSignInfo.industryType == null) {
            userSignInfo.industryType = new ArrayList<>();
        }

        intent.putExtra("com.fentavik.object", userSignInfo.industryType);

        if (id > 0) {
            intent.putExtra("com.fentavik.boolean", true);
            intent.putExtra("id", "" + id);
        } else {
            intent.putExtra("com.fentavik.boolean", false);
        }

        intent.putExtra("com.fentavik.fairId", fairId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);

            // Only the first picked path is uploaded. The flags are set before the upload starts,
            // so a submit tap in between is deferred rather than sent without the photo.
            if (pathList != null && pathList.size() > 0) {
                uploadFailed = false;
                uploaded = false;
                uploading = true;
                File attachFile = new File(pathList.get(0));
                ImageUploadTool.getInstance().uploadImage(attachFile, null, true, new ImageUploadCallback() {

                    @Override
                    public void onUploadFailed() {
                        uploadFailed = true;
                        // Clearing the deferred submit, and hiding its progress, means a later
                        // successful upload will not send the form without a new tap. The flag
                        // reset before each upload leaves submitAfterUpload untouched.
                        if (submitAfterUpload) {
                            hideLoading();
                        }
                        submitAfterUpload = false;
                        uploading = false;
                    }

                    @Override
                    public void onSingleUploadSuccess(String url) {
                        uploaded = true;
                        facePhotoUploader.setDefaultImage(url);
                        facePhotoUploader.setResult(url);
                        uploading = false;
                        if (submitAfterUpload) {
                            submitForm();
                        }
                    }

                    @Override
                    public void onMultiUploadSuccess(ArrayList<String> urlList) {
                        uploaded = true;
                        uploading = false;
                    }
                });
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) { // 显示刚添加的数据
            // The returned project is always recorded as a normal one (isTec 0) and placed first
            // among the header rows.
            int id = data.getIntExtra("id", -1);
            String title = data.getStringExtra("title");
            boolean isEdit = data.getBooleanExtra("com.fentavik.boolean", false);
            UserSignInfoResponse.ProjectInfo projectInfo = new UserSignInfoResponse.ProjectInfo();
            projectInfo.id = id;
            projectInfo.title = title;
            projectInfo.isTec = 0;
            // The server may have sent no project list.
            if (userSignInfo.projectList == null) {
                userSignInfo.projectList = new ArrayList<>();
            }

            // Editing first removes the old entry by id from both lists, so the project appears
            // only once: at the front of normalProjects and at the end of projectList. Example:
            // rows 7 and 3, then editing 3, gives rows 3 and 7.
            if (isEdit) {
                removeProject(normalProjects, id);
                normalProjects.add(0, projectInfo);

                removeProject(userSignInfo.projectList, id);
                userSignInfo.projectList.add(projectInfo);
                updateProjectTitle(id, title);
            } else {
                normalProjects.add(0, projectInfo);
                userSignInfo.projectList.add(projectInfo);
            }
            refreshProjectViews();
        }
    }

    /**
     * Sets the title on the first projectList entry with this id. With no match or no list,
     * nothing changes.
     */
    private void updateProjectTitle(int id, String title) {
        if (userSignInfo != null && userSignInfo.projectList != null) {
            int size = userSignInfo.projectList.size();
            for (int i = 0; i < size; i++) {
                UserSignInfoResponse.ProjectInfo projectInfo = userSignInfo.projectList.get(i);
                if (projectInfo.id == id) {
                    projectInfo.title = title;
                    break;
                }
            }
        }
    }

    /**
     * Removes only the first projectList entry with the id. The break also keeps the loop from
     * reading past the list, which is one item shorter after the removal.
     */
    private void removeProjectById(int id) {
        if (userSignInfo != null && userSignInfo.projectList != null) {
            int size = userSignInfo.projectList.size();
            for (int i = 0; i < size; i++) {
                UserSignInfoResponse.ProjectInfo projectInfo = userSignInfo.projectList.get(i);
                if (projectInfo.id == id) {
                    userSignInfo.projectList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first entry with the id from the given list, then redraws the header rows. The
     * redraw happens even when nothing matched or the list is not normalProjects.
     */
    private void removeProject(ArrayList<UserSignInfoResponse.ProjectInfo> projects, int id) {
        int size = projects.size();
        for (int i = 0; i < size; i++) {
            UserSignInfoResponse.ProjectInfo projectInfo = projects.get(i);
            if (projectInfo.id == id) {
                projects.remove(i);
                break;
            }
        }
        refreshProjectViews();
    }

    /**
     * Rebuilds every header row from normalProjects. An empty list hides the header and divider
     * and returns early, and null entries get no row. A row's edit button opens the project
     * activity only for an id above 0; its delete button asks for confirmation first.
     */
    private void refreshProjectViews() {

        projectHeaderLayout.removeAllViews();
        int size = normalProjects.size();
        if (size <= 0) {
            projectHeaderLayout.setVisibility(View.GONE);
            projectDivider.setVisibility(View.GONE);
            return;
        } else {
            projectHeaderLayout.setVisibility(View.VISIBLE);
            projectDivider.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size; i++) {
            final UserSignInfoResponse.ProjectInfo project = normalProjects.get(i);
            if (project != null) {

                // Inflated without a parent; the layout params below make it full width.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.action_project_item, null, false);
                TextView title = (TextView) itemView.findViewById(R.id.tv_action_project_title);
                TextView editView = (TextView) itemView.findViewById(R.id.tv_action_project_edit);
                TextView deleteView = (TextView) itemView.findViewById(R.id.tv_action_project_delete);
                title.setText(project.title);

                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (project.id > 0) {
                            startAddProject(project.id);
                        }
                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(project.id);
                    }
                });

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                projectHeaderLayout.addView(itemView, params);

            }

        }

    }

    /**
     * A new dialog is built on each tap. onDestroy dismisses only the one last stored in
     * deleteDialog.
     */
    private void confirmDelete(final int id) {
        deleteDialog = new ConfirmDialog(getContext(), getString(R.string.project_delete_tip),
                "", getString(R.string.common_cancel), getString(R.string.common_confirm));

        deleteDialog.setCallback(new DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(Bundle bundle) {
                deleteProject(id);
            }
        });

        deleteDialog.show();
    }

    /**
     * Ids of 0 or less are never sent to the server.
     */
    private void deleteProject(int id) {
        if (id > 0) {
            requestDeleteProject(id);
        }
    }

    /**
     * Posts the id to the delete endpoint. On code 1, the project leaves normalProjects, which
     * redraws the rows, and projectList. Any other code goes to handleError and both lists stay as
     * they were.
     */
    private void requestDeleteProject(final int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().deleteProjectUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);

        final TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException ex, Bundle args) {
                hideLoading();
                if (code == 1) {
                    ToastUtil.show(getActivity(), R.string.common_delete_success);
                    removeProject(normalProjects, id);
                    removeProjectById(id);
                } else {
                    handleError(code, ex);
                }
            }
        });

        trackThread(thread);
        startThread(thread);
    }

    /**
     * Copies the saved photo, subject and introduction into the form. Empty values leave the
     * fields blank and facePhotoUrl null.
     */
    private void showExistingData() {
        if (userSignInfo != null) {
            if (!TextUtils.isEmpty(userSignInfo.facePhoto)) {
                facePhotoUrl = userSignInfo.facePhoto;
                facePhotoUploader.setDefaultImage(facePhotoUrl);
            }
            if (!TextUtils.isEmpty(userSignInfo.subject)) {
                subject = userSignInfo.subject;
                subjectEdit.setText(subject);
            }
            if (!TextUtils.isEmpty(userSignInfo.introduction)) {
                introduction = userSignInfo.introduction;
                introductionEdit.setText(introduction);
            }

        }
    }

    /**
     * Builds the sign-up request from the cached fields and from the projectIds and projectIdTypes
     * set by the last validateForm. The photo is the new upload result when there is one,
     * otherwise the saved url. The dock title, content, times and createType 1 are sent only when
     * the switch is on; otherwise only isOpenVideoDock 0 is sent.
     */
    private void submitForm() {
        HashMap<String, String> params = new HashMap<>();

        params.put("eId", "" + fairId);
        params.put("introduction", introduction);
        params.put("subject", subject);
        if (!TextUtils.isEmpty(facePhotoUploader.getResult())) {
            params.put("facePhoto", facePhotoUploader.getResult());
        } else {
            params.put("facePhoto", facePhotoUrl);
        }

        params.put("ids", projectIds);
        params.put("idTypes", projectIdTypes);

        if (videoDockSwitch.isChoose()) {
            params.put("isOpenVideoDock", "1");
            params.put("videoDockTitle", videoDockTitleEdit.getText().toString());
            params.put("videoDockContent", videoDockContentEdit.getText().toString());
            params.put("videoDockBeginTime", videoBeginTime);
            params.put("videoDockEndTime", videoEndTime);
            params.put("createType", "1");
        } else {
            params.put("isOpenVideoDock", "0");
        }

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().expertSignUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);

        final TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException ex, Bundle args) {
                // This also closes the progress shown for a deferred submit. Code 1 counts as
                // success and moves the host to step 3.
                hideLoading();
                if (code == 1) {
                    ToastUtil.show(getActivity(), R.string.submit_success);
                    if (callback != null) {
                        callback.showStep3();
                    }
                } else {
                    handleError(code, ex);
                }
            }
        });

        trackThread(thread);
        startThread(thread);
    }

    /**
     * Checks the fields in order and stops at the first gap with one toast: photo count, subject,
     * introduction, then, with the dock on, title, both time views, the time range and the
     * content. When all pass, it builds projectIds and has the adapter check its selection. It
     * returns true only when no industry is selected or the adapter accepts the selection.
     */
    private boolean validateForm() {
        boolean valid = false;
        if (facePhotoUploader.getCount() <= 0) {
            ToastUtil.show(getActivity(), R.string.qiniu_is_empty);
        } else if (TextUtils.isEmpty(subject)) {
            ToastUtil.show(getActivity(), R.string.work_field_hint);
        } else if (TextUtils.isEmpty(introduction)) {
            ToastUtil.show(getActivity(), R.string.expert_introduction_hint);
        } else if (videoDockSwitch.isChoose()) {
            if (TextUtils.isEmpty(videoDockTitleEdit.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "会议室名称不能为空");
            } else if (TextUtils.isEmpty(startTimeView.getText().toString().trim())) {
                ToastUtil.show(getActivity(), getString(R.string.please_select_start_time));
            } else if (TextUtils.isEmpty(endTimeView.getText().toString().trim())) {
                ToastUtil.show(getActivity(), getString(R.string.please_select_end_time));
            } else if (!DateUtil.isTimeRangeValid(videoBeginTime, videoEndTime, "yyyy-MM-dd HH:mm")) {
                ToastUtil.show(getActivity(), getString(R.string.time_compares_tip));
            } else if (TextUtils.isEmpty(videoDockContentEdit.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "会议室介绍不能为空");
            } else {
                // Joins the normal project ids with commas and drops the trailing one. For ids 12
                // and 40 the loop builds "12,40," and the substring leaves "12,40". With no
                // projects, the result stays empty.
                projectIds = "";
                if (normalProjects.size() > 0) {
                    for (int i = 0; i < normalProjects.size(); i++) {
                        UserSignInfoResponse.ProjectInfo project = normalProjects.get(i);
                        projectIds += "" + project.id + ",";
                    }
                    if (projectIds.length() > 0) {
                        projectIds = projectIds.substring(0, projectIds.length() - 1);
                    }
                }

                // projectIdTypes is replaced only when the adapter holds a selection it accepts.
                // With nothing selected, the field keeps its previous value.
                if (!TextUtils.isEmpty(industryAdapter.getSelectedIds())) {
                    if (!industryAdapter.validateSelection()) {
                        valid = false;
                    } else {
                        valid = true;
                        projectIdTypes = industryAdapter.getSelectedIndustries();
                    }
                } else {
                    valid = true;
                }
            }
        } else {
            // The same project and industry steps as the dock branch, run when the dock is off, so
            // no dock field is checked.
            projectIds = "";
            if (normalProjects.size() > 0) {
                for (int i = 0; i < normalProjects.size(); i++) {
                    UserSignInfoResponse.ProjectInfo project = normalProjects.get(i);
                    projectIds += "" + project.id + ",";
                }
                if (projectIds.length() > 0) {
                    projectIds = projectIds.substring(0, projectIds.length() - 1);
                }
            }

            if (!TextUtils.isEmpty(industryAdapter.getSelectedIds())) {
                if (!industryAdapter.validateSelection()) {
                    valid = false;
                } else {
                    valid = true;
                    projectIdTypes = industryAdapter.getSelectedIndustries();
                }
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                showStartTimePicker();
                break;
            case R.id.tv_end_time:
                showEndTimePicker();
                break;
        }
    }

    /**
     * The picker is bounded by the overall begin and end times and opens at the chosen dock start,
     * so a dock time outside the window cannot be picked. The three parses share one try, so once
     * one fails, the later ones also keep the current moment.
     */
    private void showStartTimePicker() {
        // A time that does not parse leaves the current moment in its place.
        Date startDate = new Date();
        Date endDate = new Date();
        Date videoStartDate = new Date();
        // Uses the same pattern as the listeners, so a picked value parses back here the next time
        // the picker opens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            startDate = sdf.parse(beginTime);
            endDate = sdf.parse(endTime);
            videoStartDate = sdf.parse(videoBeginTime);
        } catch (Exception e) {

        }

        startTimeDialog = new TimePickerDialog.Builder().setCallBack(startTimeListener)
                .setCancelStringId("取消").setSureStringId("确认").setTitleStringId("选择开始时间")
                .setYearText("年").setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分")
                .setCyclic(false).setMinMillseconds(startDate.getTime()).setMaxMillseconds(endDate.getTime()).setCurrentMillseconds(videoStartDate.getTime())
                .setThemeColor(getResources().getColor(R.color.theme_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.content_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.theme_color))
                .setWheelItemTextSize(14).build();

        startTimeDialog.show(getActivity().getSupportFragmentManager(), "ALL");
    }

    /**
     * Works like showStartTimePicker with the same bounds, but opens at the chosen dock end and
     * reports through endTimeListener.
     */
    private void showEndTimePicker() {
        Date startDate = new Date();
        Date endDate = new Date();
        Date videoEndDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            startDate = sdf.parse(beginTime);
            endDate = sdf.parse(endTime);
            videoEndDate = sdf.parse(videoEndTime);
        } catch (Exception e) {

        }

        endTimeDialog = new TimePickerDialog.Builder().setCallBack(endTimeListener)
                .setCancelStringId("取消").setSureStringId("确认").setTitleStringId("选择结束时间")
                .setYearText("年").setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分")
                .setCyclic(false).setMinMillseconds(startDate.getTime()).setMaxMillseconds(endDate.getTime()).setCurrentMillseconds(videoEndDate.getTime())
                .setThemeColor(getResources().getColor(R.color.theme_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.content_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.theme_color))
                .setWheelItemTextSize(14).build();
        endTimeDialog.show(getActivity().getSupportFragmentManager(), "ALL");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ResultCallback) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }


}
