package com.fentavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.hall.TecDetailActivity;
import com.fentavik.protocol.data.UserTechComInfoResponse;
import com.fentavik.protocol.data.mode.ProviderInfo;
import com.fentavik.view.ContentView;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.UserSession;

import java.util.HashMap;

/**
 * Detail page of a technology service provider. Extras: "com.fentavik.int" the provider id and
 * "serviceRecom" its services, shown above the page. The page and its info come from the tech
 * hall's "service" addresses, as TecDetailActivity loads them; collect is local (type 7).
 */
public class TecServiceCompanyActivity extends CollectShareDetailActivity {
    private WebView webView;
    private TextView serviceRecomText;
    private int providerId;
    private String serviceRecom;
    private UserTechComInfoResponse.UserTechComInfo serviceInfo;

    @Override
    protected int getCollectType() {
        return 7;
    }

    @Override
    protected String getCollectTypeId() {
        return providerId + "";
    }

    /**
     * Stores the provider as the list item the home and search lists show (id, name, photo,
     * services); the name and photo come from the loaded info.
     */
    @Override
    protected Object getCollectContent() {
        if (serviceInfo == null) {
            return null;
        }
        ProviderInfo provider = new ProviderInfo();
        provider.id = providerId;
        provider.companyName = serviceInfo.title;
        provider.facePhoto = serviceInfo.shareImg;
        provider.serviceRecom = serviceRecom;
        return provider;
    }

    @Override
    protected String getChatUserId() {
        return serviceInfo != null ? serviceInfo.userId : null;
    }

    @Override
    protected void share() {
        if (serviceInfo != null) {
            sharePage(serviceInfo.shareTitle, serviceInfo.shareContent, serviceInfo.shareUrl, serviceInfo.shareImg);
        }
    }

    private void loadServiceInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", UserSession.getUserId());
        params.put("id", providerId + "");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().serviceInfoUrl);
        request.setParams(params);
        request.setResponseClass(UserTechComInfoResponse.class);
        loadInfo(request, new Runnable() {
            @Override
            public void run() {
                UserTechComInfoResponse response = (UserTechComInfoResponse) request.getResponse();
                if (response != null && response.data != null) {
                    serviceInfo = response.data;
                    setTitleText(serviceInfo.title);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerId = getIntent().getIntExtra("com.fentavik.int", -1);
        serviceRecom = getIntent().getStringExtra("serviceRecom");
        if (providerId == -1) {
            finish();
            return;
        }
        initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true)
                .setTitle("")
                .setLayout(R.layout.tec_service_company_activity)
                .setFirstDrawableId(R.drawable.collection)
                .setSecondDrawableId(R.drawable.share).build());
        serviceRecomText = (TextView) findViewById(R.id.tv_service_recom);
        if (TextUtils.isEmpty(serviceRecom)) {
            serviceRecomText.setVisibility(View.GONE);
        } else {
            serviceRecomText.setText(serviceRecom);
        }
        // The services open their tech hall detail, with praise and comments.
        serviceRecomText.setOnClickListener(v -> startActivity(new Intent(this, TecDetailActivity.class)
                .putExtra("com.fentavik.tecId", providerId + "").putExtra("com.fentavik.tecType", "service")));
        webView = (WebView) findViewById(R.id.wv_tec_service_company);
        initTalkButton(R.id.tv_tec_service_company_talk);
        WebViewActivity.setUpWebView(this, webView);
        // The page address is the service detail address with the id appended, as in
        // TecDetailActivity.
        webView.loadUrl(ApiConfig.getInstance().serviceDetailUrl + providerId);
        loadServiceInfo();
        if (UserSession.isLoggedIn()) {
            loadCollectState();
        }
    }
}
