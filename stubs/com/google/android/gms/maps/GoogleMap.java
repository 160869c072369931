// Plain stand-in for Maps' GoogleMap: keeps the camera (nothing is drawn); a tap on the map's
// view, given as an offset in dp from the view's centre, becomes a point around the camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap dx, dy dp from the view's centre; the world is 256 dp wide at zoom 0 (no projection). */
    void tap(float dx, float dy) {
        if (clickListener != null) {
            double degreesPerDp = 360 / (256 * Math.pow(2, zoom));
            clickListener.onMapClick(new LatLng(target.latitude - dy * degreesPerDp, target.longitude + dx * degreesPerDp));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
