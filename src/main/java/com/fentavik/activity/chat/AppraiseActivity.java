package com.fentavik.activity.chat;

import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.WebViewActivity;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;

/**
 * The appraisal page that an "appraisal_notice" push opens. Opening it clears the unread
 * appraisal count that the push receiver raised.
 */
public class AppraiseActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return ApiConfig.getInstance().appraiseUrl + "?userId=" + UserSession.getUserId();
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.appraise_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.saveUnreadAppriseCount(0);
    }
}
