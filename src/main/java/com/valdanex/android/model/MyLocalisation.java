package com.valdanex.android.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point picked on the map (MainMapCourseDepart), handed to the other screens through
 * CurrentSession.currentLocalisation.
 */
public class MyLocalisation {

    private Double latitude, longitude;

    public MyLocalisation(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
