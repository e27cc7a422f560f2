/*
 * Opens the questionnaire page, passing the current user's id as the userId query parameter and
 * taking the title from a string resource.
 */
package com.fentavik.activity;

import com.fentavik.R;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;

/**
 * The questionnaire page opened from the home page.
 */
public class QuestionnaireActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return ApiConfig.getInstance().questionnaireUrl + "?userId=" + UserSession.getUserId();
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.questionnaire_title);
    }
}
