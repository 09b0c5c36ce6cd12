/*
 * Saves the model currently open in the model-handling plugin to the path given at construction,
 * creating parent directories first, and logs an error instead of saving when no model is open.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveModelTask extends BatchTask {
    private final File file;
    
    private static final Logger LOG = LoggerFactory.getLogger(SaveModelTask.class);
    
    public SaveModelTask(String fileName) {
        file = new File(fileName);
    }
    
    @Override
    public void run() {
        
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        if (model != null) {
            // For a bare name such as model.smc the parent is null, so no directories are made and
            // the file is resolved against the working directory.
            File dirs = file.getParentFile();
            if (dirs != null) {
                dirs.mkdirs();
            }
            
            ProductModelHandlingPlugin.getInstance().getSaveAsAction().saveAsModel(model, file, true,
                    Application.getApplication().getFrame());
            
            LOG.info("Model saved to " + file);
        }
        else {
            LOG.error("Could not save model. No model found open.");
        }
    }
}
