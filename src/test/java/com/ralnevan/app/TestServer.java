/*
 * Holds the stub server for one Robolectric sandbox and the helpers for waiting on work the app
 * hands to the main looper. start() reuses the static server once it has been created, and it
 * rewrites the three qjapp properties on every call. waitUntil alternates running the looper with
 * short sleeps until a condition holds or the time runs out. Got records what callbacks receive
 * and hands it out in order through next(), which waits with waitUntil. offline sends every
 * request to a proxy nothing answers on for the length of a block.
 */
package com.ralnevan.app;

import android.os.Looper;

import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.net.ApiHelp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: stubs/server started once per Robolectric sandbox (each loads its own copy of the app and
 * of this class), with Constanse pointed at it (qjapp.url, qjapp.api, qjapp.shop are set to this
 * sandbox's server at each start, before its app classes read Constanse), and waiting for what Volley
 * delivers on the main looper.
 */
public final class TestServer {
	/** This sandbox's server. */
	public static StubServer server;

	private TestServer() {
	}

	/**
	 * Synchronized so that concurrent starts create only one server; the properties are set even
	 * when the server already exists, because system properties are shared by the whole JVM and
	 * another sandbox may have pointed them at its own server.
	 */
	public static synchronized void start() {
		if (server == null) {
			server = StubServer.start();
		}
		System.setProperty("qjapp.url", server.asmxBase());
		System.setProperty("qjapp.api", server.apiBase());
		System.setProperty("qjapp.shop", server.shopPicBase());
	}

	/** Runs the main looper until done holds or about 10 s passed; gives done's last answer. */
	public static boolean waitUntil(BooleanSupplier done) {
		// The condition is checked before each looper run, so one that already holds returns at
		// once without running anything.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives network and worker threads real time to post their results
				// between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Evaluated once more after the loop, so the caller gets false when the time ran out
		// before the condition held.
		return done.getAsBoolean();
	}

	/** Runs steps with every HTTP request failing, as when the server is out of reach. */
	public static void offline(Runnable steps) {
		ProxySelector old = ProxySelector.getDefault();
		// Every URI is routed to an HTTP proxy at loopback port 1, so a request through the
		// default selector cannot reach the stub server; failed connects are ignored.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			steps.run();
		} finally {
			// Restored in finally even when the steps throw, since the default ProxySelector is
			// JVM-wide and later tests rely on it.
			ProxySelector.setDefault(old);
		}
	}

	/** Collects what an ApiHelp callback or a core's IAsyncExcuter is handed. */
	public static final class Got implements ApiHelp.IApiCallBack, IAsyncExcuter {
		/**
		 * Values appear in arrival order; onApiCallBack drops its code, and excuteFinish stores
		 * its whole varargs array as one Object[] entry.
		 */
		public final List<Object> all = new ArrayList<Object>();
		/**
		 * The index of the next entry next() hands out; only next() moves it forward.
		 */
		private int read;

		@Override
		public void onApiCallBack(Object object, int code) {
			all.add(object);
		}

		@Override
		public void excuteFinish(Object... data) {
			all.add(data);
		}

		/** Waits for the next thing handed over and gives it (it fails after ~10 s). */
		@SuppressWarnings("unchecked")
		public <T> T next() {
			if (!waitUntil(() -> all.size() > read)) {
				throw new AssertionError("nothing was handed over");
			}
			// An unchecked cast: a wrong T fails with ClassCastException where the caller uses the
			// value, not here.
			return (T) all.get(read++);
		}
	}
}
