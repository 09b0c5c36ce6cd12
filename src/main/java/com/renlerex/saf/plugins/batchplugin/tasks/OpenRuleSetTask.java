/*
 * Opens a ruleset resource in the checking plugin, but only when the resource exists and at least
 * one product model is open; otherwise it logs an error and does nothing. Before the open call,
 * the thread's context class loader is set to the application's loader.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.resource.Resource;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a ruleset file against currently open model.
 *
 */
public class OpenRuleSetTask extends BatchTask
{
    private final Resource resource;

    private static final Logger LOG = LoggerFactory.getLogger(OpenRuleSetTask.class);

    public OpenRuleSetTask(Resource r)
    {
        resource = r;
    }

    @Override
    public void run()
    {
        if (!resource.exists())
        {
            LOG.error("Ruleset can not be opened. Resource " + resource + " does not exist.");
            return;
        }

        Thread.currentThread().setContextClassLoader(Application.getClassLoader());
        ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
        // A ruleset needs an open model to run against; with none, the resource is never opened.
        if (plugin.getModels().size() == 0)
        {
            LOG.error("Ruleset can not be opened. No model open.");
        }
        else
        {
            LOG.info("Opening ruleset: " + resource);
            CheckingPlugin.getInstance().getOpenAction().openModel(resource, true);
        }
    }
}
