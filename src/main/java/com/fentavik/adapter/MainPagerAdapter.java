/*
 * Pages over the main screen's fragments, using a list that starts empty and is filled later
 * through setFragments.
 */
package com.fentavik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fentavik.livemodule.adapter.FragmentListAdapter;

import java.util.ArrayList;

/**
 * Pages over the main screen's fragments, which are handed over after construction.
 */
public class MainPagerAdapter extends FragmentListAdapter {
    private final ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm) {
        this(fm, new ArrayList<Fragment>());
    }

    /**
     * The same list object goes to the base class and to this field, so setFragments changes what
     * the base class pages over.
     */
    private MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
        this.fragments = fragments;
    }

    public void setFragments(ArrayList<Fragment> list) {
        // The contents are replaced in place rather than the reference. A null list leaves the
        // pager empty.
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }
}
