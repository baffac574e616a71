package com.melmemex.videodownloader.intro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmemex.videodownloader.intro.fragment.AutoStartFragment;

/**
 * Single-page adapter that hands out a new AutoStartFragment for each request.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Returns the page fragment for the given position
    @Override
    public Fragment getItem(int position) {
        // The position is ignored. Adding pages means changing this and the count in getCount() together.
        return new AutoStartFragment();

    }

    // Number of pages
    @Override
    public int getCount() {
        return 1;
    }
}
