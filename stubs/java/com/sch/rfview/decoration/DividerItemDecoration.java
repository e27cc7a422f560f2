// Stand-in for the maker's fork of AnimRefreshRecyclerView's com.sch.rfview.decoration.DividerItemDecoration: a gap between the rows.
package com.sch.rfview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final boolean headerDivider;
    private final boolean footerDivider;
    private final int space;

    public DividerItemDecoration(Context context, int orientation, boolean headerDivider, int space) {
        this(context, orientation, headerDivider, false, space);
    }

    /**
     * @param headerDivider a gap before the first row too
     * @param footerDivider a gap after the last row too
     * @param space         the gap in pixels
     */
    public DividerItemDecoration(Context context, int orientation, boolean headerDivider, boolean footerDivider, int space) {
        this.orientation = orientation;
        this.headerDivider = headerDivider;
        this.footerDivider = footerDivider;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int before = position == 0 && headerDivider ? space : 0;
        int after = position < state.getItemCount() - 1 || footerDivider ? space : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
