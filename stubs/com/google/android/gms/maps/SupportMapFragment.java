// Plain stand-in for Maps' SupportMapFragment: a platform fragment whose view is a blank View;
// a tap on it (touch up, or a click, which counts as a tap at the centre) reaches the map's
// OnMapClickListener.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                return true;
            }
        };
        view.setOnClickListener(this::onTap);
        return view;
    }

    private void onTap(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        float dx = Float.isNaN(tapX) ? 0 : (tapX - view.getWidth() / 2f) / density;
        float dy = Float.isNaN(tapY) ? 0 : (tapY - view.getHeight() / 2f) / density;
        tapX = Float.NaN;
        tapY = Float.NaN;
        map.tap(dx, dy);
    }
}
