// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer: the settings of
// one chart. GraphicalView draws from the range, colours, margins, bar width and text labels;
// the other settings (panning, zoom, label alignment and padding, legend) are only kept.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final double[] range = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
    private double[] panLimits;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
    /**
     * GraphicalView draws no numeric axis labels, so these counts change nothing here, whereas in
     * achartengine they set roughly how many labels each axis gets.
     */
    private int xLabels = 5;
    private int yLabels = 5;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor;
    private boolean showGrid;
    private boolean showGridX;
    private boolean showCustomTextGrid;
    private boolean showLegend = true;
    private int[] margins = { 20, 30, 10, 20 };
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float pointSize = 3;
    private float barWidth = -1;
    private double barSpacing;
    private boolean panX, panY, zoomX, zoomY;
    private Align xLabelsAlign = Align.CENTER;
    private Align yLabelsAlign = Align.CENTER;
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    /**
     * These titles are kept but never drawn, while achartengine draws the chart title above the
     * chart and the axis titles beside the axes.
     */
    private String chartTitle, xTitle, yTitle;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** {xMin, xMax, yMin, yMax}; NaN where not set */
    public double[] getRange() {
        return range;
    }

    public void setRange(double[] range) {
        System.arraycopy(range, 0, this.range, 0, 4);
    }

    public void setXAxisMin(double min) {
        range[0] = min;
    }

    public void setXAxisMax(double max) {
        range[1] = max;
    }

    public void setYAxisMin(double min) {
        range[2] = min;
    }

    public void setYAxisMax(double max) {
        range[3] = max;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public Map<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /**
     * The scale argument is ignored and one colour serves every scale, whereas achartengine keeps
     * a Y labels colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        xLabelsColor = color;
        yLabelsColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isShowGrid() {
        // The three grid flags merge into one here, which draws horizontal lines at the Y text
        // labels only, whereas achartengine keeps the X and Y grids apart.
        return showGrid || showGridX || showCustomTextGrid;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    /** top, left, bottom, right */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /**
     * The spacing is only kept and bars get no gap from it, whereas achartengine leaves a gap of
     * this fraction of the bar width between bars.
     */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Align align) {
        yLabelsAlign = align;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }
}
