/*
 * Holds the storage path: an "instasave" folder under the external storage root.
 */
package com.melmemex.videodownloader.f;

import android.os.Environment;

public interface AppPaths {

    String storageDir = Environment.getExternalStorageDirectory() + "/instasave";
}
