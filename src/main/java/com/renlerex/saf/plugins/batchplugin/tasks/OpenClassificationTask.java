/*
 * Opens one classification resource in the classification plugin, but only when the resource
 * exists and at least one product model is open. run delegates to openClassification, which checks
 * the resource, sets the context class loader, checks for open models and passes the resource with
 * the application frame. Each failure is logged as an error, with no exception.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.resource.Resource;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a classification file.
 *
 */
public class OpenClassificationTask extends BatchTask
{
    private final Resource resource;
    private static final Logger LOG = LoggerFactory.getLogger(OpenClassificationTask.class);

    public OpenClassificationTask(Resource r)
    {
        resource = r;
    }


    //--------------------------------------------------------------------------
    // Override BatchTask interface
    //--------------------------------------------------------------------------

    @Override
    public void run()
    {
        openClassification(resource);
    }

    /**
     * Built from the resource's string form with no separator, for example "openClassification"
     * followed directly by it.
     */
    public String getName()
    {
        return "openClassification" + resource;
    }


    //--------------------------------------------------------------------------
    // Protected helpers
    //--------------------------------------------------------------------------

    protected void openClassification(Resource r)
    {
        if (!r.exists())
        {
            LOG.error("Resource " + r.getName() + " not found!");
            return;
        }
        Thread.currentThread().setContextClassLoader(Application.getClassLoader());
        ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
        // A classification needs an open model; with none, the task stops after logging.
        if (plugin.getModels().size() == 0)
        {
            LOG.error("Classification " + r.getName() + " can not be opened. No model open.");
            return;
        }

        // The plugin takes a list, so the single resource is wrapped in a one-element list.
        ArrayList<Resource> resources = new ArrayList<Resource>();
        resources.add(r);
        ClassificationPlugin classificationPlugin = ClassificationPlugin.getInstance();
        classificationPlugin.openClassifications(Application.getApplication().getFrame(),
                resources);
        LOG.info("Classification opened: " + r.getName());
    }
}
