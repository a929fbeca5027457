/*
 * Runs tasks on a ThreadPoolExecutor with an unbounded queue: once corePoolSize threads are busy,
 * further tasks wait in the queue, so the pool does not grow toward maximumPoolSize.
 */
package com.obvivan.framework.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {
	private final ThreadPoolExecutor mExecutor;

	public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTimeMs) {
		mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTimeMs,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
