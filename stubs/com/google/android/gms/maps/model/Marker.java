// Plain stand-in for Maps' Marker: a marker the GoogleMap stand-in placed (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }
}
