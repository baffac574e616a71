/*
 * Calls setupViews with the root view as soon as onViewCreated runs, so subclasses look up their
 * views there once per created view. findView searches only under the root it is given.
 */
package com.melmemex.videodownloader.c;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A fragment whose views are looked up in setupViews, once its view is created.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void setupViews(View rootView);

    public View findView(int resId, View rootView) {
        return rootView.findViewById(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
