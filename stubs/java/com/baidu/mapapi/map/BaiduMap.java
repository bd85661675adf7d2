/* Stand-in for the Baidu map SDK (a map renderer no registry serves): called members only. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's state: its centre and zoom, the overlays and the user's location, drawn by MapView. */
public class BaiduMap {
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    private boolean myLocationEnabled;
    private MyLocationData myLocation;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.invalidate();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            double span = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude,
                    update.bounds.northeast.latitude - update.bounds.southwest.latitude);
            int size = Math.max(1, Math.min(view.getWidth(), view.getHeight()));
            zoom = span <= 0 ? 18 : (float) Math.min(18, Math.log(size * 0.8 * 360.0 / 256 / span) / Math.log(2));
        } else {
            if (update.status.target != null) target = update.status.target;
            if (update.status.zoom >= 0) zoom = update.status.zoom;
        }
        view.invalidate();
    }

    /**
     * Jumps to the new status at once; the Baidu SDK animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /**
     * Grey ground instead of map tiles; the location is a blue dot, and the configuration's custom
     * marker, which the Baidu SDK draws, is ignored.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(0xffe9e9e9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (OverlayOptions overlay : overlays) overlay.draw(canvas, this, paint);
        if (myLocationEnabled && myLocation != null) {
            new DotOptions().center(new LatLng(myLocation.latitude, myLocation.longitude)).radius(12)
                    .color(0xff1e88e5).draw(canvas, this, paint);
        }
    }
}
