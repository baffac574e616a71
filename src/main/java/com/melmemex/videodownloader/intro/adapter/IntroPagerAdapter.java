package com.melmemex.videodownloader.intro.adapter;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;

import com.melmemex.videodownloader.intro.fragment.AutoStartFragment;

/**
 * Single-page adapter that hands out a new AutoStartFragment for each request.
 */
public class IntroPagerAdapter extends r {
    public IntroPagerAdapter(n fm) {
        super(fm);
    }

    // Returns the page fragment for the given position
    @Override
    public i a(int position) {
        // The position is ignored. Adding pages means changing this and the count in b() together.
        return new AutoStartFragment();

    }

    // Number of pages
    @Override
    public int b() {
        return 1;
    }
}
