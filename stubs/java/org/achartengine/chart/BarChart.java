// Stand-in for achartengine's org.achartengine.chart.BarChart: the chart type name and the bar
// layouts (side by side or stacked).
package org.achartengine.chart;

public class BarChart {
    public static final String TYPE = "Bar";

    public enum Type {
        DEFAULT, STACKED
    }
}
