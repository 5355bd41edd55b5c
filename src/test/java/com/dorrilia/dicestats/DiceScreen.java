package com.dorrilia.dicestats;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Drives DiceActivity as a person would: its keys, its roll rows and the dialogs' background work. */
final class DiceScreen {

	static DiceActivity start() {
		return Robolectric.buildActivity(DiceActivity.class).setup().get();
	}

	/** The keypad key whose label is the given text. */
	static Button key(DiceActivity activity, String label) {
		for (int i = 1; i <= 32; i++) {
			int id = activity.getResources().getIdentifier("button" + i, "id", activity.getPackageName());
			Button key = (Button) activity.findViewById(id);
			if (key.getText().toString().equals(label)) return key;
		}
		throw new IllegalArgumentException("No key for " + label);
	}

	/** Presses the key of each character, d through the dX key. */
	static void type(DiceActivity activity, String roll) {
		for (char c : roll.toCharArray()) key(activity, c == 'd' ? "dX" : String.valueOf(c)).performClick();
	}

	static void press(DiceActivity activity, String label) {
		key(activity, label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static LinearLayout rows(DiceActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.roll_container);
	}

	/** A roll row holds a divider (all but the first), the roll, and the dice and total line. */
	static EditText roll(DiceActivity activity, int row) {
		LinearLayout layout = (LinearLayout) rows(activity).getChildAt(row);
		return (EditText) layout.getChildAt(layout.getChildCount() - 2);
	}

	/** Touches a row's roll, which makes it the one the keys edit. */
	static void select(DiceActivity activity, int row) {
		roll(activity, row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static TextView dice(DiceActivity activity, int row) {
		return result(activity, row, 0);
	}

	static TextView total(DiceActivity activity, int row) {
		return result(activity, row, 2);
	}

	private static TextView result(DiceActivity activity, int row, int index) {
		LinearLayout layout = (LinearLayout) rows(activity).getChildAt(row);
		return (TextView) ((LinearLayout) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(index);
	}

	/** Presses Stats and waits for the background distribution; returns the dialog's content. */
	static View stats(DiceActivity activity, String roll) throws InterruptedException {
		type(activity, roll);
		press(activity, "Stats");
		View content = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.parent_scroll);
		TextView list = (TextView) content.findViewById(R.id.TV_distribution_list);
		waitFor(() -> list.length() > 0);
		return content;
	}

	static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, while a background task works. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DiceScreen() {
	}
}
