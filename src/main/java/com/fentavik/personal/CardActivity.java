/*
 * Shows two refreshable lists of business cards, the cards collected and the exchange records, and
 * two tabs switch which one is visible. initList sets up both lists the same way, and each starts
 * loading at once. The adapters call back into this activity. A card's user opens the expert
 * detail page, and a phone number opens the dialer. An exchange posts the card id to the server,
 * and on success the record adapter is told that card id and redrawn.
 */
package com.fentavik.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentavik.R;
import com.fentavik.activity.ExpertDetailActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

/**
 * The logged-in user's business cards: the cards collected and the card exchange records. A card
 * opens its owner's page and dials its phone number; a record agrees to exchange cards with the
 * other party.
 */
public class CardActivity extends SideTransitionBaseActivity implements View.OnClickListener,
        CardCollectAdapter.CardCollectListener, CardRecordAdapter.CardExchangeListener {
    private MyRefreshRecyclerView collectView;
    private MyRefreshRecyclerView recordView;
    /**
     * Only the record adapter is kept in a field, because an exchange result must update it later;
     * the collect adapter stays local to onCreate.
     */
    private CardRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithBack(getString(R.string.my_card), R.layout.card_activity, false, 0);
        findViewById(R.id.tv_card_collect).setOnClickListener(this);
        findViewById(R.id.tv_card_record).setOnClickListener(this);
        CardCollectAdapter collectAdapter = new CardCollectAdapter(this);
        collectAdapter.setListener(this);
        collectView = initList(R.id.rv_card_collect, collectAdapter);
        recordAdapter = new CardRecordAdapter(this);
        recordAdapter.setListener(this);
        recordView = initList(R.id.rv_card_record, recordAdapter);
    }

    private MyRefreshRecyclerView initList(int id, MyRefreshRecyclerBaseAdapter adapter) {
        MyRefreshRecyclerView view = (MyRefreshRecyclerView) findViewById(id);
        view.setLayoutManager(new AnimRFLinearLayoutManager(this));
        adapter.initRecyclerView(view);
        // Starting the refresh here loads each list's first page as soon as the list is set up,
        // before either tab is chosen.
        view.setRefresh(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the collect tab counts as the record tab; only the two tab views
        // are given this listener.
        boolean collect = v.getId() == R.id.tv_card_collect;
        collectView.setVisibility(collect ? View.VISIBLE : View.GONE);
        recordView.setVisibility(collect ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUserInfoClick(int identityType, String userId, String userName, String compName,
                                String facePhoto, int expertType) {
        // Only the user id and expert type are passed on; the other card fields are not used.
        Intent intent = new Intent(this, ExpertDetailActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("type", expertType);
        startActivity(intent);
    }

    @Override
    public void onPhoneClick(String phoneNum) {
        // An empty or null number opens nothing; otherwise ACTION_DIAL fills in the dialer without
        // placing the call.
        if (!TextUtils.isEmpty(phoneNum)) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }
    }

    @Override
    public void onExchangeClick(final int cardId, String userId) {
        // cardId is final so that the listener below can read it when the answer arrives.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardId", cardId + "");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().exchangeCardUrl);
        request.setParams(params);
        request.setResponseClass(BaseResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                // The progress dialog is dismissed before the result is checked, so it closes on
                // both outcomes.
                dismissThreadDialog();
                if (code == 1) {
                    // Code 1 means the exchange went through; the adapter is given the card id and
                    // redraws the whole list.
                    recordAdapter.setPendingCardId(cardId);
                    recordAdapter.notifyDataSetChanged();
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }
}
