/*
 * Opens or adds product model files chosen in a file dialog, in either of two modes fixed at
 * construction. openFileChooser builds the file type filters and dialog title from the session and
 * the current model. It drops chosen local files that no longer exist and passes the rest to
 * openModels. openModels switches the perspective to the layout holding the 3D view and starts a
 * background worker. The worker opens the first resource that is valid as a product model through
 * the product plugin's open action. It collects IFC, DWG and PDF resources for batch import by
 * their plugins, then opens rule sets if a model is present afterwards.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The Open action for open multiple models. The same action object is used for
 * multiple models and
 * single model viewers.
 */
@SuppressWarnings("serial")
public final class MultiModelOpenAction extends AbstractPluginAction<ProductModelHandlingPlugin> {

    private static final long serialVersionUID = 1L;

    /**
     * The mode picks the resource key, the initial enabled state and the enabling rule in
     * reactToPluginEvent.
     */
    private final Type type;
    /**
     * Type of the action.
     */
    public enum Type {
        open,
        add
    }

    /**
     * Creates a new <code>MultiModelOpenAction</code>
     */
    public MultiModelOpenAction(ProductModelHandlingPlugin plugin, Type type) {
        // The open mode uses the "MultiModelOpenAction" keys with 0 as the last argument. The add
        // mode uses "MultiModelAddAction" with 1.
        super(plugin,
            type == Type.open ? "MultiModelOpenAction" : "MultiModelAddAction",
            type == Type.open ? 0 : 1);
        this.type = type;
        // Only the open mode starts enabled, since at construction time an add has no model to add
        // to.
        setEnabled(type == Type.open);
    }

    /** {@inheritDoc} */
    @Override
    public void performAction(ActionEvent evt) {
        openFileChooser(null, getWindowComponentFromEvent(evt));
    }

