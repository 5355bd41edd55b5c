package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DPRCalculatorTest {

	// Damages sit one index above their HP column. Level L has HP 20L and, from level 10, 40L.
	private static final Double[] DAMAGES = {0.0, 20.0, 40.0};
	private static final Double[][] HPS = new Double[20][];
	private static final Double[][] WEIGHTS = new Double[20][];

	static {
		for (int level = 1; level <= 20; level++) {
			HPS[level - 1] = new Double[] {20.0 * level, level >= 10 ? 40.0 * level : 0.0};
			WEIGHTS[level - 1] = new Double[] {0.5, 0.5};
		}
	}

	@Test
	public void roundsToSoloScoreAndIdealCrForOneLevelAndForARange() throws Exception {
		// Below level 10 only the first column counts: L/2 rounds, score 10, and level 8 needs 4 rounds.
		DPRCalculator one = new DPRCalculator("3", DAMAGES, HPS, WEIGHTS);
		assertEquals(1.5, one.getRoundsToSolo(), 1e-9);
		assertEquals(10.0, one.getDPRScore(), 1e-9);
		assertEquals(8, one.getIdealCR());
		assertEquals(10.0, one.setCR(10), 1e-9);

		// Each level of a range weighs as much as its number: 9 and 10 count 9/19 and 10/19.
		DPRCalculator range = new DPRCalculator("9", "10", DAMAGES, HPS, WEIGHTS);
		assertEquals((9 * 4.5 + 10 * 10.0) / 19, range.getRoundsToSolo(), 1e-9);
		assertEquals((9 * 10.0 + 10 * 30.0) / 19, range.getDPRScore(), 1e-9);
	}

	@Test
	public void levelsOutsideOneToTwentyAndReversedRangesThrow() {
		assertThrows(Exception.class, () -> new DPRCalculator("21", DAMAGES, HPS, WEIGHTS));
		assertThrows(Exception.class, () -> new DPRCalculator("0", "5", DAMAGES, HPS, WEIGHTS));
		assertThrows(Exception.class, () -> new DPRCalculator("5", "3", DAMAGES, HPS, WEIGHTS));
	}
}
