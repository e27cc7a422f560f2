/*
 * Shows the web page of one fair's video dockings, addressed by the fair id from the intent. Its
 * "keyiJs" call opens a docking's video detail screen by the numeric id the page passes, but only
 * while the network is available.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.activity.WebViewActivity;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.NetworkUtil;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.multivideo.activity.MultiVideoDetailActivity;

/**
 * The video dockings of one fair ("com.fentavik.fairId"), a page of the fair's web app. Its
 * "keyiJs" videoDockDetail call opens a docking as the fair page does.
 */
public class FairVideoDockListActivity extends WebViewActivity {
    private String fairId;

    @Override
    protected String getPageUrl() {
        return ApiConfig.getInstance().fairVideoDockListUrl + "?eId=" + fairId;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.fair_video_dock_list_title);
    }

    @Override
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void videoDockDetail(String eid, String id) {
                // Without a network connection a toast is shown and nothing opens.
                if (!NetworkUtil.isNetworkAvailable(FairVideoDockListActivity.this)) {
                    ToastUtil.show(FairVideoDockListActivity.this, R.string.net_no_work);
                } else {
                    Intent intent = new Intent(FairVideoDockListActivity.this, MultiVideoDetailActivity.class);
                    // The page's id must be a decimal integer; anything else makes
                    // Integer.parseInt throw NumberFormatException.
                    intent.putExtra("com.fentavik.int", Integer.parseInt(id));
                    startActivity(intent);
                }
            }
        }, "keyiJs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that getPageUrl already has the fair id when the base class
        // loads the page.
        fairId = getIntent().getStringExtra("com.fentavik.fairId");
        super.onCreate(savedInstanceState);
    }
}
