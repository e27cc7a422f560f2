package com.fentavik.view.recyclerview;

import android.content.Context;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * Base of the app's paged list adapters: the subclass gives the url, the page parameter, the other
 * parameters and the response class of one page, turns an answer into rows and draws them.
 */
public abstract class MyRefreshRecyclerBaseAdapter extends RefreshRecyclerAdapter<BaseData> {
    /**
     * Told after each page has been put into the list; type is 1 for page 1, 2 for a further page.
     */
    public interface InitViewCompleteCallback {
        void complete(int type);
    }

    /** The keyword of a search list. */
    protected String searchKey = "";

    public MyRefreshRecyclerBaseAdapter(Context context, String emptyTip) {
        super(context, emptyTip);
    }

    public void setKeyWord(String keyWord) {
        searchKey = keyWord;
    }

    public String getKeyWord() {
        return searchKey;
    }
}
