/*
 * Walks the XML with a pull parser and keeps only the text that sits directly inside the root
 * element. The pieces are joined in order and returned as the ResponseData string.
 */
package com.ralnevan.app.util;

import android.util.Xml;

import com.ralnevan.app.beans.ResponseData;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the web service's XML answer, e.g.
 * {@code <string xmlns="http://tempuri.org/">[{"Nid":1}]</string>}: the text of the root
 * element is the JSON that the cores parse.
 */
public class PullParser {

	public static ResponseData readXML(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		StringBuilder text = new StringBuilder();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Depth 1 means directly inside the root element, so text in nested elements or
			// outside the root is skipped. Malformed input makes the parser throw out of readXML.
			if (eventType == XmlPullParser.TEXT && parser.getDepth() == 1) {
				text.append(parser.getText());
			}
			eventType = parser.next();
		}
		ResponseData data = new ResponseData();
		data.setStr(text.toString());
		return data;
	}
}
