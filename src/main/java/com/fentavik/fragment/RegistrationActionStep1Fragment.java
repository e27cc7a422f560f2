package com.fentavik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.callback.ResultCallback;
import com.fentavik.protocol.data.UserSignInfoResponse;
import com.fentavik.protocol.data.mode.ProductInfo;

import java.util.ArrayList;

/**
 * 报名第一步: shows the fair's sign-up period and lets the user choose how to take part, 1 with
 * projects, 2 with a demand or 3 as an expert. Next hands the choice to the host, which shows the
 * matching step 2.
 */
public class RegistrationActionStep1Fragment extends LazyBaseFragment implements View.OnClickListener {
    private ResultCallback callback;
    private UserSignInfoResponse.UserSignInfo signInfo;

    private TextView timeView;
    private TextView[] typeViews = new TextView[3];
    private TextView nextView;
    private int signType = 1;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.registration_action_step1_layout, container, false);
    }

    @Override
    protected void initView() {
        timeView = (TextView) rootView.findViewById(R.id.tv_sign_time);
        typeViews[0] = (TextView) rootView.findViewById(R.id.tv_sign_project);
        typeViews[1] = (TextView) rootView.findViewById(R.id.tv_sign_require);
        typeViews[2] = (TextView) rootView.findViewById(R.id.tv_sign_expert);
        nextView = (TextView) rootView.findViewById(R.id.tv_next);
        for (TextView typeView : typeViews) {
            typeView.setOnClickListener(this);
        }
        nextView.setOnClickListener(this);
        // The host hands the sign info in as the argument "userSignInfo" when it shows this step.
        if (signInfo == null && getArguments() != null) {
            signInfo = (UserSignInfoResponse.UserSignInfo) getArguments().getSerializable("userSignInfo");
        }
        highlightType();
        showSignInfo();
    }

    /**
     * Called by the host when the sign info has loaded or reloaded. This step shows only the sign-up
     * period; it chooses no product, so a product handed back is not used here.
     */
    public void updateSignInfo(UserSignInfoResponse.UserSignInfo signInfo, String fairId, ProductInfo productInfo) {
        this.signInfo = signInfo;
        showSignInfo();
    }

    /**
     * The host hands on pictures picked from its own screen. This step starts no picker, so none
     * arrive and nothing is kept.
     */
    public void onImagesSelected(ArrayList<String> paths, boolean isOriginal) {
    }

    /**
     * Asked first on every back key. Nothing on this step takes it, so the host goes back.
     */
    public boolean handleBackPressed() {
        return false;
    }

    private void showSignInfo() {
        if (timeView == null || signInfo == null) {
            return;
        }
        String beginTime = TextUtils.isEmpty(signInfo.beginTime) ? "" : signInfo.beginTime;
        String endTime = TextUtils.isEmpty(signInfo.endTime) ? "" : signInfo.endTime;
        timeView.setText(beginTime + " - " + endTime);
    }

    private void highlightType() {
        for (int i = 0; i < typeViews.length; i++) {
            if (i == signType - 1) {
                typeViews[i].setTextColor(getResources().getColor(R.color.white));
                typeViews[i].setBackgroundResource(R.color.theme_color);
            } else {
                typeViews[i].setTextColor(getResources().getColor(R.color.attached_word_color));
                typeViews[i].setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_project:
                signType = 1;
                highlightType();
                break;
            case R.id.tv_sign_require:
                signType = 2;
                highlightType();
                break;
            case R.id.tv_sign_expert:
                signType = 3;
                highlightType();
                break;
            case R.id.tv_next:
                if (callback != null) {
                    callback.showStep2(signType);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ResultCallback, or this cast throws.
        callback = (ResultCallback) activity;
    }
}
