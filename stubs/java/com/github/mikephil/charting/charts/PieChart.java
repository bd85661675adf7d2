// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.charts.PieChart: draws each entry as a slice sized by its share of
// the sum, with the hole in the middle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float holeRadius = 50f;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** percent of the pie's radius */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Transparent circle, slice spacing, labels, values and rotation are never drawn or used here,
     * unlike in the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValues()) {
            return;
        }
        PieDataSet set = mData.getDataSets().get(0);
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getVal();
        }
        float r = Math.min(getWidth() - mExtraOffsets[0] - mExtraOffsets[2],
                getHeight() - mExtraOffsets[1] - mExtraOffsets[3]) / 2f;
        // The library centres the pie in the view, but here it hugs the top-left offsets: 600 by
        // 400 with no offsets puts the centre at 200,200, not 300,200.
        float cx = mExtraOffsets[0] + r, cy = mExtraOffsets[1] + r;
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            float sweep = set.getEntryForIndex(i).getVal() / sum * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (drawHole) {
            mPaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, mPaint);
        }
    }
}
