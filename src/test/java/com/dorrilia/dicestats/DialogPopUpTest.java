/*
 * Drives two options-menu dialogs under Robolectric. The settings dialog stores a minimum roll in
 * the "Min Dice" preferences, and the test checks its effect on the Stats dialog. The licences
 * dialog shows an asset file in a WebView. Each dialog is opened by a menu click and read back as
 * the latest AlertDialog. After OK, the main looper must be idled before any effect is checked.
 */
package com.dorrilia.dicestats;

import static com.dorrilia.dicestats.DiceScreen.stats;
import static com.dorrilia.dicestats.DiceScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class DialogPopUpTest {

	/**
	 * Returns whichever AlertDialog opened last, so call it straight after the click that shows
	 * the wanted dialog.
	 */
	private static AlertDialog open(DiceActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main thread, so preferences and views are
		// settled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void minimumRollIsSavedOnOkAndPoolsLowerTotals() throws InterruptedException {
		DiceActivity activity = DiceScreen.start();
		SharedPreferences prefs = activity.getSharedPreferences("Min Dice", Context.MODE_PRIVATE);

		AlertDialog dialog = open(activity, R.id.action_settings);
		CheckBox box = (CheckBox) dialog.findViewById(R.id.usemindice);
		EditText minimum = (EditText) dialog.findViewById(R.id.mindice);
		// With no saved preferences, the minimum starts switched on at 0.
		assertTrue(box.isChecked());
		assertEquals("0", minimum.getText().toString());
		// An emptied field is saved as 0 and written back into the field as "0".
		minimum.setText("");
		ok(dialog);
		assertEquals(0, prefs.getInt("MinDice", -1));
		assertEquals("0", minimum.getText().toString());

		dialog = open(activity, R.id.action_settings);
		((EditText) dialog.findViewById(R.id.mindice)).setText("2");
		ok(dialog);
		assertEquals(2, prefs.getInt("MinDice", -1));
		assertTrue(prefs.getBoolean("UseMinDice", false));

		View content = stats(activity, "1d6");
		// With minimum 2, a d6's 1 is pooled into 2: (2 × 2 + 3 + 4 + 5 + 6) / 6 = 3.67, and 2.0
		// counts twice.
		assertEquals("Roll: 1d6\nAverage result: 3.67\n(Minimum roll result set to: 2.0)", text(content, R.id.text));
		assertTrue(text(content, R.id.TV_distribution_list).startsWith("2.0:   2   (33.333 %)\n3.0:   1   (16.667 %)\n"));
		// Closes the stats dialog before the settings dialog opens again.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		dialog = open(activity, R.id.action_settings);
		assertEquals("2", ((EditText) dialog.findViewById(R.id.mindice)).getText().toString());
		// The box starts checked, so this click clears it and switches the minimum off.
		dialog.findViewById(R.id.usemindice).performClick();
		ok(dialog);
		assertFalse(prefs.getBoolean("UseMinDice", true));

		// Clears the 1d6 typed earlier, so the next stats call types into an empty roll instead of
		// extending it.
		DiceScreen.press(activity, "C");
		content = stats(activity, "1d6");
		assertEquals("Roll: 1d6\nAverage result: 3.50\n(No minimum roll set.)", text(content, R.id.text));
		assertTrue(text(content, R.id.TV_distribution_list).startsWith("1.0:   1   (16.667 %)\n2.0:   1   (16.667 %)\n"));
	}

	@Test
	public void licencesShowTheApacheNoticeWithLineBreaks() throws Exception {
		DiceActivity activity = DiceScreen.start();
		WebView licence = (WebView) open(activity, R.id.action_licences).findViewById(R.id.webview_licence);

		StringBuilder expected = new StringBuilder();
		try (BufferedReader notice = new BufferedReader(new InputStreamReader(activity.getAssets().open("apache.txt")))) {
			// Each notice line is expected with a <BR/> after it, because the WebView gets HTML,
			// where plain line breaks would not show.
			for (String line; (line = notice.readLine()) != null; ) expected.append(line).append("<BR/>");
		}
		assertTrue(expected.toString().contains("Apache License, Version 2.0:<BR/>"));
		assertEquals(expected.toString(), shadowOf(licence).getLastLoadData().data);
		assertEquals("text/html", shadowOf(licence).getLastLoadData().mimeType);
	}
}
