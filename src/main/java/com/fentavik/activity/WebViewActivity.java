package com.fentavik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentavik.R;
import com.ky.syntask.utils.NetworkUtil;

/**
 * Shows one web page: the URL comes in "com.fentavik.string" and the title bar text in "title".
 * Screens that are a fixed page of their own override getPageUrl and getPageTitle.
 */
public class WebViewActivity extends SideTransitionBaseActivity {
    protected WebView webView;

    protected String getPageUrl() {
        return getIntent().getStringExtra("com.fentavik.string");
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    /**
     * Pages that call back into the app add their "keyiJs" object here.
     */
    protected void addJavascriptInterface(WebView webView) {
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_web_view);
        setUpWebView(this, webView);
        addJavascriptInterface(webView);
    }

    /**
     * The settings of the app's own pages, also used by ExpertDetailActivity and
     * TecServiceCompanyActivity: no long press, JavaScript on, no cache while online, no zoom,
     * mixed content allowed, and a page with a certificate error is not loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static void setUpWebView(Context context, WebView webView) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (NetworkUtil.isNetworkAvailable(context)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getPageUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setTitleWithBack(getPageTitle(), R.layout.web_view_activity, false, 0);
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen on the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
