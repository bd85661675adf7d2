/*
 * Builds achartengine chart views for health readings: smoothed line histories, combined
 * bar-and-line comparisons, and hourly bar charts. Each public method picks series names, colors
 * and point styles, gets a renderer from the inherited buildRenderer or buildBarRenderer helper,
 * adjusts axes, margins and panning, and returns a ChartFactory view built from the caller's x and
 * y lists. The date-based histories hand axis setup to one of two private configurators, which use
 * a type code to choose the visible window and the label step. They take the y ceiling from
 * findMaxValue. Apart from the shared singleton there are no fields, so calls do not affect each
 * other.
 */
package cn.lanroren.anyhealth.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SFChart extends SFChartUtility {

    /**
     * Lazily created by getInstance and then reused for every later call.
     */
    private static SFChart sharedInstance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SFChart getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SFChart();
        }
        return sharedInstance;
    }

    /**
     * Returns the largest value across all rows, truncated to int. The result never drops below 0,
     * and an empty list gives 0. The test !(n > v) also accepts ties, and a NaN takes this branch
     * and casts to 0. Example: rows {3.7, 5.9} and {2.0} give 5. Callers add 20 to the result,
     * giving 25, so the 5.9 point still sits below the top.
     */
    private int findMaxValue(List<double[]> dots) {
        int n = 0;
        for (int i = 0 ; i < dots.size(); ++i) {
            double[] row = dots.get(i);
            for (int j = 0 ; j < row.length; ++j) {
                if (!(n > dots.get(i)[j])) {
                    n = (int)dots.get(i)[j];
                }
            }
        }
        return n;
    }

    /**
     * Parses s as year-month-day, moves it by the given number of days through Calendar so month
     * and year rollover are handled, and returns the result as month-day for use as a compact
     * x-axis label.
     */
    private String shiftDateLabel(String s, int days) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(s);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, days);
            date = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        return sdf2.format(date);
    }

    /**
     * Sets up the x window, pan limits and labels for a date-indexed line chart, where x index 0
     * is startDate and each step is one day. Y spans minY to maxY, with a text label every 20. Any
     * type code other than 11, 21 or 23 skips the x setup and leaves the renderer's default x
     * labels in place.
     */
    private void configureLineRenderer(XYMultipleSeriesRenderer renderer, int type, String startDate, String endDate, Context context, int maxY, int minY) {

        // num is the day count that SFDateUtil reports between the two dates. The label loops and
        // the pan limit depend on it.
        int num = SFDateUtil.daysBetween(startDate, endDate);
        switch (type) {
            case 11:
                // Seven fixed slots, indices 0 to 6. The half-unit margin on each side keeps the
                // first and last points off the plot edge. Range and pan limits match, so this
                // view cannot scroll.
                renderer.setRange(new double[] { -0.5, 6.5, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, 6.5, minY, maxY });
                // Turning off automatic x labels lets the text labels added below take their
                // place.
                renderer.setXLabels(0);
                for ( int i = 0 ; i < 7 ; ++i) {
                    renderer.addXTextLabel(i, shiftDateLabel(startDate, i));
                }
                break;
            case 21:
                // Shows about 18 days at a time and can pan to num + 2. Labels go on every third
                // day. The loop stops at least three days before the end so the extra final label
                // does not crowd them. Example: num = 30 gives labels at 0, 3, …, 24 and then 29.
                renderer.setRange(new double[] { -0.5, 18, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, num + 2, minY, maxY });
                renderer.setXLabels(0);
                for (int j = 0; j < num - 3; j+=3) {
                    renderer.addXTextLabel(j, shiftDateLabel(startDate, j));
                }
                renderer.addXTextLabel(num - 1, shiftDateLabel(startDate, num - 1));
                break;
            case 23:
                // Shows about 30 days at a time with a label every fifth day, plus the final day.
                // Example: num = 90 gives 0, 5, …, 80 and then 89.
                renderer.setRange(new double[] { -0.5, 30, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, num + 5, minY, maxY });
                renderer.setXLabels(0);
                for (int j = 0; j < num - 5; j+=5) {
                    renderer.addXTextLabel(j, shiftDateLabel(startDate, j));
                }
                renderer.addXTextLabel(num - 1, shiftDateLabel(startDate, num - 1));
                break;
            default:
                break;
        }
        renderer.setXLabelsColor(Color.argb(255, 153, 153, 153));
        renderer.setYLabelsColor(0, Color.argb(255, 153, 153, 153));
        // Replaces the automatic y labels with ones every 20 from minY. maxY itself gets no label:
        // minY 40 and maxY 140 give 40, 60, …, 120.
        renderer.setYLabels(0);
        for (int i = minY ; i < maxY ; i+=20) {
            renderer.addYTextLabel(i, String.valueOf(i));
        }
        // Draws grid lines at the custom text labels added above.
        renderer.setShowCustomTextGrid(true);
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setShowLegend(false);
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 12));

        renderer.setZoomEnabled(false, false);
        // Panning is horizontal only and zoom is off, so the user scrolls through days within the
        // pan limits while the y scale stays fixed.
        renderer.setPanEnabled(true, false);
        // Margins are in achartengine's top, left, bottom, right order, each converted from dip to
        // pixels. The right margin is zero.
        renderer.setMargins(new int[] {(int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 25), (int)SFMobileUtil.dip2px(context, 25), 0});

        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setGridColor(Color.LTGRAY);
    }

    /**
     * Same x setup as configureLineRenderer, but it handles codes 11, 21 and 31 instead of 23.
     * Code 23 falls to the default branch here. No y labels are added and the grid is hidden, so
     * minY and maxY only bound the range.
     */
    private void configureNoGridRenderer(XYMultipleSeriesRenderer renderer, int type, String startDate, String endDate, Context context, int maxY, int minY) {

        int num = SFDateUtil.daysBetween(startDate, endDate);
        switch (type) {
            case 11:
                renderer.setRange(new double[] { -0.5, 6.5, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, 6.5, minY, maxY });
                renderer.setXLabels(0);
                for ( int i = 0 ; i < 7 ; ++i) {
                    renderer.addXTextLabel(i, shiftDateLabel(startDate, i));
                }
                break;
            case 21:
                renderer.setRange(new double[] { -0.5, 18, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, num + 2, minY, maxY });
                renderer.setXLabels(0);
                for (int j = 0; j < num - 3; j+=3) {
                    renderer.addXTextLabel(j, shiftDateLabel(startDate, j));
                }
                renderer.addXTextLabel(num - 1, shiftDateLabel(startDate, num - 1));
                break;
            case 31:
                // Shows about 180 days at a time with a label every 30 days, plus the final day.
                // Example: num = 365 gives 0, 30, …, 330 and then 364.
                renderer.setRange(new double[] { -0.5, 180, minY, maxY });
                renderer.setPanLimits(new double[] { -0.5, num + 5, minY, maxY });
                renderer.setXLabels(0);
                for (int j = 0; j < num - 30; j+=30) {
                    renderer.addXTextLabel(j, shiftDateLabel(startDate, j));
                }
                renderer.addXTextLabel(num - 1, shiftDateLabel(startDate, num - 1));
                break;
            default:
                break;
        }
        renderer.setXLabelsColor(Color.argb(255, 153, 153, 153));
        // Automatic y labels are turned off and no custom ones are added, so the y axis has no
        // text.
        renderer.setYLabels(0);
        renderer.setShowGrid(false);
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setShowLegend(false);
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 12));

        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);
        // Equal 15 dip margins on all four sides, unlike the line variant, which leaves the right
        // edge at zero.
        renderer.setMargins(new int[] {(int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 15)});

        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
    }

    /**
     * Single-series smoothed line chart with no grid. Its y range runs from 0 to the data maximum
     * plus 20. type must be one of the codes configureNoGridRenderer handles, or the x axis keeps
     * its defaults.
     */
    public GraphicalView GetHealthDataHistory(Context context, String typeName, int type, String startDate, String endDate,
                                              List<double[]> x, List<double[]> y) {
        String[] names = {typeName};
        int[] color = {Color.argb(255, 87, 190, 88)};

        PointStyle[] pointstyles = { PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(color, pointstyles);
        // The cast assumes buildRenderer filled slot 0 with an XYSeriesRenderer for the one color
        // given.
        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        r.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r.setFillPoints(true);
        configureNoGridRenderer(renderer, type, startDate, endDate, context, findMaxValue(y) + 20, 0);
        // 0.06f is the smoothness passed to the cube line chart. buildDataset pairs names, x and y
        // by index.
        return  ChartFactory.getCubeLineChartView(context, buildDataset(names, x, y), renderer, 0.06f);
    }

    /**
     * Two-series chart. ChartFactory draws series 0 as bars and series 1 as a line, following the
     * order of the type array. values must hold at least two arrays, and the second must be at
     * least as long as the first.
     */
    public GraphicalView GetSJBSLineChart(Context context, List<double[]> values, String[] xLabelsTxt, String[] allTypesNmaesTemp) {
        List<double[]> datesTemp = new ArrayList<double[]>();
        int[] colors = new int[]{Color.argb(255,57,163,173), Color.argb(255,225,32,34)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        renderer.setPointSize(0f);
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 12));
        renderer.setLegendTextSize(SFMobileUtil.dip2px(context, 12));
        renderer.setMargins(new int[]{(int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 35), (int)SFMobileUtil.dip2px(context, 20), (int)SFMobileUtil.dip2px(context, 10)});

        // Builds one x array per series renderer, with positions 1 to n, one per label. Bars are
        // centred on whole numbers, leaving room at 0.5.
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            double[] v = new double[xLabelsTxt.length];

            //设置横坐标值
            for (int j = 0; j < xLabelsTxt.length; j++) {
                v[j] = j +1;
            }
            datesTemp.add(v);
        }

        // The y ceiling starts at this floor and only rises when a bar or line value is larger.
        // The range then adds 1000 of headroom. Example: a peak of 12500 gives a top of 13500.
        int maxValue = 11000;   //设置Y轴的最大值

        for (int j = 0; j < values.get(0).length; j++) {
            if(values.get(0)[j] > maxValue)  maxValue = (int)values.get(0)[j];
            if(values.get(1)[j] > maxValue)  maxValue = (int)values.get(1)[j];
        }

        setChartSettings(renderer, null, null, null, 0.5, xLabelsTxt.length, 0, maxValue + 1000, -12303292, -12303292);

        // Text labels go at i + 1 to match the x positions built above.
        renderer.setXLabels(0);
        for(int i = 0; i < xLabelsTxt.length; i++){
            renderer.addXTextLabel(i + 1, xLabelsTxt[i].toString());
        }

        // Only five categories show at once, from 0.5 to 5.5. Horizontal panning up to length +
        // 0.5 reveals the rest.
        renderer.setRange(new double[] {0.5, 5.5, 0,maxValue + 1000});
        renderer.setXLabelsColor(-12303292);
        renderer.setYLabelsColor(0,-12303292);
        renderer.setMarginsColor(Color.argb(255, 247, 248, 235));
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setPanLimits(new double[] { 0, xLabelsTxt.length + .5, 0, maxValue + 1000 });
        renderer.setBarSpacing(0.8);
        return ChartFactory.getCombinedXYChartView(context, buildDataset(allTypesNmaesTemp, datesTemp, values) , renderer, new String[]{BarChart.TYPE, LineChart.TYPE});
    }

    /**
     * Same combined bar-and-line layout as GetSJBSLineChart, with a higher floor, no extra
     * headroom, a wider left margin and hour-named y labels.
     */
    public GraphicalView GetSJSCLineChart(Context context, List<double[]> values, String[] xLabelsTxt, String[] allTypesNmaesTemp) {
        List<double[]> datesTemp = new ArrayList<double[]>();
        int[] colors = new int[]{Color.argb(255,57,163,173), Color.argb(255,225,32,34)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        renderer.setPointSize(0f);
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 12));
        renderer.setLegendTextSize(SFMobileUtil.dip2px(context, 12));
        renderer.setMargins(new int[]{(int)SFMobileUtil.dip2px(context, 15), (int)SFMobileUtil.dip2px(context, 40), (int)SFMobileUtil.dip2px(context, 20), (int)SFMobileUtil.dip2px(context, 10)});

        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            double[] v = new double[xLabelsTxt.length];

            //设置横坐标值
            for (int j = 0; j < xLabelsTxt.length; j++) {
                v[j] = j +1;
            }
            datesTemp.add(v);
        }

        // The floor of 38000 keeps the highest fixed y label, 10 * 3600 = 36000, inside the range
        // even when every value is small.
        int maxValue = 38000;

        for (int j = 0; j < values.get(0).length; j++) {
            if(values.get(0)[j] > maxValue)  maxValue = (int)values.get(0)[j];
            if(values.get(1)[j] > maxValue)  maxValue = (int)values.get(1)[j];
        }

        setChartSettings(renderer, null, null, null, 0.5, xLabelsTxt.length, 0, maxValue, -12303292, -12303292);

        renderer.setXLabels(0);
        for(int i = 0; i < xLabelsTxt.length; i++){
            renderer.addXTextLabel(i + 1, xLabelsTxt[i].toString());
        }
        // The y axis shows only these four text labels, at multiples of 3600 named in hours, so y
        // values are read as seconds.
        renderer.setYLabels(0);
        renderer.addYTextLabel(4*3600.f, "4小时");
        renderer.addYTextLabel(6*3600.f, "6小时");
        renderer.addYTextLabel(8*3600.f, "8小时");
        renderer.addYTextLabel(10*3600.f, "10小时");

        renderer.setRange(new double[] {0.5, 5.5, 0,maxValue});
        renderer.setXLabelsColor(-12303292);
        renderer.setYLabelsColor(0,-12303292);
        renderer.setMarginsColor(Color.argb(255, 247, 248, 235));
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setPanLimits(new double[] { 0, xLabelsTxt.length + .5, 0, maxValue });
        renderer.setBarSpacing(0.8);
        return ChartFactory.getCombinedXYChartView(context, buildDataset(allTypesNmaesTemp, datesTemp, values) , renderer, new String[]{BarChart.TYPE, LineChart.TYPE});
    }


    /**
     * Two-series smoothed history with y starting at 40. The y top comes from the larger of both
     * series plus 20.
     */
    public GraphicalView getBPHistory(Context context, int type, String startDate, String endDate,
                                      List<double[]> x, List<double[]> y) {
        String[] names = new String[]{"SYS", "DIA"};
        int[] color = new int[]{Color.argb(255, 254, 124, 124), Color.argb(255, 254, 196, 64)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(color, styles);
        // Axis setup only touches the multi-renderer, so it can run before the per-series line and
        // fill tweaks that follow.
        configureLineRenderer(renderer, type, startDate, endDate, context, findMaxValue(y) + 20, 40);
        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        XYSeriesRenderer r2 = (XYSeriesRenderer) renderer.getSeriesRendererAt(1);
        r.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r.setFillPoints(true);
        r2.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r2.setFillPoints(true);
        // Each series gets its own fill below the line. The 0x50 alpha byte makes the fill partly
        // transparent, so overlapping areas remain visible.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50FE7C7C);
        r.addFillOutsideLine(fill);
        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x50FECE40);
        r2.addFillOutsideLine(fill2);
        return ChartFactory.getCubeLineChartView(context, buildDataset(names, x, y), renderer, 0.06f);
    }

    /**
     * Bar chart of one series over 24 slots, from index 0 to 23, with the x window from -0.5 to
     * 23.5 so every bar is fully shown.
     */
    public GraphicalView getDayWalkStepBar(Context context, String[] london, List<double[]> values) {

        int[] color = new int[]{Color.rgb(93, 191, 57)};

        XYMultipleSeriesRenderer renderer = buildBarRenderer(color);
        renderer.setMargins(new int[] { (int) SFMobileUtil.dip2px(context, 10),
                (int) SFMobileUtil.dip2px(context, 22),
                (int) SFMobileUtil.dip2px(context, 18), 0 });

        renderer.setShowGridX(true);
        renderer.setGridColor(Color.rgb(215, 215, 215));
        renderer.setBackgroundColor(Color.rgb(255, 255, 255));
        renderer.setMarginsColor(Color.rgb(255, 255, 255));

        renderer.setZoomEnabled(false, false);
        // This is overridden by the later setPanEnabled(true, false), so horizontal panning ends
        // up on.
        renderer.setPanEnabled(false, false);
        renderer.setBarWidth(SFMobileUtil.dip2px(context, 11));
        renderer.setPanLimits(new double[] { -0.5, 23.5, 0.5, 8000.5 });
        renderer.setXLabels(24);
        renderer.setXLabelsColor(Color.DKGRAY);

        // Only the first series sets the scale. Its peak is raised by half and rounded up to the
        // nearest step of 500, 1000, 2000, 4000 or 6000, otherwise 8000. Example: a peak of 700
        // becomes 1050, giving a top of 2000.
        int maxy = 0;
        for (int j = 0; j < values.get(0).length; j++) {
            if(values.get(0)[j] > maxy)  maxy = (int)values.get(0)[j];
        }
        maxy = (int) (maxy * 1.5);
        int bigNumber = 8000;
        if(maxy < 500) {
            bigNumber = 500;
            // The extra y-label padding applies only to the smallest scale.
            renderer.setYLabelsPadding(SFMobileUtil.dip2px(context, 3));
        } else {
            if(maxy < 1000) {
                bigNumber = 1000;
            }
            else {
                if(maxy < 2000) {
                    bigNumber = 2000;
                }
                else {
                    if(maxy < 4000) {
                        bigNumber = 4000;
                    }
                    else {
                        if(maxy < 6000) {
                            bigNumber = 6000;
                        }
                    }
                }
            }
        }

        // The y range starts at 0.5 and ends at bigNumber + 0.5, so it lines up with the pan
        // limits' 0.5 offset.
        setChartSettings(renderer, null, null, null, -0.5, 23.5, 0.5, 0.5 + bigNumber,
                Color.DKGRAY, Color.DKGRAY);
        renderer.setYLabels(6);
        renderer.setYLabelsColor(0, Color.DKGRAY);
        renderer.setLegendTextSize(SFMobileUtil.dip2px(context, 11));
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 9));
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setYLabelsVerticalPadding(SFMobileUtil.dip2px(context, 2));
        renderer.setPanEnabled(true, false);
        return ChartFactory.getBarChartView(context,
                buildBarDataset(london, values), renderer, Type.DEFAULT);
    }

    /**
     * Two-series bar chart over the same 24 slots. The series are stacked, and the y axis is fixed
     * at 60 regardless of the data.
     */
    public GraphicalView getDayWalkTimeBar(Context context, String[] london, List<double[]> values) {

        int[] color = new int[] { Color.rgb(68, 174, 227), Color.rgb(207, 91, 91) };

        XYMultipleSeriesRenderer renderer = buildBarRenderer(color);

        int lenth = 60;
        // The fixed top of 60 matches the 60.5 pan limit below, and seven y labels divide it.
        setChartSettings(renderer, null, null, null, -0.5, 23.5, 0.5, 0.5 + lenth,
                Color.DKGRAY, Color.DKGRAY);
        renderer.setMargins(new int[] { (int) SFMobileUtil.dip2px(context, 8),
                (int) SFMobileUtil.dip2px(context, 22),
                (int) SFMobileUtil.dip2px(context, 18), 0 });
        renderer.setShowGridX(true);
        renderer.setGridColor(Color.rgb(215, 215, 215));
        renderer.setBackgroundColor(Color.rgb(255, 255, 255));
        renderer.setMarginsColor(Color.rgb(255, 255, 255));

        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);
        renderer.setBarWidth(SFMobileUtil.dip2px(context, 11));
        renderer.setPanLimits(new double[] { -0.5, 23.5, 0.5, 60.5 });
        renderer.setXLabels(24);
        renderer.setXLabelsColor(Color.DKGRAY);
        renderer.setYLabels(7);
        renderer.setYLabelsColor(0, Color.DKGRAY);
        renderer.setYLabelsPadding(SFMobileUtil.dip2px(context, 6));
        renderer.setYLabelsVerticalPadding(0);
        renderer.setLegendTextSize(SFMobileUtil.dip2px(context, 11));
        renderer.setLabelsTextSize(SFMobileUtil.dip2px(context, 9));
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setPanEnabled(true, false);

        // STACKED draws the second series on top of the first in each slot, so a slot's total
        // height is the sum of both.
        return ChartFactory.getBarChartView(context,
                buildBarDataset(london, values), renderer, Type.STACKED);
    }

    /**
     * Single-series smoothed history with y starting at 40 and a translucent fill below the line.
     */
    public GraphicalView getPRHistory(Context context, int type, String startDate, String endDate,
                                      List<double[]> x, List<double[]> y) {
        String[] names = new String[]{"PR"};
        int[] color = new int[]{Color.argb(255, 73, 230, 220)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(color, styles);
        configureLineRenderer(renderer, type, startDate, endDate, context, findMaxValue(y) + 20, 40);
        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        r.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r.setFillPoints(true);
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x5049E6DC);
        r.addFillOutsideLine(fill);
        return ChartFactory.getCubeLineChartView(context, buildDataset(names, x, y), renderer, 0.06f);
    }

    /**
     * Two-series waist and hip history with y starting at 20. Each series has its own translucent
     * fill below its line.
     */
    public GraphicalView getWAIHIPHistory(Context context, int type, String startDate, String endDate,
                                          List<double[]> x, List<double[]> y) {
        String[] names = new String[]{"腰围", "臀围"};
        int[] color = new int[]{Color.argb(255, 255, 182, 76), Color.argb(255, 132, 206, 206)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(color, styles);
        configureLineRenderer(renderer, type, startDate, endDate, context, findMaxValue(y) + 20, 20);
        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        XYSeriesRenderer r2 = (XYSeriesRenderer) renderer.getSeriesRendererAt(1);
        r.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r.setFillPoints(true);
        r2.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r2.setFillPoints(true);
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50FFB64C);
        r.addFillOutsideLine(fill);
        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x5084CECE);
        r2.addFillOutsideLine(fill2);
        return ChartFactory.getCubeLineChartView(context, buildDataset(names, x, y), renderer, 0.06f);
    }

    /**
     * Three-series history of weight, fat content and muscle mass, with y starting at 0. The y top
     * is the largest value across all three plus 20, so the smaller series share the heaviest
     * one's scale.
     */
    public GraphicalView getWeightHistory(Context context, int type, String startDate, String endDate,
                                          List<double[]> x, List<double[]> y) {
        String[] names = new String[]{"体重", "脂肪含量", "肌肉量"};
        int[] color = new int[]{Color.argb(255, 69, 110 , 216), Color.argb(255, 255, 184, 76), Color.argb(255, 132, 206, 206)};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer renderer = buildRenderer(color, styles);
        configureLineRenderer(renderer, type, startDate, endDate, context, findMaxValue(y) + 20, 0);
        // The three casts assume buildRenderer created one XYSeriesRenderer per color, in the same
        // order as names.
        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        XYSeriesRenderer r2 = (XYSeriesRenderer) renderer.getSeriesRendererAt(1);
        XYSeriesRenderer r3 = (XYSeriesRenderer) renderer.getSeriesRendererAt(2);
        r.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r.setFillPoints(true);
        r2.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r2.setFillPoints(true);
        r3.setLineWidth((int)SFMobileUtil.dip2px(context, 1));
        r3.setFillPoints(true);
        // Fills are added in series order, so each later series' area is drawn over the earlier
        // ones.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill.setColor(0x50456ED8);
        r.addFillOutsideLine(fill);
        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill2.setColor(0x50FFB64C);
        r2.addFillOutsideLine(fill2);
        XYSeriesRenderer.FillOutsideLine fill3 = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fill3.setColor(0x5084CECE);
        r3.addFillOutsideLine(fill3);

        return ChartFactory.getCubeLineChartView(context, buildDataset(names, x, y), renderer, 0.06f);
    }
}
