// Stand-in for GeoFire's GeoFire: writes a key's point, {"g": geohash, "l": [lat, lng]}, under a Realtime Database reference.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {

    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", GeoFireUtils.getGeoHashForLocation(location));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        reference.child(key).setValue(value);
    }
}
