package com.fentavik.view.recyclerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.sch.rfview.AnimRFRecyclerView;
import com.sch.rfview.MyRefreshRecyclerView;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The paging engine of the two base adapters. It drives a MyRefreshRecyclerView: a pull at the
 * start reloads page 1, reaching the end loads the next page. Each page is one request built from
 * the subclass's url, parameters and response class, and its rows are kept in mDataList. An empty
 * list shows the empty tip (or the error) in a header row.
 */
abstract class RefreshRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Types passed to InitViewCompleteCallback.complete: a first page, or a further page. */
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOAD_MORE = 2;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> mDataList = new ArrayList<T>();

    private String emptyTip;
    private TextView emptyView;
    private MyRefreshRecyclerView recyclerView;
    private MyRefreshRecyclerBaseAdapter.InitViewCompleteCallback initViewCompleteCallback;
    private boolean reverseLoad = false;
    /** The last page that brought rows (or page 1); 0 before the first load. */
    private int pageIndex = 0;
    /** The request whose answer is awaited; answers of older requests are dropped. */
    private ApiRequest currentRequest;

    RefreshRecyclerAdapter(Context context, String emptyTip) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.emptyTip = emptyTip;
    }

    public abstract String onGetUrl();

    public abstract String onGetPageParameterKey();

    public abstract void onSetRequestParams(HashMap<String, String> params, int pageNumber);

    public abstract Class<? extends BaseResponse> onGetResponseType();

    public abstract ArrayList<? extends T> onRefreshData(BaseResponse response, int pageNumber);

    public void setInitViewCompleteCallback(MyRefreshRecyclerBaseAdapter.InitViewCompleteCallback callback) {
        this.initViewCompleteCallback = callback;
    }

    /**
     * In reverse order the newest rows are at the bottom: each page is put above the rows already
     * shown, and the pull at the start brings the next, older page.
     */
    public void setReverseLoad(boolean reverseLoad) {
        this.reverseLoad = reverseLoad;
    }

    public void initRecyclerView(MyRefreshRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        View emptyLayout = mInflater.inflate(R.layout.refresh_recycler_empty_layout, recyclerView, false);
        emptyView = (TextView) emptyLayout.findViewById(R.id.tv_refresh_empty_tip);
        emptyView.setVisibility(View.GONE);
        recyclerView.addHeaderView(emptyLayout);
        recyclerView.setAdapter(this);
        recyclerView.setLoadDataListener(new AnimRFRecyclerView.LoadDataListener() {
            @Override
            public void onRefresh() {
                loadPage(reverseLoad && !mDataList.isEmpty() ? pageIndex + 1 : 1, true);
            }

            @Override
            public void onLoadMore() {
                loadPage(pageIndex + 1, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private void loadPage(final int page, final boolean byRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(onGetPageParameterKey(), String.valueOf(page));
        onSetRequestParams(params, page);
        final ApiRequest request = new ApiRequest();
        request.setUrl(onGetUrl());
        request.setParams(params);
        request.setResponseClass(onGetResponseType());
        currentRequest = request;
        TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                if (request == currentRequest) {
                    if (code == 1) {
                        ArrayList<? extends T> rows = onRefreshData(request.getResponse(), page);
                        addRows(rows, page == 1);
                        // An empty page is asked for again next time.
                        if (page == 1 || (rows != null && !rows.isEmpty())) {
                            pageIndex = page;
                        }
                        notifyDataSetChanged();
                        showEmptyTip(emptyTip);
                        if (initViewCompleteCallback != null) {
                            initViewCompleteCallback.complete(page == 1 ? TYPE_REFRESH : TYPE_LOAD_MORE);
                        }
                    } else {
                        String msg = e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : emptyTip;
                        if (mDataList.isEmpty()) {
                            showEmptyTip(msg);
                        } else {
                            ToastUtil.show(mContext, msg);
                        }
                    }
                }
                if (byRefresh) {
                    recyclerView.refreshComplate();
                } else {
                    recyclerView.loadMoreComplate();
                }
            }
        });
    }

    /**
     * Puts one page into mDataList; replace is true for page 1, which takes the place of the rows
     * shown so far. A null page adds nothing.
     */
    void addRows(List<? extends T> rows, boolean replace) {
        if (replace) {
            mDataList.clear();
        }
        if (rows != null) {
            if (reverseLoad) {
                ArrayList<T> reversed = new ArrayList<T>(rows);
                Collections.reverse(reversed);
                mDataList.addAll(0, reversed);
            } else {
                mDataList.addAll(rows);
            }
        }
    }

    private void showEmptyTip(String tip) {
        if (emptyView != null) {
            emptyView.setText(tip);
            emptyView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
