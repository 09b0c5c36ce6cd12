/*
 * Starts a check through the checking view, but only when a model and at least one ruleset are
 * open.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckTask extends BatchTask
{
    private static final Logger LOG = LoggerFactory.getLogger(CheckTask.class);

    @Override
    public void run()
    {
        if (ProductModelHandlingPlugin.getInstance().isModel()
                && CheckingPlugin.getInstance().getModels().size() > 0)
        {
            LOG.info("Checking model.");
            CheckingPlugin.getInstance().getCheckingView().check();
        }
        else
        {
            // When the check cannot run, each missing prerequisite is logged on its own, so both
            // errors appear if neither a model nor a ruleset is open.
            if (!ProductModelHandlingPlugin.getInstance().isModel())
            {
                LOG.error("CheckTask failed. No model open.");
            }
            if (CheckingPlugin.getInstance().getModels().size() == 0)
            {
                LOG.error("CheckTask failed. No ruleset open.");
            }
        }
    }
}
