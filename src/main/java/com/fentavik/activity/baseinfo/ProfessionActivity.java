package com.fentavik.activity.baseinfo;

import com.fentavik.R;
import com.fentavik.activity.WebViewActivity;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;

/**
 * The user's vocational ability page, opened from the base info screen.
 */
public class ProfessionActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return ApiConfig.getInstance().professionUrl + "?userId=" + UserSession.getUserId();
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.profession_title);
    }
}
