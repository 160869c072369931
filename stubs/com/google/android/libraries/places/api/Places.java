// Plain stand-in for Places: a client answered by the platform's android.location.Geocoder.
// getGeocoder() is that Geocoder (tests fill it through Robolectric's ShadowGeocoder);
// deinitialize() forgets it (for tests).
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Geocoder;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static Geocoder geocoder;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
    }

    public static synchronized boolean isInitialized() {
        return geocoder != null;
    }

    public static synchronized void deinitialize() {
        geocoder = null;
    }

    public static synchronized Geocoder getGeocoder() {
        return geocoder;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (geocoder == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(geocoder);
    }
}
