/*
 * Shows an expert's detail keyed by the "id" extra and closes at once when that extra is missing
 * or empty. onCreate builds the title bar with collect and share icons, wires three tabs, requests
 * the detail and, for a logged-in user, the collect state. The loaded expertInfo sets the title
 * and web page and supplies the chat partner and share data. Until it arrives, share and talk do
 * nothing, and collect works only if the caller passed the list item.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.fragment.PersonalDemandFragment;
import com.fentavik.fragment.PersonalTecFragment;
import com.fentavik.protocol.data.GetExpertDetailResponse;
import com.fentavik.protocol.data.mode.ResExpertInfo;
import com.fentavik.view.ContentView;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.UserSession;

import java.util.HashMap;

/**
 * Detail page of an expert: the page from the expert detail response in a WebView, the
 * achievements and the demands that the expert published, a talk button, and title-bar buttons to
 * collect (local database) and share. Extras: "id" the expert's user id,
 * "type" the expert type, "com.fentavik.content" the list item (ResExpertInfo).
 */
public class ExpertDetailActivity extends CollectShareDetailActivity {
    private WebView webView;
    private String expertUserId;
    private int expertType;
    /**
     * From the "com.fentavik.content" extra, or built later by getCollectContent.
     */
    private ResExpertInfo expert;
    /**
     * Null until the detail request succeeds with data.
     */
    private GetExpertDetailResponse.ExpertInfor expertInfo;

    /**
     * The collect record type of this screen: 1 for experts.
     */
    @Override
    protected int getCollectType() {
        return 1;
    }

    @Override
    protected String getCollectTypeId() {
        // Records are stored and looked up under the expert's user id.
        return expertUserId;
    }

    /**
     * The list item; when the caller passed none, one is made from the loaded detail.
     */
    @Override
    protected Object getCollectContent() {
        // The built item is kept in expert, so later calls return that same object. With no extra
        // and no detail yet this returns null, and addCollect does nothing.
        if (expert == null && expertInfo != null) {
            expert = new ResExpertInfo();
            expert.expertUserId = expertUserId;
            expert.expertType = expertType;
            expert.showName = expertInfo.showName;
        }
        return expert;
    }

    @Override
    protected String getChatUserId() {
        // The chat partner is the userId from the loaded detail.
        return expertInfo != null ? expertInfo.userId : null;
    }

    @Override
    protected void share() {
        if (expertInfo != null) {
            sharePage(expertInfo.shareTitle, expertInfo.shareContent, expertInfo.shareUrl, expertInfo.shareImg);
        }
    }

    /**
     * The expert is looked up by user id, as the fair expert detail does.
     */
    private void loadExpertDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The only parameter is the expert's user id from the extras.
        params.put("expertUserId", expertUserId);
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().expertDetailUrl);
        request.setParams(params);
        request.setResponseClass(GetExpertDetailResponse.class);
        loadInfo(request, new Runnable() {
            @Override
            public void run() {
                GetExpertDetailResponse response = (GetExpertDetailResponse) request.getResponse();
                // A response without data leaves the page, title and expertInfo unchanged.
                if (response != null && response.data != null) {
                    expertInfo = response.data;
                    // An empty name keeps the title set in onCreate, which is the list item's name
                    // or "".
                    if (!TextUtils.isEmpty(expertInfo.showName)) {
                        setTitleText(expertInfo.showName);
                    }
                    // With no URL the web view stays empty, although the page info still loads.
                    if (!TextUtils.isEmpty(expertInfo.url)) {
                        webView.loadUrl(expertInfo.url);
                    }
                }
            }
        });
    }

    /**
     * Page 0 is the expert's web page; 1 and 2 list the expert's achievements and demands.
     */
    private void showPage(int page) {
        // The web view and the fragment container swap visibility: one shows and the other is
        // hidden.
        webView.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_expert_detail_list).setVisibility(page == 0 ? View.GONE : View.VISIBLE);
        if (page > 0) {
            // Each switch to tab 1 or 2 builds a new fragment, given the expert's user id, which
            // replaces whatever the container held.
            Fragment fragment = page == 1 ? new PersonalTecFragment() : new PersonalDemandFragment();
            Bundle args = new Bundle();
            args.putString("userId", expertUserId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_expert_detail_list, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        expertUserId = intent.getStringExtra("id");
        // Defaults to 0 when the caller sends no type; it is used only in the collect item built
        // from the detail.
        expertType = intent.getIntExtra("type", 0);
        expert = (ResExpertInfo) intent.getSerializableExtra("com.fentavik.content");
        if (TextUtils.isEmpty(expertUserId)) {
            finish();
            return;
        }
        initContentView(new ContentView.ContentViewBuilder().hasBackBtn(true)
                .setTitle(expert != null ? expert.showName : "")
                .setLayout(R.layout.expert_detail_activity)
                .setFirstDrawableId(R.drawable.collection)
                .setSecondDrawableId(R.drawable.share).build());
        webView = (WebView) findViewById(R.id.wv_expert_detail);
        initTalkButton(R.id.tv_expert_detail_talk);
        View.OnClickListener pageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The achievements tab gives page 1, the demands tab page 2, and any other view,
                // such as the home tab, page 0.
                showPage(v.getId() == R.id.tv_expert_detail_tec ? 1 : v.getId() == R.id.tv_expert_detail_demand ? 2 : 0);
            }
        };
        findViewById(R.id.tv_expert_detail_home).setOnClickListener(pageListener);
        findViewById(R.id.tv_expert_detail_tec).setOnClickListener(pageListener);
        findViewById(R.id.tv_expert_detail_demand).setOnClickListener(pageListener);
        // The web view uses the shared settings before loadExpertDetail can load its URL.
        WebViewActivity.setUpWebView(this, webView);
        loadExpertDetail();
        // The collect state is queried by the current user id, so it loads only when logged in;
        // otherwise it loads after a login.
        if (UserSession.isLoggedIn()) {
            loadCollectState();
        }
    }
}
