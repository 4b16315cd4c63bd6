// Stand-in for Google Maps' Marker (Google Play services maps is not served here): a marker the
// map keeps; on the map's plain view it is a view showing its icon at its place, and tapping that
// view taps the marker (the view's tag is the Marker).
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Marker {

    /** The map's side of its markers (the stand-in's own link, not a member of the maps API). */
    public interface Host {
        Point toScreenLocation(LatLng position);

        float bearing();

        void onMarkerTapped(Marker marker);

        void onMarkerMoved(Marker marker);

        void onMarkerRemoved(Marker marker);

        void onInfoWindowHidden(Marker marker);
    }

    private final Host host;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean flat;
    private LatLng position;
    private float rotation;
    private View view;

    /**
     * Public here so the map can build markers; in Google Maps a Marker comes only from
     * GoogleMap.addMarker.
     */
    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.flat = options.flat;
        this.position = options.position;
        this.rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onMarkerMoved(this);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        host.onMarkerMoved(this);
    }

    public void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        host.onMarkerRemoved(this);
    }

    public void hideInfoWindow() {
        host.onInfoWindowHidden(this);
    }

    /** Stand-in glue: puts this marker's view into the map's view, at its place on screen. */
    public View show(ViewGroup mapView) {
        if (view == null || view.getParent() != mapView) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = new View(mapView.getContext());
            Drawable drawable = icon != null ? icon.toDrawable(mapView.getResources()) : null;
            int fallback = (int) (32 * mapView.getResources().getDisplayMetrics().density);
            int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            view.setBackground(drawable);
            view.setTag(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onMarkerTapped(Marker.this);
                }
            });
            mapView.addView(view, new FrameLayout.LayoutParams(width, height));
        }
        int width = view.getLayoutParams().width;
        int height = view.getLayoutParams().height;
        Point point = host.toScreenLocation(position);
        view.setPivotX(anchorU * width);
        view.setPivotY(anchorV * height);
        view.setTranslationX(point.x - anchorU * width);
        view.setTranslationY(point.y - anchorV * height);
        // a flat marker lies on the map and turns with it
        view.setRotation(flat ? rotation - host.bearing() : rotation);
        return view;
    }
}
