/*
 * Exercises DiceActivity's keypad and roll history through the DiceScreen helpers. Keys edit the
 * selected row's roll at its cursor. Roll fills that row's dice line and total, and only rolling
 * the bottom row adds a new row. A fresh activity starts before each test, so every test begins
 * with one empty row.
 */
package com.dorrilia.dicestats;

import static com.dorrilia.dicestats.DiceScreen.dice;
import static com.dorrilia.dicestats.DiceScreen.press;
import static com.dorrilia.dicestats.DiceScreen.roll;
import static com.dorrilia.dicestats.DiceScreen.rows;
import static com.dorrilia.dicestats.DiceScreen.total;
import static com.dorrilia.dicestats.DiceScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {

	private DiceActivity activity;

	@Before
	public void start() {
		activity = DiceScreen.start();
	}

	@Test
	public void keysInsertTheirLabelAtTheCursorAndDeleteBeforeIt() {
		type(activity, "2d6H");
		DiceScreen.key(activity, "[").performClick();
		assertEquals("2d6H[", roll(activity, 0).getText().toString());

		// With the cursor after the 2, the 0 goes in between and the cursor moves past it to
		// position 2.
		roll(activity, 0).setSelection(1);
		press(activity, "0");
		assertEquals("20d6H[", roll(activity, 0).getText().toString());
		assertEquals(2, roll(activity, 0).getSelectionEnd());

		// Two deletes remove the 0 and the 2 before the cursor; a third at position 0 changes
		// nothing.
		press(activity, "<-");
		press(activity, "<-");
		assertEquals("d6H[", roll(activity, 0).getText().toString());
		assertEquals(0, roll(activity, 0).getSelectionEnd());
		press(activity, "<-");
		assertEquals("d6H[", roll(activity, 0).getText().toString());
	}

	@Test
	public void rollShowsTheDiceAndTotalAndAddsARowOnlyForTheBottomRoll() {
		type(activity, "2d6+3");
		press(activity, "Roll");

		// The dice line shows each die in parentheses with the constant after it, and the total is
		// their sum: dice of 3 and 5 give "= 11".
		Matcher dice = Pattern.compile("\\(2d6:(\\d), (\\d)\\)\\+3").matcher(dice(activity, 0).getText());
		assertTrue(dice(activity, 0).getText().toString(), dice.matches());
		int first = Integer.parseInt(dice.group(1));
		int second = Integer.parseInt(dice.group(2));
		assertTrue(first >= 1 && first <= 6 && second >= 1 && second <= 6);
		assertEquals("= " + (first + second + 3), total(activity, 0).getText().toString());
		// Rolling also vibrates the device for 50 ms.
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The new bottom row takes the keys; rolling an older row rewrites it in place.
		assertEquals(2, rows(activity).getChildCount());
		type(activity, "6/4");
		press(activity, "Roll");
		// 6/4 has no dice, and its total shows as the decimal 1.5.
		assertEquals("= 1.5", total(activity, 1).getText().toString());
		assertEquals(3, rows(activity).getChildCount());

		// The selected row's cursor ends after "2d6+3", so two deletes leave 2d6, which the typed
		// *2 turns into 2d6*2.
		DiceScreen.select(activity, 0);
		press(activity, "<-");
		press(activity, "<-");
		type(activity, "*2");
		press(activity, "Roll");
		dice = Pattern.compile("\\(2d6:(\\d), (\\d)\\)\\*2").matcher(dice(activity, 0).getText());
		assertTrue(dice(activity, 0).getText().toString(), dice.matches());
		int sum = Integer.parseInt(dice.group(1)) + Integer.parseInt(dice.group(2));
		assertEquals("= " + sum * 2, total(activity, 0).getText().toString());
		// Rerolling an older row rewrites it and adds no row, so the count stays at 3.
		assertEquals(3, rows(activity).getChildCount());
	}

	@Test
	public void unreadableRollShowsError() {
		type(activity, "2d");
		press(activity, "Roll");
		// An unreadable roll puts Error in the row's total instead of a result.
		assertEquals("Error", total(activity, 0).getText().toString());
	}

	@Test
	public void clearEmptiesTheRollThenTheWholeHistory() {
		type(activity, "1d4");
		press(activity, "Roll");
		type(activity, "1d8");
		press(activity, "Roll");
		assertEquals(3, rows(activity).getChildCount());

		DiceScreen.select(activity, 0);
		// With a filled row selected, C empties only that row's roll, dice and total; the other
		// rows keep theirs.
		press(activity, "C");
		assertEquals("", roll(activity, 0).getText().toString());
		assertEquals("", dice(activity, 0).getText().toString());
		assertEquals("", total(activity, 0).getText().toString());
		assertEquals("1d8", roll(activity, 1).getText().toString());

		// A second C, on the now empty row, removes the whole history down to one empty row, which
		// the keys then edit.
		press(activity, "C");
		assertEquals(1, rows(activity).getChildCount());
		assertEquals("", roll(activity, 0).getText().toString());
		type(activity, "5");
		assertEquals("5", roll(activity, 0).getText().toString());
	}

	@Test
	public void menuAreaOpensTheOptionsMenu() {
		// The area around the menu button opens the toolbar's overflow menu once the main looper
		// runs.
		activity.findViewById(R.id.menu_btn_cont).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((Toolbar) activity.findViewById(R.id.my_toolbar)).isOverflowMenuShowing());
	}
}
