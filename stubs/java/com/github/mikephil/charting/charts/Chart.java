// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.charts.Chart, the base of every chart view: data, description,
// legend, marker and touch settings. Subclasses draw the data plainly; animation is not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float[] mExtraOffsets = new float[4];
    private final Legend legend = new Legend();
    private String description = "Description";
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private MarkerView markerView;

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The library lays each child out over the whole view here; this stub lays out nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets = new float[] { left, top, right, bottom };
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Redraws at once, whereas the library animates the x values in over the given duration.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** true when there is at least one value to draw */
    protected boolean hasValues() {
        if (mData == null) {
            return false;
        }
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            if (mData.getDataSets().get(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws only the no-data description; the library also draws its default no-data text, the
     * chart description, legend and marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasValues() && noDataTextDescription != null) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(30f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, mPaint);
        }
    }
}
