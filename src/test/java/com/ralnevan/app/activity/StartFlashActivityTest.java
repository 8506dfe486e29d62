/*
 * Walks the app's start as a user would. On a first run it goes from the splash through the guide
 * to MainActivity, and on a later run the splash goes straight to MainActivity. Each next screen
 * is built from the Intent the previous activity started, which nextStarted waits for. show prints
 * the visible texts and renders the decor view into a PNG, and the class's native graphics mode
 * makes that drawing produce real pixels.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: StartFlashActivity under Robolectric against stubs/server, walked as a user would.
 * Each screen's texts are printed and a PNG of it is written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFlashActivityTest {

	@BeforeClass
	public static void server() {
		// Runs once for the class, so the qjapp properties point at the server before any activity
		// reads them.
		TestServer.start();
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheHomeTabWithTheServersNews() throws Exception {
		Activity splash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		show(splash, "1-splash");
		Intent next = nextStarted(splash);
		// Nothing in first_pref is written in this test, so the splash treats this as a first run
		// and starts the guide.
		assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(GuideViewActivity.class, next).setup().get();
		show(guide, "2-guide");
		guide.findViewById(R.id.guide_enter_btn).performClick();
		next = nextStarted(guide);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The home tab's texts come from the server's news, so the wait polls the whole decor view
		// until that title is among them.
		assertTrue(TestServer.waitUntil(() -> texts(main.getWindow().getDecorView()).contains("康源按摩椅体验日活动")));
		show(main, "3-main-home");
	}

	@Test
	public void laterRunGoesStraightToTheMainScreen() throws Exception {
		// isFirstIn set to false marks an earlier run; commit writes it at once, so the splash
		// built next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Activity.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity splash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	/** Waits for the splash's timer (it runs on its own thread after 3 s) or a click to start the next screen. */
	private static Intent nextStarted(Activity activity) {
		// Peeking does not consume the Intent, so it can be polled; getNextStartedActivity then
		// takes it off the queue.
		assertTrue(TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE is skipped with all its children; empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Prints what the screen shows and writes it as target/screens/NAME.png. */
	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + texts(root));
		// createBitmap throws for a zero width or height, so the activity must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The directory is relative to the working directory; the result of mkdirs is not checked.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
