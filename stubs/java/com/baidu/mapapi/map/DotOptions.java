/* Stand-in for the Baidu map SDK (a map renderer no registry serves): called members only. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
    private LatLng center;
    private int radius = 5, color = 0xff000000;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        PointF p = project(map, canvas, center);
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, radius, paint);
    }
}
