/*
 * Collects a demand title and content, checks that both are non-blank, and posts them with the
 * fair id to the demand sign-up URL on a background task. The host activity is cast to
 * ResultCallback when the fragment attaches. The host passes the fair through setSignInfo. When
 * the server answers with code 1, the host is told to show step 3. Any other code goes to
 * handleError.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.callback.ResultCallback;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.HashMap;

/**
 * 需求报名第二步: the user signs up for the fair with a demand, a title and its content. A successful
 * submit moves the host on to step 3.
 */
public class RequireRegistActionStep2Fragment extends LazyBaseFragment {
    /**
     * The host activity, set in onAttach; it is used only to move on to step 3 after a successful
     * submit.
     */
    private ResultCallback callback;
    /**
     * Starts empty, so a submit made before setSignInfo still sends an eId parameter, with an
     * empty value.
     */
    private String fairId = "";

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView submitView;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.require_regist_action_step2_layout, container, false);
    }

    /**
     * Called by the host each time this step is shown, before its view is built. A demand needs
     * only the fair from the sign info.
     */
    public void setSignInfo(UserSignInfoResponse.UserSignInfo signInfo, String fairId) {
        this.fairId = fairId;
    }

    @Override
    protected void initView() {
        titleEdit = (EditText) rootView.findViewById(R.id.et_require_title);
        contentEdit = (EditText) rootView.findViewById(R.id.et_require_content);
        submitView = (TextView) rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so "   " fails the check
                // below.
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                // The title is checked before the content, so when both are empty only the title
                // prompt is shown.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getActivity(), getString(R.string.please_input_require_title));
                } else if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getActivity(), getString(R.string.please_input_require_content));
                } else {
                    submitRequire(title, content);
                }
            }
        });
    }

    private void submitRequire(String title, String content) {
        // The request carries three parameters: eId for the fair, and the trimmed title and
        // content.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("eId", "" + fairId);
        params.put("title", title);
        params.put("content", content);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().requireSignUrl);
        request.setParams(params);
        // Only the result code of the answer is used, so the plain base response class is enough.
        request.setResponseClass(BaseResponse.class);

        TaskUtil.TaskThread taskThread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                // The loading state is cleared before branching, so it ends on success and on
                // failure alike.
                hideLoading();
                // Code 1 is success: the toast is shown first, then the host switches to the last
                // step if a callback is set.
                if (code == 1) {
                    ToastUtil.show(getActivity(), getString(R.string.submit_success));
                    if (callback != null) {
                        callback.showStep3();
                    }
                } else {
                    // Any other code goes to handleError together with its exception.
                    handleError(code, e);
                }
            }
        });
        // The task is built above but runs only once it is handed to startThread.
        startThread(taskThread);
    }

    @Override
    public void onAttach(Activity activity) {
        // The superclass call comes first, as the framework requires of onAttach overrides.
        super.onAttach(activity);
        // The host must implement ResultCallback, or this cast throws.
        callback = (ResultCallback) activity;
    }
}
