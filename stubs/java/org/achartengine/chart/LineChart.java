// Stand-in for achartengine's org.achartengine.chart.LineChart: only the chart type name, used to
// pick how a series of a combined chart is drawn.
package org.achartengine.chart;

public class LineChart {
    public static final String TYPE = "Line";
}
