// Plain stand-in for FusedLocationProviderApi: hands on the platform LocationManager's newest
// last known location (any provider), once, on the main looper, to a listener whose updates have
// not been removed by then.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class FusedLocationProviderApi {

    private final List<LocationListener> listening = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listening.add(listener);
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
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listening.contains(listener)) {
                    listener.onLocationChanged(found);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listening.remove(listener);
    }
}
