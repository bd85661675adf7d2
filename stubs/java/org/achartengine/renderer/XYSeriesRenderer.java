// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer: how one series is drawn
// (colour, points, line width, fill below the line).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    public static class FillOutsideLine {
        public enum Type {
            BELOW
        }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    private int color;
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private float lineWidth = 1;
    private boolean fillPoints;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    /**
     * GraphicalView ignores this flag and always draws points as filled circles, unlike
     * achartengine, which draws hollow points when it is false.
     */
    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    /**
     * Fills are only kept, and no area below the line is painted, unlike achartengine's LineChart.
     */
    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLine() {
        return fills;
    }
}
