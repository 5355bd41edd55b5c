/*
 * Runs TRotate under Robolectric to check that it measures and lays out like a plain TextView
 * turned sideways, and that bottom gravity makes it read top down.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TRotateTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void measuresAndLaysOutWithWidthAndHeightSwapped() {
		int narrow = MeasureSpec.makeMeasureSpec(60, MeasureSpec.AT_MOST);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		TextView plain = new TextView(context);
		plain.setText("Statistics of the roll");
		plain.measure(narrow, free);
		TRotate turned = new TRotate(context);
		turned.setText("Statistics of the roll");
		// The turned view gets the 60-pixel cap on height instead of width, so its measured sizes
		// should be the plain view's swapped.
		turned.measure(free, narrow);
		assertEquals(plain.getMeasuredWidth(), turned.getMeasuredHeight());
		assertEquals(plain.getMeasuredHeight(), turned.getMeasuredWidth());

		// Bounds 10 wide and 30 tall give a view 30 wide and 10 tall.
		turned.layout(0, 0, 10, 30);
		assertEquals(30, turned.getWidth());
		assertEquals(10, turned.getHeight());
	}

	@Test
	public void bottomGravityReadsTopDownWithEachConstructor() {
		// Only this bottom-gravity set makes topDown true, whichever constructor takes it.
		AttributeSet bottom = Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "bottom").build();
		AttributeSet none = Robolectric.buildAttributeSet().build();
		assertFalse(new TRotate(context).topDown);
		assertTrue(new TRotate(context, bottom).topDown);
		assertFalse(new TRotate(context, none).topDown);
		TRotate styled = new TRotate(context, bottom, 0);
		assertTrue(styled.topDown);
		// Vertical gravity reads back as TOP although bottom was given.
		assertEquals(Gravity.TOP, styled.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertFalse(new TRotate(context, none, 0).topDown);
	}
}
