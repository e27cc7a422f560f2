/*
 * Shows a service agreement page in a WebView, taking the address from the integer "type" extra
 * and the screen title from the "title" extra. onCreate must read the extras before initWebView
 * runs, because the switch on agreementType picks the URL.
 */
package com.fentavik.activity.login;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;

public class AgreementActivity extends SideTransitionBaseActivity {
    private WebView webView;
    /**
     * Defaults to 1 so a missing extra still loads the service agreement; onCreate overwrites it
     * with the "type" extra, which also defaults to 1.
     */
    private int agreementType = 1;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_agreement_activity);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, does not start.
                return true;
            }
        });
        String url = "";
        switch (agreementType) {
            case 1:
                url = "https://www.service.example/weixin/act/serviceagree.aspx";
                break;
            case 2:
                // Type 2 and any unmatched value leave the URL empty.
                url = "";
                break;
        }

        WebSettings webSettings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; with NEVER_ALLOW,
        // HTTPS pages do not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Do not load pages whose certificate is invalid
                        handler.cancel();
                    }
                }
        );

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        agreementType = intent.getIntExtra("type", 1);

        setTitleWithBack(intent.getStringExtra("title"), R.layout.agreement_activity, true, R.id.topic_view);

        initWebView();
    }
}
