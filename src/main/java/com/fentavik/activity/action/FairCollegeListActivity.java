/*
 * Shows the web page of one fair's colleges and turns the page's "keyiJs" calls into native
 * screens. The fair id, title and status come from the intent in onCreate before the base class
 * builds the page. The page supplies each college's picture, texts, link and user id. This
 * activity adds its own fair fields to every screen it opens.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.activity.WebViewActivity;
import com.ky.syntask.protocol.ApiConfig;

/**
 * The colleges of one fair, a page of the fair's web app. Extras: "com.fentavik.fairId",
 * "com.fentavik.title" and "com.fentavik.status". Its "keyiJs" calls open a college and a
 * college's projects, with the same calls and extras as the fair page.
 */
public class FairCollegeListActivity extends WebViewActivity {
    private String fairId;
    private String fairTitle;
    private int status;

    @Override
    protected String getPageUrl() {
        // The fair id is the only query parameter, under the name "eId".
        return ApiConfig.getInstance().fairCollegeListUrl + "?eId=" + fairId;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.fair_college_list_title);
    }

    @Override
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void kyhlExhCollegeDetail(String imgPath, String kyTitle, String kyContent, String shareUrl, String userId) {
                Intent intent = new Intent(FairCollegeListActivity.this, FairCollegeDetailActivity.class);
                intent.putExtra("title", kyTitle);
                intent.putExtra("com.fentavik.string", kyContent);
                intent.putExtra("shareImage", imgPath);
                intent.putExtra("shareUrl", shareUrl);
                intent.putExtra("com.fentavik.fairId", fairId);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("com.fentavik.status", status);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }

            @JavascriptInterface
            public void exhCollegeProjectList(String eId, String userId) {
                Intent intent = new Intent(FairCollegeListActivity.this, ActionProjectListActivity.class);
                intent.putExtra("com.fentavik.fairId", eId);
                intent.putExtra("com.fentavik.status", status);
                intent.putExtra("username", userId);
                intent.putExtra("com.fentavik.title", fairTitle);
                intent.putExtra("title", getString(R.string.college_project));
                startActivity(intent);
            }
        }, "keyiJs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first: the base class builds the page address from them.
        fairId = getIntent().getStringExtra("com.fentavik.fairId");
        fairTitle = getIntent().getStringExtra("com.fentavik.title");
        // Missing status defaults to 0, which the detail screen treats as not in progress.
        status = getIntent().getIntExtra("com.fentavik.status", 0);
        super.onCreate(savedInstanceState);
    }
}
