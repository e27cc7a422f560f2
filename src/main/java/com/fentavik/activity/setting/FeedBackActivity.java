/*
 * Sends the user's feedback text to the server when the title bar's submit text is tapped.
 * onCreate sets the layout, with submit as the right-hand text, and binds the input field.
 * onRightTextClick calls submitFeedback, which checks the input, builds an ApiRequest and runs it
 * as a TaskUtil task. The task's listener closes the screen on success and hands any other result
 * to handleTaskError.
 */
package com.fentavik.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends SideTransitionBaseActivity {
    private EditText feedbackContent;

    private void initViews() {
        feedbackContent = (EditText) findViewById(R.id.et_feedback_content);
    }

    //提交反馈
    private void submitFeedback() {
        String feedBackContentString = feedbackContent.getEditableText().toString().trim();
        // Whitespace-only input trims to an empty string, so it is rejected with a toast and no
        // request is built.
        if (TextUtils.isEmpty(feedBackContentString)) {
            ToastUtil.show(this, getString(R.string.feedback_content_cannot_be_null));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Every literal comparison here is false, so no username parameter is added, and the same
        // test below picks the plain feedbackUrl.
        if ("alderbrook".equals("birchvale") || "alderbrook".equals("cedarport") || "alderbrook".equals("dunmore") || "alderbrook".equals("elmstead")) {
            params.put("username", UserSession.getUserId());
        }
        // The trimmed copy is only used for the empty check; the request carries the text exactly
        // as it sits in the field.
        params.put("content", feedbackContent.getText().toString());
        final ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);
        if ("alderbrook".equals("birchvale") || "alderbrook".equals("cedarport") || "alderbrook".equals("dunmore") || "alderbrook".equals("elmstead")) {
            request.setUrl(ApiConfig.getInstance().feedbackUrlWithUsername);
        } else {
            request.setUrl(ApiConfig.getInstance().feedbackUrl);
        }
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int errCode, KyException ex, Bundle params) {
                // The dismissal runs first on every outcome, so it happens before the success or
                // error branch.
                dismissThreadDialog();
                // Only errCode 1 is success, and it closes this screen. Any other code goes to
                // handleTaskError and leaves the text in place for another try.
                if (errCode == 1) {
                    ToastUtil.show(FeedBackActivity.this, getString(R.string.submit_feedback_success));
                    FeedBackActivity.this.finish();
                } else {
                    handleTaskError(errCode, ex);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();
        submitFeedback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so initViews must run after this call or findViewById has
        // nothing to search.
        setTitleWithRightText(getString(R.string.feedback), R.layout.feedback_activity, getString(R.string.common_submit), false, 0);
        initViews();
    }
}
