// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.charts.LineChart: draws each data set as a straight polyline with
// circles, inside the left axis' fixed range when one is set, over the visible x window.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float visibleXRangeMaximum = Float.NaN;
    private float viewX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** scrolls so that the window ends at xIndex */
    public void moveViewToX(float xIndex) {
        viewX = xIndex;
        invalidate();
    }

    /**
     * Unlike the library, no axes, grid lines, labels or values are drawn, cubic mode is drawn
     * straight, and drag and zoom settings are ignored.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValues()) {
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        int count = 0;
        for (LineDataSet set : mData.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMinValue())) min = axisLeft.getAxisMinValue();
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) max = axisLeft.getAxisMaxValue();
        if (max <= min) max = min + 1;
        float window = Float.isNaN(visibleXRangeMaximum) ? Math.max(count - 1, 1) : visibleXRangeMaximum;
        // The library's moveViewToX puts xIndex at the window's left edge, but here it is the
        // right edge: 10 entries, window 5 and viewX 9 give first 4.
        float first = Float.isNaN(visibleXRangeMaximum) ? 0 : Math.max(0, Math.min(viewX, count - 1) - window);
        float left = mExtraOffsets[0] + 20, top = mExtraOffsets[1] + 20;
        float w = getWidth() - left - mExtraOffsets[2] - 20, h = getHeight() - top - mExtraOffsets[3] - 20;
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setStrokeWidth(set.getLineWidth());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = left + (set.getEntryForIndex(i).getXIndex() - first) / window * w;
                float y = top + h - (set.getEntryForIndex(i).getVal() - min) / (max - min) * h;
                mPaint.setColor(set.getColor(i));
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, mPaint);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius(), mPaint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
