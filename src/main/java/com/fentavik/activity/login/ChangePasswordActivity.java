/*
 * Changes the signed-in user's password from old, new and confirmation fields, submitted either by
 * the title's right-hand save text or by an in-page confirm button. Both entry points run the same
 * fast-click guard, then validateInput, then submitPasswordChange, which posts the old and new
 * passwords and finishes on success. The string comparisons in initViews and onCreate compare
 * fixed literals that never match, so both take the else branch: the confirm row is hidden and the
 * right-hand save text is shown.
 */
package com.fentavik.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.utils.ClickUtil;

import java.util.HashMap;

public class ChangePasswordActivity extends SideTransitionBaseActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private LinearLayout confirmLayout;
    private TextView confirmView;

    private void initViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.et_change_password_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_change_password_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_change_password_confirm_password);

        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        if ("nxjssc".equals("wuhan") || //武汉
                "nxjssc".equals("gjls") ||
                "nxjssc".equals("longyan") || //龙岩
                "nxjssc".equals("yichun")) { //宜春
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }

        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // isFastClick is checked first, so a rapid second tap skips validation and sends
                // no second request.
                if (!ClickUtil.isFastClick() && validateInput()) {
                    submitPasswordChange();
                }
            }
        });
    }

    /**
     * Checks in order and toasts at the first failure: old password present; new and confirmation
     * present with the new one 6 to 16 characters long; the two equal; and the new password
     * different from the user id. For example, "abc12" fails the length check even when confirmed.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
            ToastUtil.show(ChangePasswordActivity.this, getString(R.string.please_input_old_password));
            return false;
        } else if (TextUtils.isEmpty(newPasswordEdit.getText().toString()) ||
                TextUtils.isEmpty(confirmPasswordEdit.getText().toString()) ||
                newPasswordEdit.getText().toString().length() < 6 ||
                newPasswordEdit.getText().length() > 16) {
            ToastUtil.show(ChangePasswordActivity.this, getString(R.string.please_input_all_info));
            return false;
        } else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            ToastUtil.show(ChangePasswordActivity.this, getString(R.string.new_psw_and_sure_psw_not_match));
            return false;
        } else if (UserSession.getUserId().equals(newPasswordEdit.getText().toString())) {
            ToastUtil.show(ChangePasswordActivity.this, getString(R.string.password_equal));
            return false;
        }
        return true;
    }

    private void submitPasswordChange() {
        // Passwords are sent untrimmed, so spaces count as characters.
        HashMap<String, String> map = new HashMap<>();
        map.put("oldPwd", oldPasswordEdit.getText().toString());
        map.put("newPwd", newPasswordEdit.getText().toString());

        ApiRequest request = new ApiRequest();
        request.setParams(map);
        request.setResponseClass(BaseResponse.class);
        request.setUrl(ApiConfig.getInstance().changePasswordUrl);

        TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int taskId, KyException e, Bundle data) {
                dismissThreadDialog();
                // taskId 1 is success; any other value goes to handleTaskError.
                if (taskId == 1) {
                    ToastUtil.show(ChangePasswordActivity.this, getString(R.string.change_password_success));
                    finish();
                } else {
                    handleTaskError(taskId, e);
                }
            }
        });

        startThread(task);
        trackThread(task);
    }

    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();

        // Same guard and validation as the in-page button, so either control gives the same
        // result.
        if (!ClickUtil.isFastClick()) {
            if (validateInput()) {
                submitPasswordChange();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("nxjssc".equals("wuhan") || //武汉
                "nxjssc".equals("gjls") ||
                "nxjssc".equals("longyan") || //龙岩
                "nxjssc".equals("yichun")) { //宜春
            setTitleWithBack(getString(R.string.change_password), R.layout.change_password_activity, false, 0);
        } else {
            setTitleWithRightText(getString(R.string.change_password), R.layout.change_password_activity, getString(R.string.common_save), false, 0);
        }

        initViews();
    }
}
