/*
 * Drives two anonymous SwingWorker subclasses: one records on which thread construct and finished
 * run, the other sleeps in construct until interrupted. Each wait goes through a latch bounded at
 * ten seconds, so a worker that never gets there fails the test instead of hanging it.
 */
package com.renlerex.sae.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The worker runs construct on its own named thread once started, then finished on the event
 * thread with the value construct returned.
 */
public class SwingWorkerTest
{
    @Test
    public void constructRunsOffTheEventThreadBeforeFinishedRunsOnIt() throws Exception
    {
        // Worker and event threads both append while the test thread reads, hence a copy-on-write
        // list.
        final List<String> steps = new CopyOnWriteArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        SwingWorker worker = new SwingWorker("Test worker")
        {
            @Override
            public Object construct()
            {
                // Records the thread name, expected to be the one given to the constructor, and
                // whether this is the event dispatch thread.
                steps.add("construct " + Thread.currentThread().getName() + " "
                    + SwingUtilities.isEventDispatchThread());
                return "result";
            }

            @Override
            public void finished()
            {
                // getValue returns what construct returned, here "result".
                steps.add("finished " + getValue() + " " + SwingUtilities.isEventDispatchThread());
                done.countDown();
            }
        };
        worker.start();
        // finished counts down only after adding its entry, so both entries are present once the
        // latch opens.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("construct Test worker false", "finished result true"), steps);
    }

    @Test
    public void interruptStopsAWaitingConstruct() throws Exception
    {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        SwingWorker worker = new SwingWorker("Waiting worker")
        {
            @Override
            public Object construct()
            {
                started.countDown();
                try
                {
                    // The sleep matches the latch timeout, so only the interrupt can end it in
                    // time.
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    interrupted.countDown();
                }
                return null;
            }
        };
        worker.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // If the interrupt lands between countDown and sleep, the thread's interrupt flag makes
        // sleep throw at once, so the test holds either way.
        worker.interrupt();
        assertTrue(interrupted.await(10, TimeUnit.SECONDS));
        // Expects the worker to have dropped its thread reference after the interrupt.
        assertNull(worker.getWorkerThread());
    }
}
