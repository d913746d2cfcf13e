/*
 * Supplies the recent-subtitles pager's two pages: position 0 builds a FragmentRecentSubs and any
 * other position a FragmentRecentSubsOnlySyncs.
 */
package com.prirolor.xsubs.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirolor.xsubs.recentsubs.FragmentRecentSubs;
import com.prirolor.xsubs.recentsubs.FragmentRecentSubsOnlySyncs;

/**
 * The two tabs of the recent subtitles: page 0 the new subtitles, page 1 the new syncs.
 */
public class AdapterTabsPagerRecentSubs extends FragmentPagerAdapter {

    public AdapterTabsPagerRecentSubs(FragmentManager fragment_manager) {
        super(fragment_manager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position yet, so every call builds a new one.
        if (position == 0) {
            return new FragmentRecentSubs();
        }
        return new FragmentRecentSubsOnlySyncs();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
