/*
 * Checks that readXML parses an XML answer whose root is a string element, as ASMX services send,
 * and that getStr gives that element's text.
 */
package com.ralnevan.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullParserTest {

	@Test
	public void readXmlGivesTheTextOfTheAsmxRootElement() throws Exception {
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<string xmlns=\"http://tempuri.org/\">[{\"Nid\":1}]</string>";
		assertEquals("[{\"Nid\":1}]", PullParser.readXML(answer).getStr());
	}
}
