package com.ralnevan.app.activity;

import stubserver.StubServer;

/** TEMPORARY until the shared helper lands. */
class ServerRule {
	static StubServer s;

	static void start() {
		if (s == null) {
			s = StubServer.start();
			System.setProperty("qjapp.url", s.asmxBase());
			System.setProperty("qjapp.api", s.apiBase());
		}
	}
}
