package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Update a loaded model with another file. Example: original was c:\eq\tct.ifc, update with
 * c:\eq\tct_fixed.ifczip
 * 
 */
public class UpdateModelTask extends BatchTask {
    private final String fileName;
    private final String with;
    
    private static final Logger LOG = LoggerFactory.getLogger(UpdateModelTask.class);
    
    /**
     * Constructor
     * 
     * @param name
     *            name of existed loaded model to update.
     * @param with
     *            name of .ifc or .ifczip file to update with
     */
    public UpdateModelTask(String name, String with) {
        fileName = name;
        this.with = with;
    }
    
    @Override
    public void run() {
        updateModel(fileName, with);
    }
    
    /**
     * For example "updateModelc:\eq\tct.ifc with c:\eq\tct_fixed.ifczip"; no space follows
     * "updateModel".
     */
    public String getName() {
        return "updateModel" + fileName + " with " + with;
    }
    
    /**
     * Update a loaded model with another file. Example: original was c:\eq\tct.ifc, update with
     * c:\eq\tct_fixed.ifczip.
     * 
     * @param fileName
     *            name of existed loaded model to update.
     * @param with
     *            name of .ifc or .ifczip file to update with
     */
    protected void updateModel(String fileName, String with) {
        // Extension checks ignore case, so .IFC or .IfcZip are accepted too. A null fileName or
        // with throws here.
        String fileNameLowerCase = fileName.toLowerCase();
        String withLowerCase = with.toLowerCase();
        
        // On both sides only .ifc, .zip and .ifczip are accepted; .smc gets its own message,
        // anything else a generic one.
        if (fileNameLowerCase.endsWith(".ifc") || fileNameLowerCase.endsWith(".zip")
                || fileNameLowerCase.endsWith(".ifczip")) {
            if (withLowerCase.endsWith(".ifc") || withLowerCase.endsWith(".zip")
                    || withLowerCase.endsWith(".ifczip")) {
                File updateWithFile = new File(with);
                // The model is found by the path it was loaded from, so fileName must be given as
                // that path.
                SModel model = BatchPlugin.findModelLoadedFrom(fileName);
                if (model != null) {
                    boolean fileExists = new File(with).exists();
                    
                    //If the file doesn't exist, it might be a URL so let's check if it is indeed
                    //a URL
                    if (!fileExists) {
                        try {
                            // An IOException while probing is treated like a missing URL: the
                            // update is skipped.
                            boolean urlExists = BatchPlugin.urlFound(with);
                            if (!urlExists) {
                                LOG.error("Could not update model " + fileName + 
                                        ". No model found to update with (" + with + ").");
                                return;
                            }
                        } catch (IOException ex) {
                            LOG.error("Could not update model " + fileName + 
                                    ". No model found to update with (" + with + ").");
                            return;
                        }
                        
                    }
                    
                    // Reached when with is an existing local file or a URL that was found; in the
                    // URL case updateWithFile is still a File built from that string.
                    IfcPlugin.getInstance().getImportIFCAction().updateIfcModels(new SModel[] { model },
                            new File[] { updateWithFile });
                    
                    LOG.info("Updated model: " + fileName + " with " + with);
                } else {
                    LOG.error("Could not update model " + fileName + ". Model not found.");
                }
            } else if (withLowerCase.endsWith(".smc")) {
                LOG.error("Could not update model " + fileName + " with file " + with + 
                        ". Updatemodel not possible with files of type .smc");
            } else {
                LOG.error("Could not update model " + fileName + " with file " + with + 
                        ". Unrecognized type for file to update with.");
            }
        } else if (fileNameLowerCase.endsWith(".smc")) {
            LOG.error("Could not update model " + fileName + ". Updatemodel not possible for files "
                    + "of type .smc");
        } else {
            LOG.error("Could not update model " + fileName + ". Unrecognized type of file.");
        }
    }
}
