// Stand-in for AnimRefreshRecyclerView's com.sch.rfview.manager.AnimRFLinearLayoutManager: a vertical linear layout manager.
package com.sch.rfview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class AnimRFLinearLayoutManager extends LinearLayoutManager {
    public AnimRFLinearLayoutManager(Context context) {
        super(context);
    }
}
