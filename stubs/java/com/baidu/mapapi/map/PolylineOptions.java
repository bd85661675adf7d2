/* Stand-in for the Baidu map SDK (a map renderer no registry serves): called members only. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private int width = 5, color = 0xff000000;
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Takes a list of any length, and fewer than two points draws nothing; the Baidu SDK throws
     * IllegalArgumentException below two.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        return this;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            PointF a = project(map, canvas, points.get(i - 1)), b = project(map, canvas, points.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
