/*
 * STAND-IN for Google Play services maps, which no registry here serves. A plain map for the app
 * to run with: it keeps what is added to it and renders no tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: markers, circles and polylines as added; one info window at a time, filled by the
 * InfoWindowAdapter; a camera (target and zoom) in Web Mercator over the map view's size.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private OnMapLoadedCallback loadedCallback;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    void setView(View view) {
        this.view = view;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        infoWindowMarker = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void remove(Object item) {
        markers.remove(item);
        circles.remove(item);
        if (item == infoWindowMarker) {
            infoWindowMarker = null;
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * What the map does on a tap on a marker: asks the adapter for the window's view, lays it
     * out as the map would to draw it, and shows it.
     */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window != null) {
            window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        infoWindowView = window;
        infoWindowMarker = marker;
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Hands back a picture of the map view, on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Runs the callback once the map view has been laid out; a later callback replaces one that
     * has not run yet.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (view.isLaidOut()) {
            handler.post(this::runLoadedCallback);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    runLoadedCallback();
                }
            });
        }
    }

    private void runLoadedCallback() {
        OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            cameraZoom = update.zoom;
            return;
        }
        LatLngBounds bounds = update.bounds;
        cameraTarget = bounds.getCenter();
        double width = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
        double height = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
        double fitX = Math.max(1, view.getWidth() - 2.0 * update.padding) / Math.max(width, 1e-9);
        double fitY = Math.max(1, view.getHeight() - 2.0 * update.padding) / Math.max(height, 1e-9);
        cameraZoom = (float) Math.max(0, Math.min(21, Math.log(Math.min(fitX, fitY)) / Math.log(2)));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public Projection getProjection() {
        return new Projection();
    }

    /**
     * Screen points of positions, for the camera as it is now.
     */
    public class Projection {
        public Point toScreenLocation(LatLng position) {
            double scale = Math.pow(2, cameraZoom);
            double x = (worldX(position.longitude) - worldX(cameraTarget.longitude)) * scale + view.getWidth() / 2.0;
            double y = (worldY(position.latitude) - worldY(cameraTarget.latitude)) * scale + view.getHeight() / 2.0;
            return new Point((int) Math.round(x), (int) Math.round(y));
        }
    }

    /**
     * Web Mercator: the world is 256 units wide at zoom 0.
     */
    private static double worldX(double longitude) {
        return 256 * (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
    }
}
