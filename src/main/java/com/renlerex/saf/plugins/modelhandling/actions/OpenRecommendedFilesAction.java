package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.ui.ResourceTablePanel;
import com.renlerex.saf.plugins.roleplugin.ui.RoleSelectionDialog;
import com.renlerex.sai.pmi.IModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action for opening recommended files.
 */
public class OpenRecommendedFilesAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>>
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(OpenRecommendedFilesAction.class);

    /** The resources which should be opened as recommended.
     */
    private Resource[] recommendedfiles;

    /** Creates a new OpenRecommendedFilesAction.
     * @param plugin the plugin
     */
    public OpenRecommendedFilesAction(ModelHandlingPlugin<T> plugin)
    {
        super(plugin, "OpenRecommendedFilesAction", 1);
        // The override ignores its event argument, so null is passed here only to set the initial
        // enabled state.
        reactToPluginEvent(null);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        openRecommendedFiles(e, true);
    }

    /** Opens recommended files for the current role. If no role is selected,
        a role selection dialog is shown; otherwise the recommended files that
        are not open are offered in a resource selection dialog.
        @param e The ActionEvent
        @param showFileChooser Flag for enabling the open file chooser when
            there are no recommended files to offer
     */
    public void openRecommendedFiles(ActionEvent e, boolean showFileChooser)
    {
        RolePlugin rolePlugin = RolePlugin.getInstance();
        // With no role chosen and at least one valid role, the user picks a role first. The
        // pending recommended files go to that dialog instead of being filtered here.
        if (!rolePlugin.isRole() &&
                rolePlugin.getValidRoles((ModelHandlingPlugin<?>)plugin).size() > 0) {
            RoleSelectionDialog dialog = new RoleSelectionDialog(
                    (ModelHandlingPlugin<?>)plugin,
                    ResourceTablePanel.DialogType.ROLE_SELECTION_DIALOG, recommendedfiles);
            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
            dialog.setVisible(true);
        } else if (!this.findRecommendedFiles(false).isEmpty()) {
            RoleSelectionDialog dialog = new RoleSelectionDialog(
                    (ModelHandlingPlugin<?>)plugin,
                    ResourceTablePanel.DialogType.RESOURCE_SELECTION_DIALOG, recommendedfiles);
            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
            dialog.setVisible(true);
        } else if (showFileChooser && 
                   ((plugin == ItoPlugin.getInstance()) || DefaultPlugIn.isSMCMainUser())) {
            plugin.getOpenAction().actionPerformed(e);
        }
        // The files set by setRecommendedFiles apply to one call only. Later calls pass null to
        // the dialogs until they are set again.
        this.recommendedfiles = null;
    }
    
    /**
     * Opens all fixed recommended files which exist and are not yet open.
     * Missing fixed files are reported to the user.
     */
    public void openAllFixedFiles()
    {
        if (canBeEnabled()) {
            // Open all invisible and fixed files which exist.
            for (StatefulResource resource : findRecommendedFiles(true)) {
                if (resource.isFixed()) {
                    Resource res = resource.getResource(); 
                    // File resources are opened only if the file exists
                    if (res instanceof ResourceFile) {
                        File file = ((ResourceFile)res).getFile();
                        // The file may be null, and it may have been removed since
                        // findRecommendedFiles checked existence.
                        if (file != null && file.exists()) {
                            plugin.getOpenAction().openModel(res);
                        }
                    } else {
                        // Non-file resources rely on the exists() check already done in
                        // findRecommendedFiles.
                        plugin.getOpenAction().openModel(res);
                    }
                }
            }
        }
    }

    /**
     * Keeps the recommended files action always enabled.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        setEnabled(true);
    }

    /** Returns the resources of the currently opened models.
     */
    public HashSet<Resource> getOpenedResources()
    {
        List<T> models = plugin.getModels();
        // Membership uses Resource equals/hashCode, so models sharing a resource collapse into one
        // entry.
        HashSet<Resource> openFiles = new HashSet<Resource>();
        for (T model : models) {
            Resource resource = plugin.getResource(model);
            openFiles.add(resource);
        }
        return openFiles;
    }

    /**
     * Checks for missing recommended files that should exist but don't exist on disk. 
     * Optionally shows an error message and returns a list of existing recommended 
     * files that are not open.
     * 
     * @param showMessage determines whether a message is shown if a recommended file 
     *        is missing.
     * @return a list of existing but unopen recommended files. Might include non-fixed 
     *         files.
     */
    public List<StatefulResource> findRecommendedFiles(boolean showMessage)
    {
        HashSet<Resource> openFiles = getOpenedResources();
        Vector<StatefulResource> recommendedFiles = new Vector<StatefulResource>();
        StringBuffer message = new StringBuffer();
        for (StatefulResource sRes : plugin.getRecommendedFiles()) {
            Resource resource = sRes.getResource();
            if (!openFiles.contains(resource)) {
                if (resource.exists()) {
                    recommendedFiles.add(sRes);
                }
                // show notification about missing fixed files
                else if (showMessage && sRes.isFixed()) {
                    // Each missing location goes on its own line; the header is prepended below
                    // only if something was collected.
                    message.append("\n" + resource.getLocation());
                }
            }
        }

        if (message.length() > 0) {
            message = new StringBuffer(plugin.getString("MISSING_FILES")).
                        append(message);
            
            // When modal popups are off, the same text is logged as an error so it is not lost.
            if (Application.getApplication().showModalPopupDialogs()) {
                JOptionPane.showMessageDialog(Application.getApplication().getFrame(), 
                        message, plugin.getString("MISSING_FILES_TITLE"), 
                                              JOptionPane.INFORMATION_MESSAGE);
            } else {
                LOG.error(message.toString());
            }
        }

        // Sorted by StatefulResource's natural order, so callers see a stable order whatever
        // plugin.getRecommendedFiles returns.
        Collections.sort(recommendedFiles);
        return recommendedFiles;
    }
    
    /**
    * Sets the files that will be shown as recommended to user.
    * @param resources files shown as recommended files 
    */
    public void setRecommendedFiles(Resource ... resources)
    {
        // Kept until the next openRecommendedFiles call, which clears it.
        recommendedfiles = resources;
    }
}
