/*
 * Holds one eagerly created thread pool shared by all callers. It offers a submit operation and a
 * remove-from-queue operation, and both print failures instead of throwing.
 */
package com.obvivan.framework.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 * 
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
	private ThreadPoolExecutor mExecutor;

	/**
	 * 获取实例
	 */
	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	private ThreadPoolManager() {

		// Because the LinkedBlockingQueue is unbounded, tasks queue up once the 15 core threads
		// are busy and no thread beyond 15 is ever started. As a result, the maximum of 25 and the
		// 1 second keep-alive never take effect.
		mExecutor = new ThreadPoolExecutor(
				15, // 核心线程数(最少的线程数)
				25, // 最大线程数
				1, // 保持时间
				TimeUnit.SECONDS, // 时间单位
				new LinkedBlockingQueue<Runnable>(), // 任务队列
				Executors.defaultThreadFactory(), // 创建线程的工厂
				new ThreadPoolExecutor.AbortPolicy()); // 拒绝任务的策略
	}

	/**
	 * 执行任务
	 */
	public void execute(Runnable r) {

		try {
			// With an unbounded queue, AbortPolicy rejects only after the executor is shut down.
			// That exception is printed and the task is dropped.
			mExecutor.execute(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消任务
	 */
	public void cancel(Runnable r) {

		try {
			// Removes only a task still waiting in the queue. A task already running is not
			// interrupted, and remove just returns false.
			mExecutor.getQueue().remove(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
