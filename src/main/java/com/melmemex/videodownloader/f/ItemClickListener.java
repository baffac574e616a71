/*
 * Generic callback for an item click with its view, position and data, plus clearing the
 * selection.
 */
package com.melmemex.videodownloader.f;

import android.view.View;

public interface ItemClickListener<T>
{

    void onItemClick(View v,int position,T data);
    void onClearSelection();
}
