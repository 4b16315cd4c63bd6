// Stand-in for Google Maps' LatLngBounds (Google Play services maps is not served here):
// the smallest latitude/longitude box holding the included points; it may cross the 180th meridian.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // This stub does not check that the southwest latitude is at most the northeast one;
        // Google Maps' constructor throws IllegalArgumentException in that case.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        // the box crosses the 180th meridian
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double east = northeast.longitude;
        if (east < southwest.longitude) {
            east += 360.0;
        }
        return new LatLng(lat, (southwest.longitude + east) / 2.0);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private final List<Double> longitudes = new ArrayList<>();

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            longitudes.add(point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (longitudes.isEmpty()) {
                throw new IllegalStateException("no included points");
            }
            // The longitude span is the circle less its widest gap between included points.
            List<Double> sorted = new ArrayList<>(longitudes);
            Collections.sort(sorted);
            int n = sorted.size();
            double west = sorted.get(0);
            double east = sorted.get(n - 1);
            double widestGap = 360.0 - (east - west);
            for (int i = 1; i < n; i++) {
                double gap = sorted.get(i) - sorted.get(i - 1);
                if (gap > widestGap) {
                    widestGap = gap;
                    west = sorted.get(i);
                    east = sorted.get(i - 1);
                }
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
