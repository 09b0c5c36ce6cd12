/*
 * Runs another target of the same BatchRun by name, so one target can invoke another; the run and
 * the target name are fixed at construction.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.saf.plugins.batchplugin.BatchRun;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchCallTask extends BatchTask
{
    private final String targetName;
    private final BatchRun batchRun;

    private static final Logger LOG = LoggerFactory.getLogger(BatchCallTask.class);

    public BatchCallTask(BatchRun batchRun, String targetName)
    {
        this.batchRun = batchRun;
        this.targetName = targetName;
    }

    @Override
    public void run()
    {
        LOG.info("BatchCallTask started.");
        batchRun.runTarget(targetName);
    }
}
