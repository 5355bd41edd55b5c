/*
 * Checks that RoundedValue keeps at most four decimals and drops needless trailing ones, so
 * 2.00001 gives whole 2.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundedValueTest {

	@Test
	public void rollTotalsKeepFourDecimalsAtMostAndDropNeedlessOnes() {
		assertEquals(2, new RoundedValue(2.00001).evaluate());
		assertEquals(0.25, new RoundedValue(0.2500001).evaluate());
		assertEquals(0.3333, new RoundedValue(1.0 / 3).evaluate());
	}
}
