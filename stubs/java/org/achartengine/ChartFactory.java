// Stand-in for achartengine's org.achartengine.ChartFactory: builds the chart views the project
// asks for. A cube line is drawn as a plain line.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * Unlike achartengine, which throws IllegalArgumentException when dataset and renderer series
     * counts differ, nothing is checked here, and surplus series are not drawn.
     */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                     XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, new String[] { LineChart.TYPE }, false);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, new String[] { BarChart.TYPE },
                type == BarChart.Type.STACKED);
    }

    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types, false);
    }
}
