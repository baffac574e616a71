/*
 * Callback for taps and long presses on a DownloadItem in a list.
 */
package com.melmemex.videodownloader.f;

import com.melmemex.videodownloader.model.DownloadItem;

public interface ItemActionListener {

    void onItemClick(DownloadItem downloadItem);
    void onItemLongClick(DownloadItem downloadItem);
}
