/*
 * Closes the currently open model through the model handling plugin's close action, or logs an
 * error when no model is open.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseModelTask extends BatchTask
{
    private static final Logger LOG = LoggerFactory.getLogger(CloseModelTask.class);

    @Override
    public void run()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(null, model, true);
            LOG.info("Model closed.");
        }
        else
        {
            LOG.error("No model to close.");
        }
    }
}
