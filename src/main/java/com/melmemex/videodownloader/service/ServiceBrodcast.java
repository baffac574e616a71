/*
 * Switches auto-start off by storing false under "isautostart" for any broadcast it receives.
 */
package com.melmemex.videodownloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmemex.videodownloader.AppInsta;

public class ServiceBrodcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AppInsta.getInstance().getPreferences().put("isautostart", false);
    }
}
