// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.data.LineData.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
