package com.htc.ad.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    private static final String TAG = "htcAD.LocationHelper";
    private static final LocationHelper instance = new LocationHelper();

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Does not block: returns the newest last-known location of the enabled providers that is at
     * most maxAgeHours old, or null when there is none or the app lacks the location permission.
     */
    public Location getLocation(Context context, int maxAgeHours, LocationAccuracy accuracy) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.getInstance().w(TAG, "no location permission");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        long oldest = System.currentTimeMillis() - maxAgeHours * 3600L * 1000L;
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && location.getTime() >= oldest
                    && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
