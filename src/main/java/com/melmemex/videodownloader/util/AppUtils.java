/*
 * Two static helpers: one tells whether a service class is among the services the system reports
 * as running, matching on the fully qualified class name; the other formats the current time as
 * day/month/year hours:minutes:seconds on a 24-hour clock.
 */
package com.melmemex.videodownloader.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * Answers from the services the system reports as running.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
}
