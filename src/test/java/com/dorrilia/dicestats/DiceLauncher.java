package com.dorrilia.dicestats;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		DiceActivity activity = DiceScreen.start();
		for (String roll : System.getProperty("roll", "2d6+3").split(",")) {
			DiceScreen.type(activity, roll.trim());
			DiceScreen.press(activity, "Roll");
		}
		for (int row = 0; row < DiceScreen.rows(activity).getChildCount(); row++) {
			if (DiceScreen.roll(activity, row).length() > 0) {
				System.out.println(DiceScreen.roll(activity, row).getText() + "   "
						+ DiceScreen.dice(activity, row).getText() + "   " + DiceScreen.total(activity, row).getText());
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
}
