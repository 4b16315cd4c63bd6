// Stand-in for Google Maps' Projection (Google Play services maps is not served here): turns
// points into screen pixels of the map's view and back (Web Mercator, 256 dp world at zoom 0,
// turned by the camera's bearing; tilt is not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double WORLD_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int padLeft;
    private final int padTop;
    private final int padRight;
    private final int padBottom;
    private final float density;

    Projection(CameraPosition camera, int width, int height, int padLeft, int padTop, int padRight, int padBottom, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padLeft = padLeft;
        this.padTop = padTop;
        this.padRight = padRight;
        this.padBottom = padBottom;
        this.density = density;
    }

    /** Longitude as a fraction of the world's width, from the 180th meridian eastwards. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, from the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private double worldPixels() {
        return WORLD_DP * Math.pow(2, camera.zoom) * density;
    }

    // the camera's target sits at the middle of the view less its padding
    private double centerX() {
        return padLeft + (width - padLeft - padRight) / 2.0;
    }

    private double centerY() {
        return padTop + (height - padTop - padBottom) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldPixels();
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx = (dx - Math.floor(dx + 0.5)) * world; // the short way round
        double dy = (y(location.latitude) - y(camera.target.latitude)) * world;
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(centerX() + sx), (int) Math.round(centerY() + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldPixels();
        double sx = point.x - centerX();
        double sy = point.y - centerY();
        double b = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(b) - sy * Math.sin(b);
        double dy = sx * Math.sin(b) + sy * Math.cos(b);
        double wy = Math.max(0.0, Math.min(1.0, y(camera.target.latitude) + dy / world));
        return new LatLng(latitude(wy), longitude(x(camera.target.longitude) + dx / world));
    }

    public VisibleRegion getVisibleRegion() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int[][] corners = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        for (int[] corner : corners) {
            builder.include(fromScreenLocation(new Point(corner[0], corner[1])));
        }
        LatLngBounds bounds = builder.build();
        double b = Math.toRadians(camera.bearing);
        if (width * Math.abs(Math.cos(b)) + height * Math.abs(Math.sin(b)) >= worldPixels()) {
            // the view holds the whole width of the world
            bounds = new LatLngBounds(new LatLng(bounds.southwest.latitude, -180.0),
                    new LatLng(bounds.northeast.latitude, 179.999999));
        }
        return new VisibleRegion(bounds);
    }
}
