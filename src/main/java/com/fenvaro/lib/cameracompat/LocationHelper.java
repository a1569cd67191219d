package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands out the last known position for tagging saved media, while it is active.
 */
public class LocationHelper {
    private final LocationManager locationManager;
    private boolean active;

    public LocationHelper(Context context, CameraCompat.Callback callback) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Null while inactive, or when no position is known or location access isn't granted. */
    public Location getLocation() {
        if (!active || locationManager == null) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
