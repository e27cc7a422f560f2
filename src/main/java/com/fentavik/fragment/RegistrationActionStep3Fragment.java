/*
 * Inflates the final sign-up page and lets its finish button close the host activity. initView
 * reads rootView, so createView must inflate the layout before initView runs.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;

/**
 * 报名第三步: the sign-up is done. Finishing closes the sign-up screen, whose result the host has
 * already set.
 */
public class RegistrationActionStep3Fragment extends LazyBaseFragment {

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.registration_action_step3_layout, container, false);
    }

    @Override
    protected void initView() {
        TextView finishView = (TextView) rootView.findViewById(R.id.tv_finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of throwing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
