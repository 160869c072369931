// Plain stand-in for the fused location API's LocationListener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
