/*
 * Hands Runnables to one fixed pool of three threads, created with the singleton. At most three
 * tasks run at once, and the rest wait in the pool's queue in submission order.
 */
package com.ralnevan.app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work (database reads and writes) on a small pool of worker threads.
 */
public class ThreadManager {

	private static ThreadManager instance;

	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private ThreadManager() {
	}

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public void excute(Runnable runnable) {
		pool.execute(runnable);
	}
}
