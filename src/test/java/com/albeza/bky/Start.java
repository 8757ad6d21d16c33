/*
 * Launches the app the way a device would, for a look at its first screen: after starting the stub
 * server, it asks the package manager for the manifest's launch intent and builds that activity.
 * It then draws the window's decor view into a bitmap, saves it as a PNG and prints every
 * non-empty text or hint found by walking the view tree.
 */
package com.albeza.bky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stub server, then the manifest's MAIN/LAUNCHER activity; saves target/start.png and
 * prints the texts on the screen. Run with -Dtest=Start (not a *Test, so the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent names the MAIN/LAUNCHER activity, so this follows the manifest rather
		// than a fixed class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs whatever the activity posted during setup so the screen is complete before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// The decor view is already laid out, so its width and height size the bitmap; native
		// graphics mode makes the drawing real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getName() + ", screen saved to target/start.png; its texts:");
		printTexts(decor);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// A field with no text shows its hint in square brackets; a view with neither yields
			// an empty string and is skipped.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
