/*
 * Runs checking tasks one at a time on a single background thread named Checking, at lowered
 * priority. It keeps the futures of submitted tasks so that all unfinished ones can be cancelled
 * together, and each submit or cancel first drops futures that are already done.
 */
package com.renlerex.saf.plugins.checkingplugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-threaded executor for running Callables for the CheckingPlugin.
 */
public class CheckingExecutor
{
    /**
     * Single worker shared by all callers, so tasks run one after another in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final Logger LOG = LoggerFactory.getLogger(CheckingExecutor.class);

    /**
     * Guarded by its own monitor in both submit and cleanup.
     */
    private static final ArrayList<Future<?>> futures = new ArrayList<Future<?>>();

    // Name the worker thread and lower its priority.
    static {
        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                Thread.currentThread().setName("Checking");
                Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 3);
            }
        };
        try {
            // Blocking on get makes class initialization wait until the worker has renamed itself,
            // so the first real task runs with that name and priority.
            executor.submit(r).get();
        }
        catch (InterruptedException e) {
            LOG.error("Error setting thread name", e);
        }
        catch (ExecutionException e) {
            LOG.error("Error setting thread name", e);
        }
    }

    public static <T> Future<T> submit(Callable<T> aTask)
    {
        clearDoneAndCancel(false);
        Future<T> future = executor.submit(aTask);
        synchronized (futures) {
            futures.add(future);
        }
        return future;
    }

    /**
     * Finished futures are removed; cancelled ones count as done from then on and are removed by
     * the next cleanup.
     */
    public static synchronized void cancelAll()
    {
        clearDoneAndCancel(true);
    }

    private static void clearDoneAndCancel(boolean cancel)
    {
        synchronized (futures) {
            Iterator<Future<?>> futureIter = futures.iterator();
            while (futureIter.hasNext()) {
                Future<?> future = futureIter.next();
                if (future.isDone()) {
                    futureIter.remove();
                }
                else if (cancel) {
                    // Passing true interrupts a task that is already running instead of only
                    // preventing queued ones from starting.
                    future.cancel(true);
                }
            }
        }
    }
}
