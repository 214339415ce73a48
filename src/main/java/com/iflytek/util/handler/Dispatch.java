/*
 * A lazily built process-wide singleton with three places to run work: a main-looper handler, one
 * daemon scheduler thread, and a cached thread pool. Delayed UI posts and listener messages share
 * that main-thread handler, so they run on the main thread in the order their delays expire. Tasks
 * given to postDelayed run one at a time on the single scheduler thread.
 */
package com.iflytek.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Posts work to the main thread, to a worker thread, or to a thread pool.
 */
public final class Dispatch {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads only a fully built
     * instance.
     */
    private static volatile Dispatch instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "Dispatch_Thread");
                // As a daemon, this thread does not keep the JVM alive while it waits for
                // scheduled tasks.
                thread.setDaemon(true);
                return thread;
            });
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Dispatch() {
    }

    public static Dispatch getInstance() {
        if (instance == null) {
            synchronized (Dispatch.class) {
                if (instance == null) {
                    instance = new Dispatch();
                }
            }
        }
        return instance;
    }

    public void postDelayedByUIThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        worker.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void postRunnableByExecutors(final Runnable runnable, final long delayMillis) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pool thread sleeps out the delay itself, so each pending task holds a
                    // thread until it runs; an interrupt during the sleep drops the task unrun.
                    TimeUnit.MILLISECONDS.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                runnable.run();
            }
        });
    }

    public void sendMessage(Message msg, String tag, HandleListener listener) {
        sendMessageDelayedUiThread(msg, 0L, tag, listener);
    }

    public void sendMessageDelayedUiThread(final Message msg, long delayMillis, String tag,
            final HandleListener listener) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a null listener the post still waits out its delay and then does nothing.
                if (listener != null) {
                    listener.handleMessage(msg);
                }
            }
        }, delayMillis);
    }
}
