/*
 * Extends an Androidplot XY chart with a fixed look and an eight-color palette that is handed out
 * in turn as series are added. Each add method records the series' color code in mColorMap under
 * the series' hashCode. In that code the first character is a palette digit or 't' for a hidden
 * line, and the last is a palette digit, 'w' for white points or 't' for hidden points.
 * getColorMap exposes that map, and passing it back to setPlot redraws the same series in the same
 * colors. When mSeriesCounter is zero the plot holds only the placeholder or nothing, so the next
 * addPlotSeries clears it first.
 */
package com.dorrilia.dicestats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.TableOrder;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyStatPlot extends XYPlot {
    private Map<Integer, String> mColorMap;
    /**
     * Indexes 0 to 7 are single digits, which the one-character parsing of color codes depends on.
     */
    private int mColors[] = {
            Color.parseColor("#FF0000"), //Red
            Color.parseColor("#088A85"), //Teal
            Color.parseColor("#FFBF00"), //Amber
            Color.parseColor("#BDBDBD"), //Gray
            Color.parseColor("#01DF01"),//Green
            Color.parseColor("#2EFEC8"),//Turquoise
            Color.parseColor("#FF00FF"),  // Magenta
            Color.parseColor("#9A2EFE") // violet
    };
    /**
     * Next palette index to use; it can run past 7 and is wrapped to 0 where it is read, and
     * addSameSeries steps it back one to reuse the last color.
     */
    private int mColorCounter;
    private int mSeriesCounter;


    public MyStatPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlot();
        mColorCounter = 0;
        mSeriesCounter = 0;
        mColorMap = new HashMap<>();
    }

    public MyStatPlot(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        initPlot();
        mColorCounter = 0;
        mSeriesCounter = 0;
        mColorMap = new HashMap<>();
    }

    public MyStatPlot(Context context, String styleId) {
        super(context, styleId);
        initPlot();
        mColorCounter = 0;
        mSeriesCounter = 0;
        mColorMap = new HashMap<>();
    }

    public int getSeriesNumber()
    {
        return mSeriesCounter;
    }
    public Map<Integer, String> getColorMap() {return mColorMap;}

    /**
     * The placeholder is drawn fully transparent and stays until the next addPlotSeries, which
     * sees mSeriesCounter at 0 and clears it.
     */
    public void emptyPlot() {
        super.clear();
        mColorMap.clear();
        addDummySeries();
        super.redraw();
        mSeriesCounter = 0;
        super.getLegendWidget().setVisible(false);
        super.setRangeValueFormat(new DecimalFormat("0.0"));
    }

    /**
     * Color 0 has zero alpha, so the line and points are invisible, and the code "tt" keeps them
     * hidden after a setPlot round trip.
     */
    public void addDummySeries() {
        Number[] series1Numbers = {0, 1, 5, 10, 20, 50};
        Number[] series2Numbers = {1, 1, 1, 1, 1, 1};

        XYSeries series1 = new SimpleXYSeries(
                Arrays.asList(series1Numbers),
                Arrays.asList(series2Numbers),
                "Series 1"
        );

        LineAndPointFormatter series1Format = new LineAndPointFormatter(0, 0, null, null, FillDirection.TOP);
        super.addSeries(series1, series1Format);
        mColorMap.put(series1.hashCode(), "tt");
    }

    /**
     * Takes y values only, so x is each value's index. The line and points share the palette color
     * at mColorCounter, and that index is stored twice as the code; e.g. with the counter at 2 it
     * draws amber, stores "22" and leaves the counter at 3.
     */
    public void addPlotSeries(String title, Number[] numberSet) {
        if (mSeriesCounter == 0) {
            super.clear();
            mColorMap.clear();
        }
        mSeriesCounter++;

        // The code-based overload advances the counter without wrapping, so it may be past the end
        // here; after index 7 comes 0.
        if (mColorCounter >= mColors.length)
            mColorCounter = 0;
        int mColor = mColors[mColorCounter];
        mColorCounter++;
        super.getLegendWidget().setVisible(true);

        XYSeries series = new SimpleXYSeries(Arrays.asList(numberSet),
                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                title);
        LineAndPointFormatter seriesFormat = new LineAndPointFormatter(mColor, mColor, null, null, FillDirection.TOP);

        int lastColor;
        if (mColorCounter < 1) {
            lastColor = mColors.length - 1;
        } else {
            lastColor = mColorCounter - 1;
        }
        mColorMap.put(series.hashCode(), "" + lastColor + lastColor);
        super.addSeries(series, seriesFormat);
        adjustLegend();
        super.redraw();
    }

    /**
     * A null code draws black. Otherwise a leading 't' hides the line, or else that digit picks
     * the line color and advances mColorCounter; a trailing 't' or 'w' gives hidden or white
     * points, or else the second digit picks the point color. E.g. "3w" draws a gray line with
     * white points.
     */
    public void addPlotSeries(XYSeries set, String colorSet) {
        if (mSeriesCounter == 0) {
            super.clear();
            mColorMap.clear();
        }
        mSeriesCounter++;

        int lineColor, ptColor;
        super.getLegendWidget().setVisible(true);
        if (colorSet == null) {
            lineColor = Color.BLACK;
            ptColor = Color.BLACK;

        } else {
            if (colorSet.startsWith("t")) {
                lineColor = Color.TRANSPARENT;
            } else {
                lineColor = mColors[Integer.parseInt(colorSet.substring(0, 1))];
                mColorCounter++;
            }
            if (colorSet.endsWith("t")) {
                ptColor = Color.TRANSPARENT;
            } else if (colorSet.endsWith("w")) {
                ptColor = Color.WHITE;
            } else {
                ptColor = mColors[Integer.parseInt(colorSet.substring(1, 2))];
            }


        }
        mColorMap.put(set.hashCode(), colorSet);
        LineAndPointFormatter seriesFormat = new LineAndPointFormatter(lineColor, ptColor, null, null, FillDirection.TOP);
        super.addSeries(set, seriesFormat);
        adjustLegend();
        super.redraw();
    }


    public void addSameSeries(String title, Number[] numberSet) {
        addSameSeries(title, numberSet, 0);
    }

    /**
     * Reuses the color of the series added just before: the counter steps back one (wrapping to 7
     * below 0), is used, then restored. E.g. after addPlotSeries drew red and left the counter at
     * 1, this draws red, stores "0w" for white points or "0t" for hidden points on any nonzero
     * transparency, and restores 1. It does not clear the plot when mSeriesCounter is 0.
     */
    public void addSameSeries(String title, Number[] numberSet, int transparency) {
        mSeriesCounter++;
        mColorCounter--;
        if (mColorCounter < 0)
            mColorCounter = mColors.length - 1;
        if (mColorCounter >= mColors.length)
            mColorCounter = 0;

        int mColor = mColors[mColorCounter];
        super.getLegendWidget().setVisible(true);

        XYSeries series = new SimpleXYSeries(Arrays.asList(numberSet),
                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                title);
        LineAndPointFormatter seriesFormat;
        if (transparency == 0) {
            seriesFormat = new LineAndPointFormatter(mColor, Color.WHITE, null, null, FillDirection.TOP);
            mColorMap.put(series.hashCode(), mColorCounter + "w");
        } else {
            seriesFormat = new LineAndPointFormatter(mColor, Color.TRANSPARENT, null, null, FillDirection.TOP);
            mColorMap.put(series.hashCode(), mColorCounter + "t");
        }
        super.addSeries(series, seriesFormat);
        adjustLegend();
        super.redraw();

        mColorCounter++;

    }


    /**
     * Redraws the series with fresh palette colors, keeping only the y values, so x restarts at 0.
     * transparencySet follows the set's iteration order and needs an entry for each series: false
     * starts a new color, and true reuses the previous one with white points. mColorCounter is not
     * reset, so colors continue from where the palette stood.
     */
    public void setPlot(Set<XYSeries> inputSet, Boolean[] transparencySet) {
        super.clear();
        mSeriesCounter = 0;
        mColorMap.clear();

        int index = 0;
        for (XYSeries series : inputSet) {
            Number[] yArray = new Number[series.size()];

            for (int i = 0; i < series.size(); ++i)
                yArray[i] = series.getY(i).doubleValue();

            if (!transparencySet[index])
                addPlotSeries(series.getTitle(), yArray);
            else
                addSameSeries(series.getTitle(), yArray);

            index++;
        }
    }

    /**
     * Keeps each series object, x values included, and draws it with the code colorMap holds under
     * its hashCode, or in black when there is none. With mSeriesCounter reset, the first
     * addPlotSeries clears mColorMap again and each call puts back its own code, so the map ends
     * up holding only these series.
     */
    public void setPlot(Set<XYSeries> inputSet, Map<Integer, String> colorMap) {
        // A copy, since the map may be this plot's own mColorMap, which is cleared below.
        colorMap = new HashMap<>(colorMap);
        super.clear();
        mSeriesCounter = 0;
        mColorMap.clear();
        mColorMap.putAll(colorMap);
        for (XYSeries series : inputSet) {
            System.out.println("setting- hash:" + series.hashCode() + " value:" + colorMap.get(series.hashCode()));
            addPlotSeries(series, colorMap.get(series.hashCode()));
        }
    }





    /**
     * Gives the legend a 1 by mSeriesCounter + 1 table and 30 dp of width per series, clamped to
     * 80 to 300 dp: 2 series give 60, raised to 80; 5 give 150; 12 give 360, cut to 300.
     */
    private void adjustLegend() {
        super.getLegendWidget().setTableModel(new DynamicTableModel(1, mSeriesCounter + 1));
        super.getLegendWidget().setMargins(0, 1, 1, 1);
        int dpWidth = mSeriesCounter * 30;
        if (dpWidth < 80)
            dpWidth = 80;
        if (dpWidth > 300)
            dpWidth = 300;

        super.getLegendWidget().setSize(
                new SizeMetrics(dp2Px(dpWidth), SizeLayoutType.ABSOLUTE, dp2Px(110), SizeLayoutType.ABSOLUTE));
    }

    /**
     * Sets the fixed look: black 8 dp axis labels, a range floor fixed at 0, hidden title and
     * axis-label widgets, and a borderless transparent background. The legend sits 10 dp from the
     * right and 25 dp from the top, with 10 dp black text.
     */
    private void initPlot() {
        Paint transparentFillPaint = new Paint();
        transparentFillPaint.setStyle(Paint.Style.FILL);
        transparentFillPaint.setColor(Color.WHITE);

        Paint legendPaint = new Paint();
        legendPaint.setStyle(Paint.Style.FILL);
        legendPaint.setColor(Color.BLACK);
        legendPaint.setTextSize(dp2Px(10));

        Paint legendBorder = new Paint();
        legendBorder.setStyle(Paint.Style.STROKE);
        legendBorder.setColor(Color.TRANSPARENT);


        super.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 10);
        super.setDomainValueFormat(new DecimalFormat("0"));
        super.setDomainStepValue(3);
        super.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        super.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
        super.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        super.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        super.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
        super.setRangeBottomMin(0);
        super.setRangeLowerBoundary(0, BoundaryMode.FIXED);


        super.getLegendWidget().position(dp2Px(10), XLayoutStyle.ABSOLUTE_FROM_RIGHT, dp2Px(25), YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.RIGHT_TOP);
        super.getLegendWidget().getTableModel().setOrder(TableOrder.ROW_MAJOR);
        super.getLegendWidget().setTableModel(new DynamicTableModel(1, 4));
        super.getLegendWidget().setSize(new SizeMetrics(dp2Px(80), SizeLayoutType.ABSOLUTE, dp2Px(110), SizeLayoutType.ABSOLUTE));
        super.getLegendWidget().setTextPaint(legendPaint);
        super.getGraphWidget().getRangeLabelPaint().setTextSize(dp2Px(8));
        super.getGraphWidget().getDomainLabelPaint().setTextSize(dp2Px(8));
        super.getGraphWidget().getDomainOriginLabelPaint().setTextSize(dp2Px(8));
        super.getGraphWidget().getRangeOriginLabelPaint().setTextSize(dp2Px(8));
        super.setBorderStyle(Plot.BorderStyle.NONE, null, null);
        super.setBackgroundPaint(transparentFillPaint);
        super.setBackgroundColor(Color.TRANSPARENT);
        super.getLegendWidget().setBorderPaint(legendBorder);
        super.getTitleWidget().setVisible(false);
        super.getRangeLabelWidget().setVisible(false);
        super.getDomainLabelWidget().setVisible(false);
        super.getTitleWidget().setVisible(false);
        super.setPlotMargins(-30, -20, -8, -25);
        super.getGraphWidget().setPaddingTop(dp2Px(13));
        super.getGraphWidget().setPaddingRight(dp2Px(7));
        super.getGraphWidget().setPaddingLeft(dp2Px(7));
        super.getGraphWidget().setPaddingBottom(dp2Px(10));
        super.getGraphWidget().setBackgroundPaint(transparentFillPaint);
        super.getGraphWidget().setGridBackgroundPaint(transparentFillPaint);
        super.getGraphWidget().setGridPaddingBottom(dp2Px(2));
        super.getGraphWidget().setGridPaddingLeft(dp2Px(2));
        super.getGraphWidget().setGridPaddingRight(dp2Px(2));
        super.getGraphWidget().setGridPaddingTop(dp2Px(2));
    }

    /**
     * Rounds up, so any positive dp gives at least 1 px; e.g. 10 dp at density 2.625 is 26.25,
     * giving 27 px.
     */
    public int dp2Px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * scale);
    }


}
