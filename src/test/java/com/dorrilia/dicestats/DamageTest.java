/*
 * Checks Damage's exact distributions against hand counts. Each distribution maps a total to the
 * number of dice outcomes that produce it. The cases cover sums and differences, keep-highest and
 * keep-lowest, zero-based dice, scaling, bracketed groups, and a minimum that pools low totals.
 * getEnumerations gives the outcome count and getDamage the weighted mean. The chance methods
 * return fractions of those outcomes.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DamageTest {

	/**
	 * Integer.MIN_VALUE lies below any total these rolls reach, so no total is pooled.
	 */
	private static final int NO_MINIMUM = Integer.MIN_VALUE;

	private static Map<Double, Double> distribution(String roll, int minimum) {
		return new Damage(roll, 1, minimum).getDistribution();
	}

	@Test
	public void sumsCountEveryCombinationAndSubtractEachDie() {
		Damage sum = new Damage("2d6+3", 1, NO_MINIMUM);
		Map<Double, Double> counts = sum.getDistribution();
		// 2d6+3 runs from 5 to 15, eleven totals; 10 in all needs 7 on the dice, which six of the
		// 36 outcomes give.
		assertEquals(11, counts.size());
		assertEquals(1.0, counts.get(5.0), 0);
		assertEquals(6.0, counts.get(10.0), 0);
		assertEquals(1.0, counts.get(15.0), 0);
		assertEquals(36.0, sum.getEnumerations(), 0);
		assertEquals(10.0, sum.getDamage(), 1e-9);

		// Subtracting dice mirrors the counts: a 2d6 sum of 2 gives 8, of 7 gives 3, and of 12
		// gives -2.
		Map<Double, Double> difference = distribution("10-2d6", NO_MINIMUM);
		assertEquals(1.0, difference.get(8.0), 0);
		assertEquals(6.0, difference.get(3.0), 0);
		assertEquals(1.0, difference.get(-2.0), 0);
	}

	@Test
	public void keepHighestAndLowestEnumerateEachRoll() {
		Damage high = new Damage("4d6H3", 1, NO_MINIMUM);
		// Every one of the 6^4 = 1296 rolls of four dice is counted. 18 needs three sixes: four
		// sixes once, plus one non-six in any of four places, 4 × 5 = 20, making 21.
		assertEquals(1296.0, high.getEnumerations(), 0);
		assertEquals(1.0, high.getDistribution().get(3.0), 0);
		assertEquals(21.0, high.getDistribution().get(18.0), 0);
		assertEquals(15869.0 / 1296, high.getDamage(), 1e-9);

		Map<Double, Double> low = distribution("2d6L1", NO_MINIMUM);
		// The lower of two d6 is 1 unless both dice exceed 1, so 36 - 25 = 11 outcomes.
		assertEquals(11.0, low.get(1.0), 0);
		assertEquals(1.0, low.get(6.0), 0);
	}

	@Test
	public void zeroBasedDiceIncludeZero() {
		Damage zero = new Damage("2d03", 1, NO_MINIMUM);
		// Sides written as 03 give faces 0 to 3, so two dice reach 0 to 6 with counts 1, 2, 3, 4,
		// 3, 2, 1; plain d3 stays at 1 to 3.
		assertEquals(Map.of(0.0, 1.0, 1.0, 2.0, 2.0, 3.0, 3.0, 4.0, 4.0, 3.0, 5.0, 2.0, 6.0, 1.0), zero.getDistribution());
		assertEquals(3.0, zero.getDamage(), 1e-9);
		assertEquals(Set.of(1.0, 2.0, 3.0), distribution("d3", NO_MINIMUM).keySet());
	}

	@Test
	public void multiplyAndDivideApplyToTheWholeDiceTerm() {
		Damage times = new Damage("1d4*2", 1, NO_MINIMUM);
		// The constructor has built it already; building it again gives the same counts.
		times.calculateDistribution();
		assertEquals(Set.of(2.0, 4.0, 6.0, 8.0), times.getDistribution().keySet());
		// Scaling changes the values but not the outcome count, so 1d4*2 still has four outcomes.
		assertEquals(4.0, times.getEnumerations(), 0);
		assertEquals(Set.of(0.5, 1.0, 1.5, 2.0, 2.5, 3.0), distribution("1d6/2", NO_MINIMUM).keySet());
		// The factor scales the whole 2d4 sum: 10 comes from a sum of 5, which four of the 16
		// outcomes give.
		Map<Double, Double> product = distribution("2*2d4", NO_MINIMUM);
		assertEquals(Set.of(4.0, 6.0, 8.0, 10.0, 12.0, 14.0, 16.0), product.keySet());
		assertEquals(4.0, product.get(10.0), 0);
	}

	@Test
	public void bracketedGroupsCountInTheTotalAndRollApart() {
		// A bracketed group adds into the distribution exactly as the same dice without brackets.
		assertEquals(distribution("2d6+1d4+2", NO_MINIMUM), distribution("2d6+[1d4+2]", NO_MINIMUM));

		Damage roll = new Damage("2d6+[1d4+2]");
		// The damage string shows each die's values in parentheses and keeps the brackets and the
		// constant. The short form gives the plain part as a sum and the bracketed part as a
		// double inside +[...].
		Matcher dice = Pattern.compile("\\(2d6:(\\d), (\\d)\\)\\+\\[\\(1d4:(\\d)\\)\\+2\\]").matcher(roll.getDamageString());
		assertTrue(roll.getDamageString(), dice.matches());
		int normal = Integer.parseInt(dice.group(1)) + Integer.parseInt(dice.group(2));
		int special = Integer.parseInt(dice.group(3)) + 2;
		assertEquals(normal, roll.getSimpleDamage(), 0);
		assertEquals("+[" + (double) special + "]", roll.getSpecialDamage());
		assertEquals(normal + "+[" + (double) special + "]", roll.getShortDamageString());
		assertEquals(normal + special, roll.getDamage(), 0);
		// A mix of plain and bracketed dice is neither all normal nor no normal; a roll that is
		// wholly bracketed counts as no normal.
		assertFalse(roll.allNormal());
		assertFalse(roll.noNormal());
		assertTrue(new Damage("[1d4+2]").noNormal());
	}

	@Test
	public void totalsUnderTheMinimumArePooledAtTheMinimum() {
		Damage sums = new Damage("1d4-2", 1, 1);
		// 1d4-2 gives -1, 0, 1 and 2. The three totals under 1 are pooled at 1, so the mean is (3
		// × 1 + 2) / 4 = 1.25.
		assertEquals(Map.of(1.0, 3.0, 2.0, 1.0), sums.getDistribution());
		assertEquals(1.25, sums.getDamage(), 1e-9);

		Damage enumerated = new Damage("2d4H1-3", 1, 0);
		// The higher of 2d4 reaches k in 2k - 1 ways: 1, 3, 5 and 7. After -3, the totals -2, -1
		// and 0 pool at 0 with 1 + 3 + 5 = 9, and the outcome count stays 16.
		assertEquals(Map.of(0.0, 9.0, 1.0, 7.0), enumerated.getDistribution());
		assertEquals(16.0, enumerated.getEnumerations(), 0);
	}

	@Test
	public void maximumCountsDecimalConstants() {
		// The maximum keeps the fraction: 6 + 1.5 = 7.5.
		assertEquals(7.5, new Damage("1d6+1.5", 2, 0).getMaxDamage(), 0);
	}

	@Test
	public void chancesOfAtLeastExactlyAndAtMost() {
		Damage roll = new Damage("2d6");
		// Of the 36 outcomes, 11 or more covers 2 + 1 and exactly 7 covers 6. 3 or less covers 1 +
		// 2, 2 or more covers all of them, and 13 cannot be reached.
		assertEquals(3 / 36.0, roll.getChanceToScoreMoreOrEqThan(11), 1e-9);
		assertEquals(6 / 36.0, roll.getChanceToScore(7), 1e-9);
		assertEquals(3 / 36.0, roll.getChanceToScoreLessOrEqThan(3), 1e-9);
		assertEquals(1.0, roll.getChanceToScoreMoreOrEqThan(2), 1e-9);
		assertEquals(0.0, roll.getChanceToScore(13), 0);
	}
}
