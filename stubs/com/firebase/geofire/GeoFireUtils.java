// Stand-in for GeoFire's GeoFireUtils: geohashes, the hash ranges covering a circle, and distances.
package com.firebase.geofire;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes geohashes, haversine distances in metres and the geohash ranges a circle query needs,
 * all with plain arithmetic. getGeoHashQueryBounds uses cellHeight and cellWidth to choose a
 * precision. It then hashes the centre cell and its eight neighbours through
 * getGeoHashForLocation. Neighbours past a pole are dropped, longitudes wrap at 180, and the
 * LinkedHashSet merges duplicate hashes while keeping their order.
 */
public final class GeoFireUtils {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final int MAX_PRECISION = 22;

    private GeoFireUtils() {
    }

    public static String getGeoHashForLocation(GeoLocation location) {
        return getGeoHashForLocation(location, 10);
    }

    /** Standard geohash: bits alternate longitude, latitude, five to a base32 character. */
    public static String getGeoHashForLocation(GeoLocation location, int precision) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        int bits = 0;
        int value = 0;
        boolean even = true;
        while (hash.length() < precision) {
            double[] range = even ? lng : lat;
            double coordinate = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if (coordinate >= mid) {
                value |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }

    /** Haversine distance in metres. */
    public static double getDistanceBetween(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Ranges whose hashes cover every point within radiusInM of center: at the finest precision whose
     * cell is at least as tall and wide as the circle's reach, the center's cell and its eight
     * neighbours, each as [hash, hash + "~"]. A circle reaching a pole, or wider than any cell, gets one
     * range over everything.
     */
    public static List<GeoQueryBounds> getGeoHashQueryBounds(GeoLocation center, double radiusInM) {
        double angle = radiusInM / EARTH_RADIUS_M;
        double phi = Math.toRadians(center.latitude);
        List<GeoQueryBounds> bounds = new ArrayList<>();
        if (Math.abs(phi) + angle >= Math.PI / 2) {
            bounds.add(new GeoQueryBounds("", "~"));
            return bounds;
        }
        double latReach = Math.toDegrees(angle);
        double lngReach = Math.toDegrees(Math.asin(Math.sin(angle) / Math.cos(phi)));
        int precision = 0;
        while (precision < MAX_PRECISION && cellHeight(precision + 1) >= latReach
                && cellWidth(precision + 1) >= lngReach) {
            precision++;
        }
        if (precision == 0) {
            bounds.add(new GeoQueryBounds("", "~"));
            return bounds;
        }
        double height = cellHeight(precision);
        double width = cellWidth(precision);
        double midLat = (Math.floor((center.latitude + 90) / height) + 0.5) * height - 90;
        double midLng = (Math.floor((center.longitude + 180) / width) + 0.5) * width - 180;
        Set<String> hashes = new LinkedHashSet<>();
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                double lat = midLat + i * height;
                double lng = midLng + j * width;
                lng = lng >= 180 ? lng - 360 : lng < -180 ? lng + 360 : lng;
                if (Math.abs(lat) <= 90) {
                    hashes.add(getGeoHashForLocation(new GeoLocation(lat, lng), precision));
                }
            }
        }
        for (String hash : hashes) {
            bounds.add(new GeoQueryBounds(hash, hash + "~"));
        }
        return bounds;
    }

    private static double cellHeight(int precision) {
        return 180 / Math.pow(2, 5 * precision / 2);
    }

    private static double cellWidth(int precision) {
        return 360 / Math.pow(2, (5 * precision + 1) / 2);
    }
}
