package com.app.hurrah.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks: when a permission is missing it is requested from the user and the
 * check answers false; the caller acts on a later call, once the user has granted it.
 */
public class Permissions {

    private static final int REQUEST_MEDIA_PERMISSION = 101;
    private static final int REQUEST_LOCATION_PERMISSION = 102;

    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** Storage (photos): true if READ and WRITE_EXTERNAL_STORAGE are granted, else requests the missing ones. */
    public static boolean isMediaPermissionGranted(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : MEDIA_PERMISSIONS) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        Logger.debug("requesting " + missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                REQUEST_MEDIA_PERMISSION);
        return false;
    }

    /** Location: true if fine or coarse location is granted, else requests both. */
    public static boolean isLocationPermissionGranted(Activity activity) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (isGranted(activity, permission)) {
                return true;
            }
        }
        Logger.debug("requesting location permission");
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        return false;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
