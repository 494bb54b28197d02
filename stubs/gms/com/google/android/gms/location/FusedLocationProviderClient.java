// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location, not served
// here): the last location is the device's last known GPS fix from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Holds null when the device has no fix, and the SecurityException without the permission.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return new Task<>(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER), null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }
}
