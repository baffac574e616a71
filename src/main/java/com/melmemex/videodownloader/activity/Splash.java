/*
 * Launch screen that makes sure storage read and write permissions are granted. After a short
 * delay it starts the clipboard service if that service is not running, then opens the agreement
 * screen on first run or the main screen otherwise. On Android 6.0 and above, onCreate requests
 * whichever storage permissions are missing and continues in onRequestPermissionsResult. Below
 * that, or when nothing is missing, it goes straight to startNextScreen. A denial opens this app's
 * system settings page and closes the splash.
 */
package com.melmemex.videodownloader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.service.ClipBoardService;
import com.melmemex.videodownloader.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds before leaving the splash (1000 ms, or one second).
     */
    private final int splashDelay = 1000;
    /**
     * Lets onRequestPermissionsResult tell this request apart from others.
     */
    private final int permissionRequestCode = 124;

    /**
     * On API 23 and above, adds the permission to the list when it is not granted. In that case it
     * returns false if the system would show no rationale, which happens on a first request or
     * after "don't ask again". In every other case it returns true.
     */
    private boolean addIfPermissionMissing(List<String> permissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private void requestStoragePermissions() {
        List<String> listPermissionsNeeded = new ArrayList<String>();
        List<String> rationalPermissions = new ArrayList<>();

        if (!addIfPermissionMissing(listPermissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
        rationalPermissions.add("Read external storage");

        if (!addIfPermissionMissing(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            rationalPermissions.add("Write external storage");

        // Both branches request the same missing permissions, and the answer arrives in
        // onRequestPermissionsResult.
        if (listPermissionsNeeded.size() > 0) {
            if (rationalPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            permissionRequestCode);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            permissionRequestCode);
            }
        } else {
            // Nothing is missing, so the flow continues without a permission prompt.
            startNextScreen();
        }
    }

    void startNextScreen() {

        // The Runnable runs on the main thread after splashDelay, and each path through it
        // finishes this activity.
        new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The service is started only when it is not already running. On API 26
                        // and above it must be started as a foreground service, because plain
                        // background starts are restricted there.
                        if (!AppUtils.isServiceRunning(ClipBoardService.class, AppInsta.getInstance())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                AppInsta.getInstance().startForegroundService(new Intent(AppInsta.getInstance(), ClipBoardService.class));
                            else
                                AppInsta.getInstance().startService(new Intent(AppInsta.getInstance(), ClipBoardService.class));
                        }
                        // This method will be executed once the timer is over
                        if (AppInsta.getInstance().getPreferences().get("isfirsttime", true)) {

                            startActivity(new Intent(Splash.this,AgreeActivity.class));
                            finish();
                        } else {

                            startActivity(new Intent(Splash.this,MainActivity.class));
                            finish();
                        }
                    }
                }, splashDelay);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }
        else
            startNextScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for other request codes are left to the superclass.
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both entries start as granted, so a permission missing from the result counts as
        // granted. If only WRITE was requested and granted, READ keeps its GRANTED default. If the
        // request was interrupted and the arrays are empty, both stay GRANTED and startNextScreen
        // runs.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initialize the map with both permissions
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with actual results from user
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);
        // Check for both storage permissions
        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
          && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // All Permissions Granted
            startNextScreen();
        } else {
            // Permission Denied
            Intent myAppSettings = new Intent();
            // Opens this app's details page in system settings, where the user can grant storage
            // access by hand.
            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppSettings);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
