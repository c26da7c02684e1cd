/*
 * A single process-wide registry of repeating worker threads. start spawns a thread that runs a
 * task, sleeps period ms and repeats until interrupted, and records it so that stop can end one
 * thread or destroy can end them all. Every method is synchronized on the one instance, so the
 * list only changes under that lock.
 */
package com.fx678.finace.m121.threads;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价刷新线程的管理：每页一个线程，界面销毁时全部停止
 */
public class UDPThreadManage {
    private static final UDPThreadManage INSTANCE = new UDPThreadManage();
    private final List<Thread> threads = new ArrayList<>();

    public static UDPThreadManage getInstance() {
        return INSTANCE;
    }

    /**
     * 启动一个线程，每隔 period 毫秒执行一次 task，直到被停止
     */
    public synchronized Thread start(final Runnable task, final long period) {
        Thread thread = new Thread("UDPThreadManage") {
            @Override
            public void run() {
                // An interrupt during sleep ends the thread through the catch; an interrupt while
                // the task runs leaves the flag set, so the next sleep throws at once and the
                // thread ends after that task returns.
                while (!isInterrupted()) {
                    // The first run happens immediately; after that, runs are spaced by period ms
                    // plus the task's own run time.
                    task.run();
                    try {
                        sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        threads.add(thread);
        thread.start();
        return thread;
    }

    public synchronized void stop(Thread thread) {
        thread.interrupt();
        threads.remove(thread);
    }

    public synchronized void destroy() {
        for (Thread thread : threads) {
            thread.interrupt();
        }
        // Clearing the list means a later destroy has nothing to interrupt until new threads are
        // started.
        threads.clear();
    }
}
