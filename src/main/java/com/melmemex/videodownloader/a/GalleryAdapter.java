/*
 * Adds nothing to VideoAdapter and passes its arguments straight to that constructor, so pictures
 * and videos use the same cells and selection rules.
 */
package com.melmemex.videodownloader.a;

import android.content.Context;

import com.melmemex.videodownloader.f.ItemActionListener;

/**
 * The pictures grid: its cells, selection and callbacks are VideoAdapter's.
 */
public class GalleryAdapter extends VideoAdapter {

    public GalleryAdapter(Context context, int type, ItemActionListener listener) {
        super(context, type, listener);
    }
}
