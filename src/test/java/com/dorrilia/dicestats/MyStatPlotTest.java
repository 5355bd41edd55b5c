/*
 * Checks MyStatPlot's colouring. Each added series takes the next of eight palette colours,
 * wrapping after the eighth. The plot records a key of colour digits for each series' hash code.
 * setPlot reads such a map to give another plot, or the same one, matching line and point colours.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyStatPlotTest {

	/**
	 * The eight line colours, in the order added series receive them.
	 */
	private static final int[] PALETTE = {0xFFFF0000, 0xFF088A85, 0xFFFFBF00, 0xFFBDBDBD, 0xFF01DF01,
			0xFF2EFEC8, 0xFFFF00FF, 0xFF9A2EFE};

	private static LineAndPointFormatter format(MyStatPlot plot, XYSeries series) {
		return (LineAndPointFormatter) plot.getFormatter(series, LineAndPointRenderer.class);
	}

	@Test
	public void seriesTakeTheColoursInTurnAndSetPlotDrawsThemAgain() {
		Context context = RuntimeEnvironment.getApplication();
		MyStatPlot plot = new MyStatPlot(context, "plot");
		// Nine series overrun the eight colours by one, so the ninth wraps back to the first
		// colour.
		for (int i = 0; i < 9; i++) plot.addPlotSeries("series " + i, new Number[] {i, i + 1});
		plot.addSameSeries("again", new Number[] {1, 2});

		List<XYSeries> series = new ArrayList<>(plot.getSeriesSet());
		assertEquals(10, series.size());
		Map<Integer, String> colours = plot.getColorMap();
		for (int i = 0; i < 9; i++) {
			// A series' key repeats its palette index, so the ninth series, index 8, wraps to 0
			// and gets "00".
			assertEquals("" + i % 8 + i % 8, colours.get(series.get(i).hashCode()));
			assertEquals(PALETTE[i % 8], format(plot, series.get(i)).getLinePaint().getColor());
		}
		// The same series again takes the colour before it, with white points.
		assertEquals("0w", colours.get(series.get(9).hashCode()));
		assertEquals(Color.WHITE, format(plot, series.get(9)).getVertexPaint().getColor());

		MyStatPlot copy = new MyStatPlot(context, "copy");
		// A second plot given the same series and map draws each of them with the same line and
		// point colours.
		copy.setPlot(new LinkedHashSet<>(series), colours);
		assertEquals(colours, copy.getColorMap());
		for (XYSeries each : series) {
			assertEquals(format(plot, each).getLinePaint().getColor(), format(copy, each).getLinePaint().getColor());
			assertEquals(format(plot, each).getVertexPaint().getColor(), format(copy, each).getVertexPaint().getColor());
		}

		// The plot's own map, handed back, keeps every colour.
		Map<Integer, String> before = new HashMap<>(colours);
		// The map returned by getColorMap goes back in as setPlot's source; the snapshot taken
		// before lets the comparison see any entry lost.
		plot.setPlot(new LinkedHashSet<>(series), plot.getColorMap());
		assertEquals(before, plot.getColorMap());
		// Series 2 still draws in the third palette colour after the reset.
		assertEquals(PALETTE[2], format(plot, series.get(2)).getLinePaint().getColor());
	}
}
