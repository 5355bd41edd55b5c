package com.dorrilia.dicestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttackTest {

	private static final Pattern D20 = Pattern.compile("\\(d20:(\\d+)(?:,(\\d+))?\\)");
	private static final Pattern D8 = Pattern.compile("1d8:(\\d+)");
	private static final Pattern HP = Pattern.compile("for (\\d+) hp");
	private static final Pattern TO_HIT = Pattern.compile("(?:AC |\\(|natural )(\\d+)(?!d)");

	private static int find(Pattern pattern, String line) {
		Matcher matcher = pattern.matcher(line);
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	private static int d8s(String line) {
		int sum = 0;
		for (Matcher d8 = D8.matcher(line); d8.find(); ) sum += Integer.parseInt(d8.group(1));
		return sum;
	}

	/** Whether a line hits or misses, its roll to hit and its damage: the same in the long and short forms. */
	private static String outcome(String line) {
		return (line.toLowerCase().contains("miss") ? "miss " : "hit ") + find(TO_HIT, line) + " " + find(HP, line);
	}

	/**
	 * Rolls attack sequences of +5/+0/-5 with 1d8 damage, threats on 19-20, and checks each line
	 * of the long result against its d20s, its d8s and the target AC, the short result against the
	 * long one, and the total damage against the lines.
	 */
	private static void checkSequences(int mode, int targetAC) {
		for (int sequence = 0; sequence < 40; sequence++) {
			Attack attack = new Attack("+5/+0/-5", "1d8", "19-20", "x2", "", "", "", targetAC, true, true, false, mode);
			String result = attack.getAttackResultString();
			List<String> outcomes = new ArrayList<>();
			int total = 0;
			int pending = 0;
			for (String line : result.split("\n")) {
				Matcher d20 = D20.matcher(line);
				if (d20.find()) {
					int first = Integer.parseInt(d20.group(1));
					assertTrue(line, first >= 1 && first <= 20);
					if (mode == -2) {
						assertNull(line, d20.group(2));
					} else {
						int second = Integer.parseInt(d20.group(2));
						assertTrue(line, mode == 1 ? first >= second : first <= second);
					}
				}
				int hp = find(HP, line);
				assertEquals(line, d8s(line), hp);
				if (line.contains("AC ")) assertTrue(line, find(TO_HIT, line) >= targetAC);
				if (line.contains(" to Hit)")) assertTrue(line, find(TO_HIT, line) < targetAC);

				// A hit followed by its threat line is totalled there; a failed threat keeps the hit.
				if (line.startsWith("   Threat")) {
					total += line.contains("conf.") ? hp : pending;
					pending = 0;
				} else {
					total += pending;
					pending = hp;
				}
				outcomes.add(outcome(line));
			}
			assertEquals(result, total + pending, attack.getTotalDamage());

			List<String> shortOutcomes = new ArrayList<>();
			for (String line : attack.getShortAttackResultString().split("\n")) shortOutcomes.add(outcome(line));
			assertEquals(result, outcomes, shortOutcomes);
		}
	}

	@Test
	public void confirmModeResultsAgreeWithTheRollsAndTotal() {
		checkSequences(-2, 15);
	}

	@Test
	public void advantageKeepsTheHigherD20AndDisadvantageTheLower() {
		checkSequences(1, 14);
		checkSequences(-1, 14);
	}

	/** Lines' damages in order, of those lines that contain the given word. */
	private static List<Integer> damages(String result, String word) {
		List<Integer> damages = new ArrayList<>();
		for (String line : result.split("\n")) if (line.contains(word)) damages.add(find(HP, line));
		return damages;
	}

	@Test
	public void aThreatThatMissesCritsWithItsOwnDamage() {
		// +0 against AC 30 misses all but a natural 20, so threats on 15-19 turn misses into crits.
		for (int sequence = 0; sequence < 40; sequence++) {
			Attack attack = new Attack("+0/+0", "1d8+3", "15-20", "x2", "", "", "", 30, true, true, false, 0);
			String result = attack.getAttackResultString();
			assertFalse(result, result.contains("null"));
			int total = 0;
			for (String line : result.split("\n")) {
				if (line.startsWith("Crit")) assertEquals(line, d8s(line) + 6, find(HP, line));
				total += find(HP, line);
			}
			assertEquals(result, damages(result, "Crit"), damages(attack.getShortAttackResultString(), "critical"));
			assertEquals(result, total, attack.getTotalDamage());
		}
	}

	private static Attack attack(String toHit, String critRange, int mode) {
		return new Attack(toHit, "4", critRange, "x2", "", "", "", 15, true, true, false, mode);
	}

	@Test
	public void expectedDamageFollowsTheHitThreatAndConfirmChances() {
		// +5 against AC 15 hits on 10 or more (0.55), a natural 20 threatens (0.05); damage 4, crit extra 4
		assertEquals(0.55 * 4 + 0.05 * 0.55 * 4, attack("5", "20", -2).calculateExpectedDamage(15), 1e-9);
		assertEquals(0.55 * 4 + 0.05 * 4, attack("5", "20", 0).calculateExpectedDamage(15), 1e-9);
		assertEquals((1 - 0.45 * 0.45) * 4 + (1 - 0.95 * 0.95) * 4, attack("5", "20", 1).calculateExpectedDamage(15), 1e-9);
		assertEquals(0.55 * 0.55 * 4 + 0.05 * 0.05 * 4, attack("5", "20", -1).calculateExpectedDamage(15), 1e-9);

		// Against AC 30 +5 hits only on the 0.05 floor; in confirm mode a 15-20 threat is held to that.
		assertEquals(0.05 * 4 + 0.05 * 0.05 * 4, attack("5", "15-20", -2).calculateExpectedDamage(30), 1e-9);
		assertEquals(0.05 * 4 + 0.30 * 4, attack("5", "15-20", 0).calculateExpectedDamage(30), 1e-9);
	}

	@Test
	public void allHitAndAllMissChancesMultiplyOverTheAttacks() {
		// +5 and +0 against AC 15 hit with 0.55 and 0.30
		assertEquals(0.55 * 0.30, attack("5/0", "20", 0).getAllHitChance(15), 1e-9);
		assertEquals(0.45 * 0.70, attack("5/0", "20", 0).getAllMissChance(15), 1e-9);
		assertEquals((1 - 0.45 * 0.45) * (1 - 0.70 * 0.70), attack("5/0", "20", 1).getAllHitChance(15), 1e-9);
		assertEquals(0.45 * 0.45 * 0.70 * 0.70, attack("5/0", "20", 1).getAllMissChance(15), 1e-9);
		assertEquals(0.55 * 0.55 * 0.30 * 0.30, attack("5/0", "20", -1).getAllHitChance(15), 1e-9);
		assertEquals((1 - 0.55 * 0.55) * (1 - 0.30 * 0.30), attack("5/0", "20", -1).getAllMissChance(15), 1e-9);
	}
}