    /**
     * Opens a file chooser based on current folder and type of action (open or add).
     * Returns for example 
     * either <code>JFileChooser.APPROVE_OPTION</code> or
     * <code>JFileChooser.CANCEL_OPTION</code>.
     *
     * @return The return state of the file chooser on popdown
     */
    public int openFileChooser(File currentFolder, Component parent) {

        // Viewer sessions select one file at a time; other sessions may select several.
        final boolean isMultiSelect = !Session.isViewer();
        Vector<FileTypeFilter> filters = new Vector<>(4);
        // With no current model, every openable type is offered, and DWG and PDF only when their
        // plugins are available. The SMV filter is added only in viewer sessions.
        if (plugin.getCurrentModel() == null) {
            filters.add(ProductModelHandlingPlugin.OPEN_FILE_FILTER);
            filters.add(ProductModelHandlingPlugin.IFC_FILTER);
            if (DwgPlugin.getInstance().isAvailable()) {
                filters.add(ProductModelHandlingPlugin.DWG_FILTER);
            }

            if (PdfPlugin.getInstance().isAvailable()) {
                filters.add(ProductModelHandlingPlugin.PDF_FILTER);
            }
            
            if (Session.isViewer()) {
                filters.add(ProductModelHandlingPlugin.SMV_FILTER);
            }
            filters.add(ProductModelHandlingPlugin.SMC_FILTER);
            filters.add(ProductModelHandlingPlugin.SMCT_FILTER);
        } else if (isMultiSelect) {
            filters.add(ProductModelHandlingPlugin.ADD_FILE_FILTER);
            
            if (DwgPlugin.getInstance().isAvailable()) {
                filters.add(ProductModelHandlingPlugin.DWG_FILTER);
            }

            if (PdfPlugin.getInstance().isAvailable()) {
                filters.add(ProductModelHandlingPlugin.PDF_FILTER);
            }            
        }
        String titleKey;
        if (isMultiSelect) {
            titleKey = "MultiModelOpenAction.CHOOSER_TITLE";
        } else {
            titleKey = "MultiModelOpenAction.CHOOSER_TITLE_VIEWER";
        }
        // The add mode's title key takes precedence over both of the titles chosen above.
        if (type.toString().equals("add")) {
            
            titleKey = "MultiModelAddAction.CHOOSER_TITLE";
        }
        
        SafOpenDialog dialog = new SafOpenDialog(parent,
            plugin.getString(titleKey), plugin.getResourceType(),
            filters.toArray(new FileTypeFilter[filters.size()]));

        dialog.setMultiSelectionEnabled(isMultiSelect);

        if (currentFolder != null) {
            // A null folder leaves the chooser's own default directory in place.
            dialog.getFileChooser().setCurrentDirectory(currentFolder);
        }

        int result = dialog.showOpenDialog();
        // A cancel or error opens nothing.
        if (result == SafOpenDialog.APPROVE_OPTION) {
            List<Resource> resources = dialog.getSelectedResources();
            // filter out non existing files
            ArrayList<Resource> existing = new ArrayList<Resource>();
            // Only local files are checked for existence. Each missing file gets its own warning
            // dialog naming it and its path. Non-file resources pass through unchecked.
            for (Resource resource : resources) {
                if (resource instanceof ResourceFile) {
                    ResourceFile rf = (ResourceFile) resource;
                    File file = rf.getFile();
                    if (file.exists()) {
                        existing.add(resource);
                    } else {
                        Object[] args = new Object[] { file.getName(), file.getPath() };
                        String message = getPlugin().getString("MultiModelOpenAction.FileNotExists", args);
                        JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, null, JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    existing.add(resource);
                }
            }

            // When every chosen file was missing, nothing is opened, yet the dialog result is
            // still returned as approved.
            if (existing.size() > 0) {
                openModels(existing.toArray(new Resource[existing.size()]));
            }
        }

        return result;
    }
    
    /**
     * Opens a set of files as a background task.
     * 
     * @param files Files to open
     */
    public void openModels(File[] files) {
        // Each file is wrapped as a resource of the model type before being passed to the resource
        // overload.
        Resource[] resources = new Resource[files.length];
        for (int i = 0; i < files.length; i++) {
            resources[i] = new ResourceFile(files[i], ResourceType.Model.name());
        }
        openModels(resources);
    }
    
    /**
     * Opens a set of files as a background task.
     * 
     * @param resources Files to open
     */
    public void openModels(Resource[] resources) {
        // An empty array opens nothing and does not change the layout.
        if (resources.length > 0) {
            // Switch to the layout containing the 3D view before opening
            final String targetViewId = Java3dPlugin.getInstance().getThreeDView().getUniqueId();
            MultiModelOpenWorker worker = new MultiModelOpenWorker(resources);
            PerspectivePanel perspectivePanel =
                Application.getApplication().getPerspective().getPerspectivePanel();
            perspectivePanel.switchToLayoutContainingView(targetViewId, false);
            worker.start();
        }
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent evt) {
        ProductModelHandlingPlugin pmPlugin = getPlugin();
        // Both modes require that model actions are permitted. Open additionally requires no
        // current model, and add requires one, so the two are never enabled at the same time.
        boolean pmPluginNotBusy = plugin.canModelActionsBeEnabled();
        boolean model = pmPlugin.getCurrentModel() != null;

        if (type == Type.open) {
            setEnabled(model == false && pmPluginNotBusy == true);
        } else {
            setEnabled(model == true && pmPluginNotBusy == true);
        }
    }
    
    /**
     * Checks whether the filter accepts the resource. Local files must also
     * exist and be readable; other resources are checked by name.
     * 
     * @param filter File type filter to receive accept parameter
     * @param resource Resource to accept
     */
    private static boolean accept(FileTypeFilter filter, Resource resource) {
        // A local file must exist, be readable and match the filter. Other resources are matched
        // by their name alone.
        if (resource instanceof ResourceFile) {
            ResourceFile rf = (ResourceFile) resource;
            File file = rf.getFile();
            return file.exists() && file.canRead() && filter.accept(file);
        } else {
            return filter.acceptName(resource.getName());
        }
    }

    //All the task of opening the files is done on a separate thread
    private static class MultiModelOpenWorker extends SwingWorker {
        private final Resource[] resources;        

        MultiModelOpenWorker(final Resource[] files) {
            super("Open model");
            Resource[] filesInArray = files;
            // In a viewer session, only the first resource is kept, matching the single selection
            // offered there.
            if (filesInArray.length > 1 && Session.isViewer()) {
                filesInArray = new Resource[] { filesInArray[0] };
            }
            resources = filesInArray;
        }

        @Override
        public Object construct() {
            boolean firstModel = true;
            Thread currentThread = Thread.currentThread();
            // The worker drops its priority by one, clamped at the minimum. For example, priority
            // 5 becomes 4, while priority 1 would become 0 and is clamped back to
            // Thread.MIN_PRIORITY.
            int priority = currentThread.getPriority() - 1;
            currentThread.setPriority(priority < Thread.MIN_PRIORITY ? Thread.MIN_PRIORITY : priority);
            //Open models with correct kind of action
            ArrayList<Resource> ifc = new ArrayList<Resource>();
            ArrayList<File> dwgFiles = new ArrayList<File>();
            ArrayList<File> pdfFiles = new ArrayList<File>();

            for (int i = 0; i < resources.length; i++) {
                Resource resource = resources[i];
                // Only the first resource that is valid as a product model is opened directly.
                // Later resources go to the IFC, DWG and PDF checks in that order and are skipped
                // if none accepts them.
                if (firstModel && ProductModelHandlingPlugin.isValidResource(resource)) {
                    firstModel = false;
                    ProductModelHandlingPlugin.getInstance().getOpenAction().openModel(resource, true);
                } else if (accept(ProductModelHandlingPlugin.IFC_FILTER, resource)) {
                    ifc.add(resource);
                } else if (DwgPlugin.getInstance().isAvailable() && resource instanceof ResourceFile
                        && accept(ProductModelHandlingPlugin.DWG_FILTER, resource)) {
                    dwgFiles.add(((ResourceFile) resource).getFile());
                } else if (PdfPlugin.getInstance().isAvailable() && resource instanceof ResourceFile
                        && accept(ProductModelHandlingPlugin.PDF_FILTER, resource)) {
                    pdfFiles.add(((ResourceFile) resource).getFile());
                } 
            }

            // IFC resources are imported together in one call after the loop, rather than one by
            // one.
            if (!ifc.isEmpty()) {
                // Import all IFC models at once
                Resource[] ifcFileArray = ifc.toArray(new Resource[ifc.size()]);
                IfcPlugin.getInstance().getImportIFCAction().importIfcModels(ifcFileArray);
            }

            // Plugin availability is checked again here before the collected files are handed
            // over.
            if (!dwgFiles.isEmpty() && DwgPlugin.getInstance().isAvailable()) {
                DwgPlugin.getInstance().getImportDwgAction().importDwgFiles(dwgFiles);
            }

            if (!pdfFiles.isEmpty() && PdfPlugin.getInstance().isAvailable()) {
                PdfPlugin.getInstance().getImportPdfAction().importPdfFiles(pdfFiles);
            }

            //Open the rulesets.
            if (ProductModelHandlingPlugin.getInstance().isModel()) {
                for (int i = 0; i < resources.length; i++) {
                    Resource resource = resources[i];
                    if (accept(CheckingPlugin.RULE_SET_FILTER, resource) && !Session.isViewer()) {
                        CheckingPlugin.getInstance().getOpenAction().openModel(resource, true);
                    }
                }
            }
            return null;
        }
        
    }
}
