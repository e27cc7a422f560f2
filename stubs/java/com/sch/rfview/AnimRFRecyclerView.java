// Stand-in for AnimRefreshRecyclerView's com.sch.rfview.AnimRFRecyclerView (the maker's fork, with Mode): a list that refreshes when pulled at its start and loads more at its end.
package com.sch.rfview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AnimRFRecyclerView extends RecyclerView {
    public enum Mode {
        /** Pull at the start refreshes, reaching the end loads more. */
        BOTH,
        /** Only pulling at the start; reaching the end does nothing. */
        PULL_REFRESH_ONLY_START
    }

    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER_BASE = -1000;
    private static final int TYPE_FOOTER = -2000;

    private final List<View> headerViews = new ArrayList<>();
    private final TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadDataListener loadDataListener;
    private Mode mode = Mode.BOTH;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;

    public AnimRFRecyclerView(Context context) {
        this(context, null);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 24, 0, 24);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLoadDataListener(LoadDataListener listener) {
        loadDataListener = listener;
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** true starts a refresh (the listener's onRefresh) unless one runs; false ends it. */
    public void setRefresh(boolean refresh) {
        if (!refresh) {
            refreshComplate();
        } else if (!refreshing) {
            refreshing = true;
            if (loadDataListener != null) {
                loadDataListener.onRefresh();
            }
        }
    }

    public void refreshComplate() {
        // In this stub a finished refresh only clears the flag, since this list has no pulled
        // header to bring back.
        refreshing = false;
    }

    public void loadMoreComplate() {
        if (loadingMore) {
            loadingMore = false;
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** The pull's start: every down passes here, also one that a row then takes. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getRawY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // In this stub nothing moves while the finger pulls; only the distance is checked once the
        // finger lifts. The library's list instead enlarges its header image as the list is pulled
        // down.
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                // A pull down of 80 dp or more while the list shows its first row (a header of no
                // height, such as the empty tip, counts as shown).
                float pulled = e.getRawY() - downY;
                if (downY >= 0 && getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 0
                        && pulled >= 80 * getResources().getDisplayMetrics().density) {
                    setRefresh(true);
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mode != Mode.BOTH || refreshing || loadingMore
                || loadDataListener == null || wrapAdapter == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= 0 && last == wrapAdapter.getItemCount() - 1 && wrapAdapter.inner.getItemCount() > 0) {
            loadingMore = true;
            wrapAdapter.notifyDataSetChanged();
            loadDataListener.onLoadMore();
        }
    }

    /** The headers, then the given adapter's rows, then the loading row while more is loading. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
                }
            });
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + (loadingMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return TYPE_HEADER_BASE - position;
            }
            int innerPosition = position - headerViews.size();
            if (innerPosition < inner.getItemCount()) {
                return inner.getItemViewType(innerPosition);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footerView);
            }
            if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_FOOTER) {
                return new FixedHolder(headerViews.get(TYPE_HEADER_BASE - viewType));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int innerPosition = position - headerViews.size();
            if (innerPosition >= 0 && innerPosition < inner.getItemCount()) {
                inner.onBindViewHolder(holder, innerPosition);
            }
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
