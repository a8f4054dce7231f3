/*
 * Keeps one process-wide thread pool behind a lazily created singleton. getInstance builds the
 * proxy with double-checked locking, and the constructor creates the ThreadPoolExecutor. execute
 * submits tasks to it and builds a new pool with the same settings if the old one was shut down.
 */
package com.talvenix.mss.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPoolProxy {

    /**
     * 线程池中的常驻线程的数量
     */
    private static final int CORE_THREAD_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * 线程池中最大允许线程的数量
     */
    private static final int MAX_THREAD_SIZE = CORE_THREAD_SIZE + 10;
    /**
     * 闲置线程的存活时间
     */
    private static final int KEEP_ALIVE_TIME = 60;
    /**
     * volatile makes the unlocked first check see only a fully built instance.
     */
    private static volatile MyThreadPoolProxy instance;
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * 双重检查锁
     */
    public static MyThreadPoolProxy getInstance() {
        if (instance == null) {
            synchronized (MyThreadPoolProxy.class) {
                if (instance == null) {
                    instance = new MyThreadPoolProxy();
                }
            }
        }
        return instance;
    }

    /**
     * With an unbounded deque, tasks beyond the core threads wait in the queue. ThreadPoolExecutor
     * starts threads past the core size only when the queue refuses a task. Idle core threads are
     * not timed out unless allowCoreThreadTimeOut is set.
     */
    private MyThreadPoolProxy() {
        // 创建线程池
        threadPoolExecutor = new ThreadPoolExecutor(
                CORE_THREAD_SIZE,
                MAX_THREAD_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),
                Executors.defaultThreadFactory()
        );
    }

    //设置将任务加入线程池
    public void execute(Runnable task) {
        // A pool shut down elsewhere is replaced with a fresh one, so execute keeps accepting
        // tasks.
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            threadPoolExecutor = new ThreadPoolExecutor(
                    CORE_THREAD_SIZE,
                    MAX_THREAD_SIZE,
                    KEEP_ALIVE_TIME,
                    TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    Executors.defaultThreadFactory()
            );
        }
        threadPoolExecutor.execute(task);
    }
}
