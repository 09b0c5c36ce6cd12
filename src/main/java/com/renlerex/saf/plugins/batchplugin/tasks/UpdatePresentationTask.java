/*
 * Refreshes every presentation attached to the current model by passing each one to
 * PresentationUtils.updatePresentation with both flags true. A missing model or a missing
 * presentations container only logs at info level and returns, so no exception reaches the batch.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.PresentationsModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* 
 * Updates all presentations of the current model.
 */
public class UpdatePresentationTask extends BatchTask {
    // Logger
    private static final Logger LOG = LoggerFactory.getLogger(UpdatePresentationTask.class);
    
    
    public UpdatePresentationTask() {
    }
    
    @Override
    public void run() {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        if (model == null) {
            LOG.info("No model loaded");
            return;
        }
        
        PresentationsModel presentations = model.find(PresentationsModel.class);
        
        if (presentations != null) {
            Presentation[] list = presentations.getPresentations();
            // An empty array only logs; the loop below then runs zero times, so no separate return
            // is needed.
            if (list.length == 0) {
                LOG.info("No presentations");
            }
            
            for (Presentation p : list) {
                PresentationUtils.updatePresentation(p, true, true);
            }
            
        } else {
            LOG.info("No presentations");
        }
    }
}
