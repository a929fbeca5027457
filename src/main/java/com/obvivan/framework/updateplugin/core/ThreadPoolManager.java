/*
 * Process-wide holder of two executors: execute and cancel use a shared pool, and addQueue uses a
 * single-thread executor, created on first use, that runs its tasks one at a time in submission
 * order.
 */
package com.obvivan.framework.updateplugin.core;

import com.obvivan.framework.util.GfLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private ExecutorService mQueueExecutor;

    private ThreadPoolExecutor mExecutor;

    private ThreadPoolManager() {

        try {
            // 15 core threads on an unbounded LinkedBlockingQueue: once all 15 are busy, new tasks
            // wait in the queue, and the pool grows past its core size only when the queue refuses
            // a task, which an unbounded queue does not.
            mExecutor = new ThreadPoolExecutor(15, 25, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.AbortPolicy());
        } catch (Exception e) {
            // With no pool, execute falls back to one new thread per task.
            mExecutor = null;
        }
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开启线程
     *
     * @param runnable 子线程
     */
    public void execute(Runnable runnable) {

        // Submission errors are swallowed, so the caller gets no sign that a task did not start.
        try {
            if (mExecutor != null) {
                mExecutor.execute(runnable);
            } else {
                new Thread(runnable).start();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * 添加任务至任务队列
     *
     * @param runnable 需要执行的子线程
     */
    public void addQueue(Runnable runnable) {

        ExecutorService executor = getExecutorService();
        if(executor != null){
            executor.execute(runnable);
        }
    }

    /**
     * 移除线程
     *
     * @param runnable 子线程
     */
    public void cancel(Runnable runnable) {

        try {
            if (mExecutor != null) {
                // Removes the task only if it is the same Runnable instance and still waiting in
                // the pool's queue; a started task keeps running, and addQueue tasks are not
                // touched.
                mExecutor.getQueue().remove(runnable);
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /* ------------------------------------------------- private -----------------------------------------*/

    /**
     * 创建单线程任务队列，只创建一次。
     */
    private synchronized ExecutorService getExecutorService() {
        // Synchronized so only one queue executor is made; if creation fails the field stays null,
        // addQueue drops that task, and the next call tries again.
        if (mQueueExecutor == null) {
            try {
                mQueueExecutor = Executors.newFixedThreadPool(1);
            }catch (Exception e){
                GfLogUtil.e("create thread service error:"+e.getMessage());
            }
        }
        return mQueueExecutor;
    }
}
