/*
 * Checks that ToHit parses slash-separated bonuses, adds an optional second bonus to each, and
 * clamps hit chances.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class ToHitTest {

	@Test
	public void parsesSlashSeparatedBonusesWithAndWithoutABonus() {
		assertEquals(List.of(5, 0, -5), new ToHit("+5 / +0 / -5").getHits());
		// An expression such as 2*3 is evaluated to 6.
		assertEquals(List.of(6), new ToHit("2*3").getHits());
		assertEquals(List.of(7, 4), new ToHit("5/2", "2").getHits());
		assertEquals(List.of(3, 0), new ToHit("5/2", "-2").getHits());
		assertEquals(List.of(0), new ToHit("5", "x").getHits());
	}

	@Test
	public void hitChancesAreClampedBetweenFiveAndNinetyFivePercent() {
		// Bonus 5 against 15 gives 0.55; bonuses 20 and -20 hit the clamps.
		assertEquals(List.of(0.55, 0.95, 0.05), new ToHit("5/20/-20").getHitChances(15));
	}
}
