/*
 * Lets the signed-in user write a comment on an item and post it to the add-comment endpoint.
 * onCreate reads the channel, item id and title from the launching intent, and the title bar's
 * right text triggers submitComment. submitComment sends the form in a background task. A
 * successful post shows a toast, returns RESULT_OK and closes the screen; any other result goes to
 * the base class error handling.
 */
package com.fentavik.activity.hall;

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

public class AddCommentActivity extends SideTransitionBaseActivity {
    EditText commentInput;
    String channel;
    String infoId;
    String title;

    private void initViews() {
        commentInput = (EditText) findViewById(R.id.et_zone_add_comment);
    }

    private void submitComment() {
        // Blank or whitespace-only input is rejected here, but the text is trimmed only for this
        // test. The content below is sent untrimmed, so "  hi " goes out with its spaces.
        if (TextUtils.isEmpty(commentInput.getEditableText().toString().trim())) {
            ToastUtil.show(this, getString(R.string.content_can_not_null));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userName", UserSession.getUserId());
            params.put("content", commentInput.getEditableText().toString());
            params.put("channel", channel);
            params.put("infoId", infoId);
            params.put("title", title);
            // These three fields are always sent as empty strings.
            params.put("clientName", "");
            params.put("clientSystem", "");
            params.put("url", "");
            final ApiRequest apiRequest = new ApiRequest();
            apiRequest.setParams(params);
            apiRequest.setResponseClass(BaseResponse.class);
            apiRequest.setUrl(ApiConfig.getInstance().addCommentUrl);
            TaskUtil.TaskThread taskThread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
                @Override
                public void onComplete(int resultCode,
                                       KyException mTaskException, Bundle resultBundle) {
                    dismissThreadDialog();
                    // A result code of 1 counts as success. Every other code, with its exception,
                    // is passed to handleTaskError and the screen stays open.
                    if (resultCode == 1) {
                        ToastUtil.show(AddCommentActivity.this, getString(R.string.add_comment_successfully));
                        // TecDetailActivity waits for RESULT_OK to reload part of its page;
                        // leaving with back gives no OK result, so no reload happens.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        handleTaskError(resultCode, mTaskException);
                    }
                }
            });
            startThread(taskThread);
            trackThread(taskThread);
        }
    }

    @Override
    protected void onRightTextClick() {
        submitComment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.string.comment, R.layout.add_comment_activity, R.string.common_complete, false, 0);
        // Reads the same extra keys that TecDetailActivity.openComment writes, so channel carries
        // the item type and infoId the item id. Missing extras leave these fields null.
        channel = getIntent().getStringExtra("com.fentavik.tecType");
        infoId = getIntent().getStringExtra("com.fentavik.tecId");
        title = getIntent().getStringExtra("title");
        initViews();
    }
}
