// Stand-in for achartengine's org.achartengine.chart.PointStyle (achartengine is not served by any
// registry): the shape of a series' points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
