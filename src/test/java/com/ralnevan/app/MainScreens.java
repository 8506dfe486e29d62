/*
 * Base class for the main-section tests: it starts the shared TestServer once per class, clears
 * the DbHelper singleton before each test and launches MainActivity through Robolectric. Every tap
 * helper idles the main looper afterwards, so posted work runs before the assertions that follow,
 * while waitFor keeps advancing the looper and sleeping until answers from other threads land.
 * View lookups go through the top DFragment of the activity's manager, so they only see the page
 * currently on top; homeGrid is the exception and reaches the main fragment underneath.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.db.DbHelper;
import com.vellalor.fragment.DFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support for the main section's tests: MainActivity as the user reaches it, taps on its real
 * views, and waiting for stubs/server's answers on the main looper.
 */
public abstract class MainScreens {

	protected MainActivity activity;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** DbHelper keeps the first context it is given: each test starts on its own files. */
	@Before
	public void freshDb() throws Exception {
		// The static dbHelper field is set to null through reflection, so the next getInstance
		// builds a new helper on this test's activity.
		Field field = DbHelper.class.getDeclaredField("dbHelper");
		field.setAccessible(true);
		field.set(null, null);
	}

	protected MainActivity launch() {
		// setup takes the activity through create, start, resume and visible, and the idle runs
		// whatever those steps posted.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds (Volley answers and worker threads post there). */
	protected static void waitFor(BooleanSupplier cond) {
		// Each round advances the looper's clock by 20 ms and also sleeps 20 ms of real time, and
		// the loop fails with "timed out" after 20 seconds. A condition that already holds returns
		// at once, without any idling.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles for a while to let answers that should change nothing arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		// waitFor is used here as a 1.5 s timer: the condition turns true only after that time has
		// passed, and the looper keeps being idled until then.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected DFragment top() {
		return activity.getManager().getCurrentFragment();
	}

	protected <T extends DFragment> T waitTop(Class<T> type) {
		waitFor(() -> type.isInstance(top()));
		return type.cast(top());
	}

	protected void back() {
		activity.getManager().back();
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		// The unchecked cast lets the caller's declared type decide, so a wrong type fails at the
		// caller's assignment.
		return (T) top().getContentView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		((View) view(id)).performClick();
		idle();
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** A tab or a title image of MainActivity. */
	protected void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void item(AdapterView<?> list, int position) {
		// The row view is built through the adapter rather than taken from the laid-out children,
		// so rows not on screen can be clicked too; the id comes from the adapter.
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/** An item of the home grid (the main fragment stays under the others). */
	protected void homeGrid(int position) {
		// The grid is looked up in the main fragment rather than through top(), because other
		// fragments may be covering it.
		item((AdapterView<?>) activity.getManager().getMainFragment().getContentView()
				.findViewById(R.id.fragment_home_gridView), position);
	}

	/** Logs in through the login page that is on top. */
	protected void login(String name, String password) {
		type(R.id.login_username, name);
		type(R.id.login_password, password);
		click(R.id.login_btn);
	}
}
