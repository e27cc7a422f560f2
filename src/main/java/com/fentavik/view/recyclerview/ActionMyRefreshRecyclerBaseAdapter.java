package com.fentavik.view.recyclerview;

import android.content.Context;

import com.fentavik.protocol.data.ActionProjectData;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged list base for event projects. Projects given by setPreDataList stand first in the
 * list, before the loaded pages; a loaded project with the id of one of them is not repeated.
 */
public abstract class ActionMyRefreshRecyclerBaseAdapter extends RefreshRecyclerAdapter<ActionProjectData> {
    private final ArrayList<ActionProjectData> preDataList = new ArrayList<ActionProjectData>();

    public ActionMyRefreshRecyclerBaseAdapter(Context context, String emptyTip) {
        super(context, emptyTip);
    }

    public void setPreDataList(ArrayList<? extends ActionProjectData> preList) {
        preDataList.clear();
        if (preList != null) {
            preDataList.addAll(preList);
        }
        addRows(null, true);
        notifyDataSetChanged();
    }

    @Override
    void addRows(List<? extends ActionProjectData> rows, boolean replace) {
        if (replace) {
            mDataList.clear();
            mDataList.addAll(preDataList);
        }
        if (rows != null) {
            for (ActionProjectData row : rows) {
                if (row == null || !hasPreData(row.id)) {
                    mDataList.add(row);
                }
            }
        }
    }

    private boolean hasPreData(int id) {
        for (ActionProjectData data : preDataList) {
            if (data.id == id) {
                return true;
            }
        }
        return false;
    }
}
