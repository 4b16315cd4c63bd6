// Stand-in for Google Maps' GoogleMap (Google Play services maps is not served here): keeps its
// markers, camera, map type and listeners, and shows the markers on the SupportMapFragment's plain
// view (a colour per map type, no tiles). Tapping a marker's view opens its info window from the
// InfoWindowAdapter and centres the camera on it.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker views, camera, paddings and listeners are kept only in memory and drawn on a flat
 * coloured view, so some of Google Maps' calls change nothing here, and camera moves happen at
 * once.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final int COLOUR_NORMAL = 0xFFE8E4DA;
    private static final int COLOUR_HYBRID = 0xFF33402F;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.Host host = new MarkerHost();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private float maxZoom = 21.0f;
    private int mapType = MAP_TYPE_NORMAL;
    private int padLeft, padTop, padRight, padBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private FrameLayout view;
    private Marker infoWindowMarker;
    private View infoWindow;

    private final View.OnLayoutChangeListener relayout = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            if (r - l != or - ol || b - t != ob - ot) {
                relayout();
            }
        }
    };

    GoogleMap() {
    }

    /** Called by SupportMapFragment when its view is made (or dropped, with null). */
    void setView(FrameLayout newView) {
        if (view != null) {
            view.removeOnLayoutChangeListener(relayout);
            view.removeAllViews();
        }
        view = newView;
        infoWindowMarker = null;
        infoWindow = null;
        if (view != null) {
            view.addOnLayoutChangeListener(relayout);
            view.setBackgroundColor(mapType == MAP_TYPE_NORMAL ? COLOUR_NORMAL : COLOUR_HYBRID);
            relayout();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
        if (view != null) {
            view.setBackgroundColor(mapType == MAP_TYPE_NORMAL ? COLOUR_NORMAL : COLOUR_HYBRID);
        }
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The traffic, indoor and building switches store and draw nothing in this stub, unlike Google
     * Maps, which shows or hides those layers.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        relayout();
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        setCamera(camera);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        if (view != null) {
            marker.show(view);
        }
        return marker;
    }

    /** Drops every marker. */
    public void clear() {
        hideInfoWindow();
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return new Projection(camera, width, height, padLeft, padTop, padRight, padBottom, density);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(this, camera));
    }

    /** The stand-in does not animate: the camera is where it goes at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and onFinish runs before this returns, and onCancel is never called
     * here; Google Maps calls onFinish when the animation ends, or onCancel if it is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCamera(CameraPosition position) {
        LatLng target = position.target != null ? position.target : camera.target;
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, position.zoom));
        camera = new CameraPosition(target, zoom, position.tilt, position.bearing);
        relayout();
    }

    /** The camera that shows bounds at the highest zoom that fits the view less the paddings. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        float zoom = camera.zoom;
        // With no view, or no room left after the paddings, this stub keeps the current zoom;
        // Google Maps instead throws IllegalStateException for a bounds update applied before the
        // map has been laid out.
        if (view != null) {
            float density = view.getResources().getDisplayMetrics().density;
            double width = view.getWidth() - padLeft - padRight - 2 * padding;
            double height = view.getHeight() - padTop - padBottom - 2 * padding;
            if (width > 0 && height > 0) {
                double scale = Math.min(width / ((east - west) * Projection.WORLD_DP * density),
                        height / ((south - north) * Projection.WORLD_DP * density));
                zoom = (float) (Math.log(scale) / Math.log(2));
            }
        }
        return new CameraPosition(center, zoom, 0, 0);
    }

    private void relayout() {
        if (view == null) {
            return;
        }
        for (Marker marker : markers) {
            marker.show(view);
        }
        placeInfoWindow();
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (infoWindowAdapter == null) {
            return; // no title or snippet to show in a default window
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null || view == null || !markers.contains(marker)) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    // the info window stands above its marker's place
    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point point = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        View markerView = infoWindowMarker.show(view);
        infoWindow.setTranslationX(point.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(markerView.getTranslationY() - infoWindow.getMeasuredHeight());
    }

    private void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    private class MarkerHost implements Marker.Host {
        @Override
        public Point toScreenLocation(LatLng position) {
            return getProjection().toScreenLocation(position);
        }

        @Override
        public float bearing() {
            return camera.bearing;
        }

        @Override
        public void onMarkerTapped(Marker marker) {
            // as a map does by default: open the marker's info window and centre on it
            showInfoWindow(marker);
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }

        @Override
        public void onMarkerMoved(Marker marker) {
            if (view != null && markers.contains(marker)) {
                marker.show(view);
                if (marker == infoWindowMarker) {
                    placeInfoWindow();
                }
            }
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
        }

        @Override
        public void onInfoWindowHidden(Marker marker) {
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
        }
    }
}
