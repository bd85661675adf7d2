// Stand-in for achartengine's org.achartengine.GraphicalView: a View that draws the dataset with
// its renderer in the plainest way (lines, or bars side by side or stacked, inside the visible
// range, with the text labels). Panning and zooming are not drawn.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Unlike achartengine's GraphicalView, which wraps a chart object and draws the legend, the chart
 * and axis titles and numeric axis labels, this view draws everything itself and draws none of
 * those.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final boolean stacked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  String[] types, boolean stacked) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
        this.stacked = stacked;
    }

    private double bound(int i, boolean x, boolean min) {
        double v = renderer.getRange()[i];
        if (!Double.isNaN(v)) {
            return v;
        }
        double b = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int k = 0; k < series.getItemCount(); k++) {
                double d = x ? series.getX(k) : series.getY(k);
                b = min ? Math.min(b, d) : Math.max(b, d);
            }
        }
        return b == Double.MAX_VALUE || b == -Double.MAX_VALUE ? 0 : b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        int left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (renderer.getMarginsColor() != 0) {
            canvas.drawColor(renderer.getMarginsColor());
        }
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        double xMin = bound(0, true, true), xMax = bound(1, true, false);
        double yMin = bound(2, false, true), yMax = bound(3, false, false);
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
        float sx = (float) ((right - left) / (xMax - xMin));
        float sy = (float) ((bottom - top) / (yMax - yMin));

        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
            float px = left + (float) (e.getKey() - xMin) * sx;
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawText(e.getValue(), px, bottom + renderer.getLabelsTextSize() + 2, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Map.Entry<Double, String> e : renderer.getYTextLabels().entrySet()) {
            float py = bottom - (float) (e.getKey() - yMin) * sy;
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            canvas.drawText(e.getValue(), left - 2, py, paint);
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);

        int bars = 0;
        for (String type : types) {
            if (BarChart.TYPE.equals(type)) bars++;
        }
        float barWidth = renderer.getBarWidth() > 0 ? renderer.getBarWidth() : sx / 2;
        int barIndex = 0;
        double[] stack = new double[0];
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            paint.setStrokeWidth(renderer.getSeriesRendererAt(s).getLineWidth());
            if (BarChart.TYPE.equals(types[Math.min(s, types.length - 1)])) {
                if (stack.length < series.getItemCount()) stack = java.util.Arrays.copyOf(stack, series.getItemCount());
                float w = stacked ? barWidth : barWidth / bars;
                for (int k = 0; k < series.getItemCount(); k++) {
                    float px = left + (float) (series.getX(k) - xMin) * sx - barWidth / 2 + (stacked ? 0 : w * barIndex);
                    double base = stacked ? stack[k] : 0;
                    float y0 = bottom - (float) (Math.max(base, yMin) - yMin) * sy;
                    float y1 = bottom - (float) (base + series.getY(k) - yMin) * sy;
                    canvas.drawRect(px, Math.min(y0, y1), px + w, Math.max(y0, y1), paint);
                    if (stacked) stack[k] += series.getY(k);
                }
                barIndex++;
            } else {
                float lastX = 0, lastY = 0;
                for (int k = 0; k < series.getItemCount(); k++) {
                    float px = left + (float) (series.getX(k) - xMin) * sx;
                    float py = bottom - (float) (series.getY(k) - yMin) * sy;
                    if (k > 0) canvas.drawLine(lastX, lastY, px, py, paint);
                    canvas.drawCircle(px, py, renderer.getPointSize(), paint);
                    lastX = px;
                    lastY = py;
                }
            }
        }
    }
}
