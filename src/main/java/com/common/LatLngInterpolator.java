package com.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the point a fraction of the way from one position to another, for moving a marker.
 */
public interface LatLngInterpolator {

    public LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight line in latitude and longitude: fraction 0 gives a, 1 gives b.
     */
    public class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Example: fraction 0.5 between latitudes 10 and 20 gives 15. Fractions outside 0..1
            // extrapolate beyond a or b.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            // Longitude does not wrap at ±180. From 170 to -170 the path runs back through 0.
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
