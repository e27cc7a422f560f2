/*
 * Runs a three-step registration for a fair: the step fragments are swapped into one container
 * while a StateDiagramView marks the current step. onCreate closes the activity at once when no
 * fair id was passed. Otherwise it builds the step fragments and requests the user's sign-up info,
 * and the first fragment is shown only after that request succeeds. The fragments move the flow
 * forward through the ResultCallback methods showStep2 and showStep3, which update currentStep,
 * the diagram and the shown fragment. Picker results and the back key are routed here, with step 1
 * given the first chance to use them.
 */
package com.fentavik.activity.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.ResultCallback;
import com.fentavik.fragment.ExpertRegistActionStep2Fragment;
import com.fentavik.fragment.ProjectRegistActionStep2Fragment;
import com.fentavik.fragment.RegistrationActionStep1Fragment;
import com.fentavik.fragment.RegistrationActionStep3Fragment;
import com.fentavik.fragment.RequireRegistActionStep2Fragment;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.protocol.data.mode.ProductInfo;
import com.fentavik.view.StateDiagramView;

import java.util.ArrayList;
import java.util.HashMap;

public class RegistrationActionActivity extends SideTransitionBaseActivity implements ResultCallback {
    /** 当前步骤，默认为1 */
    private int currentStep = 1;
    private StateDiagramView stateDiagram;
    private LinearLayout stepContainer;
    private RegistrationActionStep1Fragment step1Fragment;
    private ProjectRegistActionStep2Fragment projectStep2Fragment;
    private RequireRegistActionStep2Fragment  requireStep2Fragment;

    private RegistrationActionStep3Fragment step3Fragment;

    private String fairId = "";
    /**
     * Passed in through showStep2. A value of 1 selects the project form, 2 the requirement form,
     * and any other value the expert form. It is also sent with the sign-info request on the
     * per-source endpoint.
     */
    private int signType = 1;
    // 为3时直接显示第三步，否则从第一步开始
    private int startMode = 0;

    private UserSignInfoResponse.UserSignInfo userSignInfo;

