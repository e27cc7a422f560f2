// Stand-in for the maker's com.sch.rfview.MyRefreshRecyclerView: the refreshing list with a reload from the start.
package com.sch.rfview;

import android.content.Context;
import android.util.AttributeSet;

public class MyRefreshRecyclerView extends AnimRFRecyclerView {
    public MyRefreshRecyclerView(Context context) {
        super(context);
    }

    public MyRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Goes back to the first row and refreshes, as a pull at the start does. */
    public void refresh() {
        scrollToPosition(0);
        setRefresh(true);
    }
}
