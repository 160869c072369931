// Stand-in for GeoFire's GeoQueryBounds: one range of geohashes, startHash to endHash.
package com.firebase.geofire;

public class GeoQueryBounds {

    public final String startHash;
    public final String endHash;

    public GeoQueryBounds(String startHash, String endHash) {
        this.startHash = startHash;
        this.endHash = endHash;
    }
}
