/*
 * Checks that AttackData stores fractions as percentages and gives each all-miss chance as 100
 * minus its one-or-more chance, with unset slots read as -1.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AttackDataTest {

	@Test
	public void storesPercentagesAndTheAllMissComplement() {
		AttackData data = new AttackData(2);
		data.setAllHitsChance(new double[] {0.25, 0.5});
		data.setOneOrMoreChance(new double[] {0.75});
		assertArrayEquals(new Double[] {25.0, 50.0}, data.getAllHitChances());
		assertArrayEquals(new Double[] {75.0, -1.0}, data.getOneHitOrMoreChances());
		assertArrayEquals(new Double[] {25.0, -1.0}, data.getAllMissChances());
	}
}
