package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.saf.core.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Close Renlerex Model Checker after previous tasks has finished and saved all needed results.
 *
 */
public class ExitTask extends BatchTask
{
    private static final Logger LOG = LoggerFactory.getLogger(ExitTask.class);

    public ExitTask()
    {
    }


    //--------------------------------------------------------------------------
    // Override BatchTask interface
    //--------------------------------------------------------------------------

    @Override
    public void run()
    {
        LOG.info("Autorun exiting.");
        // The application exits here, so earlier tasks in the batch must already have saved their
        // results.
        Application.getApplication().exit(true);
    }
}
