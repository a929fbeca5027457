/*
 * Routes work either to a lazily built background pool or to the main thread's message queue,
 * through a Handler bound to the main Looper.
 */
package com.obvivan.framework.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 这是一个公共工具类，用于提供线程管理方面的一些工具方法
 * */
public class ThreadUtil {
	
	static ThreadPoolProxy mNormalPool;
	/**
	 * Bound to the main Looper when the class loads, so posting works from any thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	// 提交任务到子线程, 进行执行
	public static void execute(Runnable task) {
		getNormalPool().execute(task);
	}
	
	//提交任务到主线程，进行执行。
	public static void executeOnMain(Runnable task) {
		handler.post(task);
	}
	
	//提交任务到主线程，在一定时间后进行执行
	public static void executeOnMainAtTime(Runnable task, int time) {
		// time is in milliseconds, counted from the moment of posting.
		handler.postDelayed(task,time);
	}

	// 获取子线程池对象
	public static ThreadPoolProxy getNormalPool() {
		// Takes the class lock only while the pool is still null, so the pool is created once, on
		// first use.
		if (mNormalPool == null) {
			// 加锁解决单例双重检查问题
			synchronized (ThreadUtil.class) {
				if (mNormalPool == null) {
					mNormalPool = new ThreadPoolProxy(5, 100, 3000L);
				}
			}
		}
		return mNormalPool;
	}
}
