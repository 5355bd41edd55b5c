/*
 * Checks DiceRoll's random rolls, the dice kept by H and L, the mean roll given when a second
 * argument of 1 is passed, and the exceptions thrown for bad forms.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiceRollTest {

	/**
	 * Copies the rolls and checks their count. Each must be a whole number within the faces. They
	 * are sorted ascending so kept dice can be picked by index.
	 */
	private static List<Double> sortedRolls(DiceRoll roll, int count, int low, int high) {
		List<Double> rolls = new ArrayList<>(roll.getRolls());
		assertEquals(count, rolls.size());
		for (double value : rolls) assertTrue(rolls.toString(), value >= low && value <= high && value == (int) value);
		Collections.sort(rolls);
		return rolls;
	}

	@Test
	public void keepsTheHighestOrLowestOfTheRolledDice() {
		DiceRoll high = new DiceRoll("4d6H3");
		List<Double> rolls = sortedRolls(high, 4, 1, 6);
		// H3 keeps the three highest dice, the last three after sorting; the bounds are 3 × 1 and
		// 3 × 6.
		assertEquals(rolls.get(1) + rolls.get(2) + rolls.get(3), high.getRoll(), 0);
		assertEquals(3, high.getMinRoll());
		assertEquals(18, high.getMaxRoll());

		DiceRoll low = new DiceRoll("4d6L1");
		assertEquals(sortedRolls(low, 4, 1, 6).get(0), low.getRoll(), 0);

		DiceRoll all = new DiceRoll("3d8");
		rolls = sortedRolls(all, 3, 1, 8);
		assertEquals(rolls.get(0) + rolls.get(1) + rolls.get(2), all.getRoll(), 0);
		assertEquals(1, sortedRolls(new DiceRoll("d12"), 1, 1, 12).size());
	}

	@Test
	public void averageRollsTakeOneMeanPerKeptDie() {
		// 4d6H3 averages 3 × 3.5 = 10.5, and d06, with faces 0 to 6, averages 3; two such dice can
		// total 0.
		assertEquals(10.5, new DiceRoll("4d6H3", 1).getRoll(), 0);
		assertEquals(3.0, new DiceRoll("d06", 1).getRoll(), 0);
		assertEquals(0, new DiceRoll("2d06", 1).getMinRoll());
		sortedRolls(new DiceRoll("20d03"), 20, 0, 3);
	}

	@Test
	public void rejectsHighWithLowKeepingMoreThanRolledAndAMissingDie() {
		// H with L, or keeping more dice than were rolled, throws IllegalArgumentException. 2d,
		// with no sides, fails on an array index.
		assertThrows(IllegalArgumentException.class, () -> new DiceRoll("4d6H2L1"));
		assertThrows(IllegalArgumentException.class, () -> new DiceRoll("2d6H3"));
		assertThrows(IllegalArgumentException.class, () -> new DiceRoll("2d6L3"));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new DiceRoll("2d"));
	}
}
