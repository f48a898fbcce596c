/*
 * Lazily created singleton that wraps a one-thread scheduled pool whose worker is named
 * ARC_THREAD. run queues a task once or at a fixed rate, and close shuts the pool down. All these
 * methods are synchronized on the instance. After close, available is false and every run returns
 * false until initService builds a new pool. Because there is only one thread, tasks run one at a
 * time in queue order, and a slow task delays the rest.
 */
package com.telrirex.arc.logreport.common;

import com.telrirex.arc.cat.Cat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ArcExecutor {

    private ScheduledExecutorService service;
    private static ArcExecutor executor;

    private ArcExecutor() {
        initService();
    }

    public static ArcExecutor getInstance() {
        if (executor == null) {
            executor = new ArcExecutor();
        }
        return executor;
    }

    /**
     * Negative delays are clamped to 0 and both times are in milliseconds. For example, run(task,
     * -50, 1000) starts at once and repeats every 1000 ms. A late run pushes back the next ones
     * rather than overlapping.
     */
    public final synchronized boolean run(Runnable task, long delay, long period) {
        if (!available()) {
            Cat.debug("[AsyncTaskHandler] Async handler was closed, should not post task.");
            return false;
        }
        if (task == null) {
            Cat.debug("[AsyncTaskHandler] Task input is null.");
            return false;
        }
        if (delay <= 0l) {
            delay = 0l;
        }
        Cat.log("[AsyncTaskHandler] Post a delay(time: %dms) task: %s", delay, task.getClass().getName());
        try {
            // The catch turns a RejectedExecutionException or the IllegalArgumentException thrown
            // for a period of 0 or less into a false return.
            service.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
            return true;
        } catch (Throwable e) {
            if (Cat.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Runs the task once, as soon as the single worker is free, behind anything already queued.
     */
    public final synchronized boolean run(Runnable task) {
        if (!available()) {
            Cat.debug("[AsyncTaskHandler] Async handler was closed, should not post task.");
            return false;
        }
        if (task == null) {
            Cat.debug("[AsyncTaskHandler] Task input is null.");
            return false;
        }
        Cat.log("[AsyncTaskHandler] Post a normal task: %s", task.getClass().getName());
        try {
            service.execute(task);
            return true;
        } catch (Throwable e) {
            if (Cat.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Called by the constructor; calling it again after close installs a fresh pool and makes
     * available true again.
     */
    public final synchronized void initService() {
        this.service = Executors.newScheduledThreadPool(1, new ThreadFactory() {

            @Override
            public final Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("ARC_THREAD");
                return thread;
            }
        });
        if (this.service == null || service.isShutdown()) {
            Cat.debug("[AsyncTaskHandler] ScheduledExecutorService is not available!");
        }
    }

    public final synchronized void close() {
        if (service != null && !service.isShutdown()) {
            Cat.log("[AsyncTaskHandler] Close async handler.");
            // shutdownNow interrupts a running task and drops queued and periodic ones.
            service.shutdownNow();
        }
    }

    public final synchronized boolean available() {
        return service != null && !service.isShutdown();
    }

}
