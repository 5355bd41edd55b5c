package com.dorrilia.dicestats;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs Dice Stats under Robolectric. Types each roll of -Droll (comma separated) on the
 * keypad, presses Roll, prints each roll row and saves a picture of the window to target/dice.png.
 *   mvn -q test -Dtest=DiceLauncher -Droll=2d6+3,4d6H3
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiceLauncher {

	@Test
	public void launch() throws Exception {
		DiceActivity activity = Robolectric.buildActivity(DiceActivity.class).setup().get();
		for (String roll : System.getProperty("roll", "2d6+3").split(",")) {
			for (char c : roll.trim().toCharArray()) {
				key(activity, c == 'd' ? "dX" : String.valueOf(c)).performClick();
			}
			key(activity, "Roll").performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout container = (LinearLayout) activity.findViewById(R.id.roll_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) container.getChildAt(i);
			EditText roll = (EditText) row.getChildAt(row.getChildCount() - 2);
			LinearLayout results = (LinearLayout) row.getChildAt(row.getChildCount() - 1);
			if (roll.getText().length() > 0) {
				System.out.println(roll.getText() + "   " + ((TextView) results.getChildAt(0)).getText()
						+ "   " + ((TextView) results.getChildAt(2)).getText());
			}
		}

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/dice.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/dice.png");
	}

	/** The keypad key whose label is the given text. */
	private static Button key(DiceActivity activity, String label) {
		for (int i = 1; i <= 32; i++) {
			int id = activity.getResources().getIdentifier("button" + i, "id", activity.getPackageName());
			Button key = (Button) activity.findViewById(id);
			if (key.getText().toString().equals(label)) return key;
		}
		throw new IllegalArgumentException("No key for " + label);
	}
}
