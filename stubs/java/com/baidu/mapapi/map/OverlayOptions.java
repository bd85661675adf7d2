/* Stand-in for the Baidu map SDK (a map renderer no registry serves): called members only. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

/** Something drawn over the map; the stand-in draws it flat around the map's centre. */
public abstract class OverlayOptions {
    abstract void draw(Canvas canvas, BaiduMap map, Paint paint);

    static PointF project(BaiduMap map, Canvas canvas, LatLng point) {
        double scale = 256 * Math.pow(2, map.zoom) / 360.0;
        return new PointF((float) (canvas.getWidth() / 2 + (point.longitude - map.target.longitude) * scale),
                (float) (canvas.getHeight() / 2 - (point.latitude - map.target.latitude) * scale));
    }
}
