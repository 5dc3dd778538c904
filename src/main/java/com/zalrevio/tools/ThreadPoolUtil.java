/*
 * Every task handed to execute runs on one cached pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.zalrevio.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for short background jobs.
 */
public class ThreadPoolUtil {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
