// Plain stand-in for FusedLocationProviderApi: hands on the platform LocationManager's newest
// last known location (any provider), once, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            Location found = newest;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(found));
        }
    }
}
