/*
 * Checks that splitDate reads the milliseconds inside "/Date(ms)/" and formats them as
 * year-month-day.
 */
package com.ralnevan.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateToolsTest {

	@Test
	public void splitDateFormatsTheMillisecondsOfTheServerDate() {
		// 2017-07-14 12:00 UTC: the same day from UTC-11 to UTC+11
		assertEquals("2017-07-14", DateTools.splitDate("/Date(1500033600000)/"));
	}
}
