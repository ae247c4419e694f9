package com.elrevia.mobads.plugin.pi.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Keeps the device's last known location, when the app holds a location permission. Without
 * one, or before {@link #init(Context)}, {@link #getLastLocation()} returns null.
 */
public final class SystemLocationUtil {

    private static volatile Context context;
    private static volatile Location lastLocation;
    private static boolean started;

    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
            }
        }

        // Abstract before API 30, so still implemented.
        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private SystemLocationUtil() {
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            SystemLocationUtil.context = app != null ? app : context;
        }
    }

    /**
     * Reads the last known location and then listens, passively, for the locations that other
     * apps request. Runs once; later calls only refresh the last known location.
     */
    public static synchronized void start() {
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        refresh(lm);
        if (started) {
            return;
        }
        try {
            lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000L, 0f, LISTENER,
                    Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no passive provider: only the last known location is used.
        }
    }

    public static Location getLastLocation() {
        Location location = lastLocation;
        if (location == null) {
            LocationManager lm = locationManager();
            if (lm != null) {
                refresh(lm);
            }
            location = lastLocation;
        }
        return location;
    }

    /**
     * Keeps the newest last known fix among all providers.
     */
    private static void refresh(LocationManager lm) {
        try {
            List<String> providers = lm.getProviders(true);
            Location best = lastLocation;
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            lastLocation = best;
        } catch (SecurityException | IllegalArgumentException e) {
            // Location not available to this app.
        }
    }

    /**
     * The LocationManager, or null without a context or without any location permission.
     */
    private static LocationManager locationManager() {
        Context c = context;
        if (c == null) {
            return null;
        }
        if (!PermissionUtil.hasPermission(c, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtil.hasPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }
}
