/*
 * Checks the Stats dialog for a typed roll: the header with the average and minimum, the
 * distribution list and plot, the toggle that shows the list, and the chance calculator. Also
 * checks that an unreadable roll opens no dialog at all.
 */
package com.dorrilia.dicestats;

import static com.dorrilia.dicestats.DiceScreen.press;
import static com.dorrilia.dicestats.DiceScreen.stats;
import static com.dorrilia.dicestats.DiceScreen.text;
import static com.dorrilia.dicestats.DiceScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiceStatsPopUpTest {

	@Test
	public void statsShowTheAverageDistributionPlotAndChances() throws InterruptedException {
		DiceActivity activity = DiceScreen.start();
		View content = stats(activity, "3d6");

		// The default minimum of 0 lies under every 3d6 total, so the average stays 10.50.
		assertEquals("Roll: 3d6\nAverage result: 10.50\n(Minimum roll result set to: 0.0)", text(content, R.id.text));
		String list = text(content, R.id.TV_distribution_list);
		assertTrue(list, list.startsWith("3.0:   1   (0.463 %)\n4.0:   3   (1.389 %)\n"));
		assertTrue(list, list.contains("\n10.0:   27   (12.500 %)\n"));
		// Each line reads total, count and share of 216, as in 27 / 216 = 12.500 %, and the total
		// outcome count closes the list.
		assertTrue(list, list.endsWith("18.0:   1   (0.463 %)\n\nTotal number of rolls: 216\n"));
		assertEquals(View.VISIBLE, content.findViewById(R.id.ses_history_plot).getVisibility());

		// The list starts hidden and shows once the distribution header is clicked.
		assertEquals(View.GONE, content.findViewById(R.id.child_scroll).getVisibility());
		content.findViewById(R.id.distr_list).performClick();
		assertEquals(View.VISIBLE, content.findViewById(R.id.child_scroll).getVisibility());

		((EditText) content.findViewById(R.id.target_roll_value)).setText("10");
		Spinner spinner = (Spinner) content.findViewById(R.id.chance_spinner);
		// For 10, choices 0, 1 and 2 give 135/216 = 62.5 %, 27/216 = 12.5 % and 108/216 = 50.0 %.
		String[] expected = {"62.5 %", "12.5 %", "50.0 %"};
		for (int choice = 0; choice < 3; choice++) {
			spinner.setSelection(choice);
			content.findViewById(R.id.chance_button).performClick();
			assertEquals(spinner.getSelectedItem() + " 10", expected[choice], text(content, R.id.chance_for_result));
		}
		((EditText) content.findViewById(R.id.target_roll_value)).setText("3");
		content.findViewById(R.id.chance_button).performClick();
		// The spinner still holds choice 2, so the result for 3 is 1/216, shown to two decimals as
		// 0.46 %.
		assertEquals("0.46 %", text(content, R.id.chance_for_result));
	}

	@Test
	public void unreadableRollShowsErrorAndOpensNoDialog() {
		DiceActivity activity = DiceScreen.start();
		type(activity, "2d");
		press(activity, "Stats");
		// The error shows in the row's total, and no AlertDialog is ever created.
		assertEquals("Error", DiceScreen.total(activity, 0).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
