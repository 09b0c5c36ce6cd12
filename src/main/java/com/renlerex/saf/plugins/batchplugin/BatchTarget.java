/*
 * Keeps an ordered list of BatchTasks and runs them one after another on the calling thread when
 * run() is called. Null tasks are dropped on add, so creators that return null leave no gap. Tasks
 * run in insertion order, and an exception from one task stops the rest.
 */
package com.renlerex.saf.plugins.batchplugin;

import com.renlerex.saf.plugins.batchplugin.tasks.BatchTask;

import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Target contains a list of tasks to be executed.
 */
public class BatchTarget implements Runnable
{
    private final String name;
    private final Vector tasks;

    private static final Logger LOG = LoggerFactory.getLogger(BatchTarget.class);

    public BatchTarget(String name)
    {
        this.name = name;
        this.tasks = new Vector();
    }

    public String getName()
    {
        return this.name;
    }

    public void addTask(BatchTask task)
    {
        if (task != null)
            this.tasks.add(task);
    }

    @Override
    public void run()
    {
        LOG.info("Running Autorun with " + this.tasks.size() + " tasks.");

        Iterator iter = this.tasks.iterator();

        while (iter.hasNext()) {
            BatchTask task = (BatchTask)iter.next();
            task.run();
        }
    }
}
