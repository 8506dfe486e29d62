/*
 * Exercises DbHelper through a Robolectric application context: strings, Question objects and
 * appended arrays are written and read back, keys are searched by prefix and deleted, and the
 * store is reopened after its handle is closed or after its file was unreadable. setUp clears the
 * static instance by reflection before each test, so every test gets its own helper from
 * getInstance. Tests share only the file on disk within one test.
 */
package com.ralnevan.app.db;

import android.app.Application;
import android.content.Context;

import com.ralnevan.app.beans.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DbHelper over the SnappyDB stand-in, as the app's callers use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {
	private Context context;
	private DbHelper db;

	@Before
	public void setUp() {
		// The singleton outlives a test; each test starts from its own context.
		instanceReset();
		context = RuntimeEnvironment.getApplication();
		db = DbHelper.getInstance(context);
	}

	/**
	 * Builds a Question with content and the answer flag set, so a read-back can check both fields
	 * survive.
	 */
	private static Question question(String text) {
		Question q = new Question();
		q.setQcontent(text);
		q.setQuestionAnswer(true);
		return q;
	}

	@Test
	public void stringSerializableAndObjectAreReadBack() {
		db.put("name", "权健");
		db.put("one", question("q1"));
		// The two addQuestion calls append in call order: getList below returns two entries with
		// "b" second.
		Question.addQuestion(context, question("a"));
		Question.addQuestion(context, question("b"));

		assertEquals("权健", db.get("name"));
		Question one = db.get("one", Question.class);
		assertEquals("q1", one.getQcontent());
		assertTrue(one.isQuestionAnswer());
		List<Question> list = Question.getList(context);
		assertEquals(2, list.size());
		assertEquals("b", list.get(1).getQcontent());
	}

	@Test
	public void valuesStayAfterTheHandleIsClosed() {
		db.put("kept", "v");
		// put closes the handle after writing, so each call opens and closes the store on its own.
		assertFalse(db.getSnappydb().isOpen());
		// A new handle, as a later process start gets, reads the same file.
		instanceReset();
		assertEquals("v", DbHelper.getInstance(context).get("kept"));
	}

	@Test
	public void findKeysByPrefixInKeyOrder() {
		db.put("search:b", "b");
		db.put("other:a", "x");
		db.put("search:a", "a");
		db.put("search:c", "c");
		// Only keys with the prefix come back, sorted: inserted as b, a, c they return a, b, c,
		// and "other:a" is left out.
		assertArrayEquals(new String[]{"search:a", "search:b", "search:c"}, db.findKeys("search:"));
	}

	@Test
	public void delRemovesTheKey() {
		db.put("gone", "v");
		db.del("gone");
		assertFalse(db.exists("gone"));
		// After del both exists and get report the key as absent; get answers null rather than
		// throwing.
		assertNull(db.get("gone"));
	}

	@Test
	public void addOneByKeyAppends() {
		db.addOneByKey("list", question("first"));
		db.addOneByKey("list", question("second"));
		// addOneByKey keeps an array under one key; two calls give two elements in insertion
		// order.
		Question[] all = db.getObjectArray("list", Question.class);
		assertEquals(2, all.length);
		assertEquals("first", all[0].getQcontent());
		assertEquals("second", all[1].getQcontent());
	}

	@Test
	public void aFailedOpenLeavesTheDatabaseUsable() throws Exception {
		db.put("kept", "v");
		// The store is one file named snappydb under the files directory, overwritten in place
		// below.
		File file = new File(context.getFilesDir(), "snappydb");
		byte[] good = Files.readAllBytes(file.toPath());
		// a file cut short: it cannot be opened
		Files.write(file.toPath(), new byte[] {0, 0, 0, 1});
		// With only four bytes the open fails and get answers null instead of throwing.
		assertNull(db.get("kept"));
		Files.write(file.toPath(), good);
		String[] got = new String[1];
		// The read runs on another thread joined for at most five seconds, so a helper left stuck
		// by the failed open ends the test with null instead of hanging it; the daemon flag keeps
		// such a thread from holding the JVM.
		Thread later = new Thread(() -> got[0] = db.get("kept"));
		later.setDaemon(true);
		later.start();
		later.join(5000);
		assertEquals("v", got[0]);
	}

	/**
	 * Clears the private static dbHelper field so the next getInstance builds a new helper; a
	 * missing field becomes an AssertionError that fails the test.
	 */
	private void instanceReset() {
		try {
			Field instance = DbHelper.class.getDeclaredField("dbHelper");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