    /**
     * Sent as the source parameter on the per-source endpoint; 0 is sent as an empty string
     * instead of a number.
     */
    private int source = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fairId = getIntent().getStringExtra("com.fentavik.fairId");
        startMode = getIntent().getIntExtra("com.fentavik.int", 1);
        if (TextUtils.isEmpty(fairId)) {
            // Nothing else is built on this path, so the fragments stay null; onKeyDown checks
            // step1Fragment for that case.
            finish();
        } else {
            setTitleWithBack(getString(R.string.registration_action), R.layout.registration_action_activity, false, 0);
            initStateDiagram();
            initFragments();
            loadSignInfo(true, false);
        }
    }

    private void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    private void showStepFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("fairId", fairId);
        // userSignInfo is null until loadSignInfo succeeds, and the first fragment is shown only
        // from its callback, so fragments shown this way receive the loaded info.
        bundle.putSerializable("userSignInfo", userSignInfo);
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ll_registration_step_container, fragment);
        // Each step is added to the back stack, so popBackStack in goBack returns from step 2 to
        // the step 1 fragment.
        ft.addToBackStack(null);
        ft.commit();
        // commit only schedules the transaction, so the step-2 fragment also gets its data pushed
        // to the object directly here.
        notifyStepFragment();
    }

    /**
     * With showInitial true, the first fragment is shown on success; otherwise the new info is
     * handed to step 1 as a refresh, with no product.
     */
    private void loadSignInfo(final boolean showInitial, boolean isReload) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("eId", fairId);
        final ApiRequest request = new ApiRequest();
        // 按站点选择报名信息接口
        if ("nxjssc".equals("keyi") && !"Kjdsc".equals(UserSession.getChannelId())) {
            map.put("signType", signType + "");
            if (source == 0) {
                map.put("source", "");
            } else {
                map.put("source", source + "");
            }
            request.setUrl(ApiConfig.getInstance().userSignInfoBySourceUrl);
        } else {
            request.setUrl(ApiConfig.getInstance().userSignInfoUrl);
        }
        request.setParams(map);
        request.setResponseClass(UserSignInfoResponse.class);

        trackThread(TaskUtil.createTask(request, new TaskUtil.TaskListener() {

            @Override
            public void onComplete(int actionId, KyException e, Bundle returnInfo) {
                // 1 表示请求成功
                if (actionId == 1) {
                    UserSignInfoResponse response = (UserSignInfoResponse) request.getResponse();
                    userSignInfo = response.data;
                    if (showInitial) {
                        showInitialStep();
                    } else {
                        step1Fragment.updateSignInfo(userSignInfo, fairId, null);
                    }
                } else {
                    // Any other action id goes to the base activity's error handling, and no
                    // fragment is shown.
                    handleTaskError(actionId, e);
                }
            }

        }));
    }

    private void initStateDiagram() {
        stateDiagram = (StateDiagramView) findViewById(R.id.statediagramview);
        String[] array = getResources().getStringArray(R.array.registration_action_step);
        stateDiagram.setTitle(array);
    }

    private void initFragments() {
        stepContainer = (LinearLayout) findViewById(R.id.ll_registration_step_container);
        step1Fragment = new RegistrationActionStep1Fragment();
        projectStep2Fragment = new ProjectRegistActionStep2Fragment();
        requireStep2Fragment = new RequireRegistActionStep2Fragment();
        expertStep2Fragment = new ExpertRegistActionStep2Fragment();
        step3Fragment = new RegistrationActionStep3Fragment();
    }

    private void showInitialStep() {
        // startMode 3 jumps straight to step 3 and marks it in the diagram, while currentStep
        // stays 1; goBack finishes in both cases.
        if (startMode == 3) {
            showStepFragment(step3Fragment);
            stateDiagram.setState(3);
        } else {
            showStepFragment(step1Fragment);
        }
    }

    private void notifyStepFragment() {
        switch (currentStep) {
            case 2:
                // This must pick the same fragment as showStep2 does for the same signType, since
                // it fills the form that is being shown.
                if (signType == 1) {
                    projectStep2Fragment.setData(userSignInfo, fairId);
                } else if (signType == 2){
                    requireStep2Fragment.setSignInfo(userSignInfo, fairId);
                } else {
                    expertStep2Fragment.setUserSignInfo(userSignInfo, fairId);
                }
                break;
            default:
        }
    }


    @Override
    public void showStep3() {
        // 下一步
        currentStep = 3;
        stateDiagram.setState(currentStep);
        showStepFragment(step3Fragment);
        // Reaching step 3 reports RESULT_OK to the caller, even if the user then leaves with back.
        setResult(RESULT_OK);
    }

    private ExpertRegistActionStep2Fragment expertStep2Fragment;


    @Override
    public void showStep2(int signType) {
        // 下一步
        currentStep = 2;
        this.signType = signType;
        stateDiagram.setState(currentStep);
        if (signType == 1) {
            showStepFragment(projectStep2Fragment);
        } else if (signType == 2){
            showStepFragment(requireStep2Fragment);
        } else {
            showStepFragment(expertStep2Fragment);
        }
    }

    @Override
    protected void goBack() {
        // Steps 1 and 3 close the activity; only step 2 steps back, by popping to step 1, so step
        // 3 never returns to step 2.
        if (currentStep == 1 || currentStep == 3) {
            finish();
        } else if (currentStep == 2) {
            currentStep--;
            if (step1Fragment != null) {
                stateDiagram.setState(currentStep);
                popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // Request code 1 carries a chosen product, which is passed to step 1 together with the
            // current sign-up info. Request code 0 carries image paths and the original-size flag
            // from an image picker.
            if (requestCode == 1 && intent != null) {
                ProductInfo info = (ProductInfo) intent.getSerializableExtra("com.fentavik.object");
                step1Fragment.updateSignInfo(userSignInfo, fairId, info);
            } else if (requestCode == 0) {
                //获取选择的图片
                ArrayList<String> path = intent.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                boolean isOriginalImg = intent.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
                step1Fragment.onImagesSelected(path, isOriginalImg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key is consumed (flag stays true) whenever step1Fragment exists; goBack runs
        // only when step 1 reports that it did not handle the press.
        if (keyCode == KeyEvent.KEYCODE_BACK && step1Fragment != null) {
            if (!step1Fragment.handleBackPressed()) {
                goBack();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the activity, not taken by a child view, hides the focused
        // view's soft keyboard before normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// close keyboard
            }
        }
        return super.onTouchEvent(event);
    }
}
