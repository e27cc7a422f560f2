/*
 * Shows a web page in a WebView, with the title and URL taken from the starting intent; without
 * extras the screen closes at once. Page script can call tecDetail through the object exposed as
 * keyiJs, which opens the detail screen for the given id. The WebView cancels loads that hit
 * certificate errors and, on API 21 and up, blocks mixed content. onPause and onResume forward to
 * the WebView's own methods, looked up by reflection.
 */
package com.fentavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ky.syntask.utils.NetworkUtil;
import com.fentavik.R;
import com.fentavik.myInterface.AntiepidemicH5Interface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 抗疫中心
 */
public class AntiepidemicActivity extends SideTransitionBaseActivity {
    private String title;
    /**
     * Read from the extra key "com.fentavik.string", the same key that AboutUsActivity uses to
     * pass URLs to WebViewActivity.
     */
    private String url;
    private WebView webView;

    /**
     * Needs webView and url to be set already, which onCreate does before calling it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 允许使用js
        webSettings.setJavaScriptEnabled(true);

        // When online, the cache is bypassed so the page is always fetched fresh; when offline,
        // LOAD_DEFAULT lets cached content serve the page.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setBuiltInZoomControls(true);
        //如要支持flash，使用 PluginState.ON 或者 PluginState.ON_DEMAND参数
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        // A secure page loads no plain-HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时不加载页面
                handler.cancel();
            }

        });
        // The page calls keyiJs.tecDetail(id). On API 17 and up only methods marked
        // @JavascriptInterface are reachable, and WebView calls them on a thread other than the UI
        // thread.
        webView.addJavascriptInterface(new AntiepidemicH5Interface() {
            @JavascriptInterface
            @Override
            public void tecDetail(String id) {
                openTecDetail(id);
            }

        },"keyiJs");
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    /**
     * Passes type 0 together with the id to the detail screen.
     */
    private void openTecDetail(String id) {
        Intent intent = new Intent(this, ResultsAndDemandsDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",0);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("com.fentavik.string");
            setTitleWithBack(title, R.layout.single_webview_layout, false, 0);
            webView = (WebView) findViewById(R.id.wv_com_webview);
            // Returning true consumes long presses, so the WebView's default long-press handling,
            // such as text selection, does not start.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Runs only after setTitleWithBack has set the layout and webView has been found in
            // it.
            initWebView();
        } else {
            // Without extras there is no URL or title, so the screen closes immediately.
            finish();
        }
    }

    /**
     * Looks up the WebView's onPause by reflection and calls it. Any of the caught exceptions is
     * printed, and the activity still pauses without it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, (Object[]) null);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors onPause, calling the WebView's onResume by reflection and printing any caught
     * exception.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                Method method = webView.getClass().getMethod("onResume");
                method.invoke(webView, (Object[]) null);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

}
