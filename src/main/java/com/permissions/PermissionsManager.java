/*
 * Runs the runtime-permission step: initialize reads the permissions that the app's own package
 * declares, keeps those that checkSelfPermission reports as not granted, and sends them all in a
 * single request with code 1. onRequestPermissionsResult only logs each answer, granted or denied,
 * under TAG.
 */
package com.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    private static final String TAG = "Acme::PermissionsManager";
    private static final int REQUEST_CODE = 1;

    // Asks once for every permission that the manifest requests and that is not granted yet.
    public static void initialize(Activity activity)
    {
        String[] requested;
        try {
            requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot read the app's permissions", e);
            return;
        }
        // Android leaves requestedPermissions null when the manifest declares no permissions, so
        // there is nothing to check or ask.
        if (requested == null)
            return;

        List<String> missing = new ArrayList<>();
        for (String permission : requested) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Stopping at the shorter array keeps i a valid index into both arrays. An empty answer,
        // as for a cancelled request, logs nothing. requestCode is not read.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                Log.i(TAG, permissions[i] + " granted");
            else
                Log.w(TAG, permissions[i] + " denied");
        }
    }
}
