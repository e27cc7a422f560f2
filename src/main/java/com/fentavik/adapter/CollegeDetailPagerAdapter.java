/*
 * Pages over the fragment list it is given; all the behaviour comes from FragmentListAdapter.
 */
package com.fentavik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fentavik.livemodule.adapter.FragmentListAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments.
 */
public class CollegeDetailPagerAdapter extends FragmentListAdapter {
    public CollegeDetailPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
