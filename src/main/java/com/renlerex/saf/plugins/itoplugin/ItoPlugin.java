/*
 * Manages ITO settings files (.ito) as models of the generic model-handling plugin, and keeps them
 * mirrored into an ItoModel entity attached to the product plugin's current SModel. The
 * constructor replaces the generic open, save, save-as, close and recommended-file actions with
 * ITO variants. Events from the product model, checking and CAD plugins are handled in update,
 * which refreshes the view, syncs settings, stores and restores relation names, and fills
 * settingsOpenedWithModel. Settings in that list are loaded from the SModel's ItoModel, and the
 * plugin keeps their save action disabled. The plugin is a lazily created singleton, and its view
 * is created on first use.
 */
package com.renlerex.saf.plugins.itoplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Version;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.BackwardLinkedResourceBundle;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginBusyStateChangedEvent;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;
import com.renlerex.saf.plugins.itoplugin.data.ItoModel;
import com.renlerex.saf.plugins.itoplugin.data.ItoModelFactory;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.ui.ItoView;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.modelhandling.actions.CloseModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.OpenModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.OpenRecommendedFilesAction;
import com.renlerex.saf.plugins.modelhandling.actions.SaveAsModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction;
import com.renlerex.saf.plugins.modelhandling.ui.MultiModelSavePanel;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * ITO Plugin
 * 
 */
public final class ItoPlugin extends ModelHandlingPlugin<ItoSettings>
{
    /**
     * Recommended-files action bound to this plugin. It is installed by the constructor, and
     * update calls its openAllFixedFiles after a CAD import of a fresh model.
     */
    private class OpenRecommendedItoSettingsAction extends OpenRecommendedFilesAction<ItoSettings>
    {
        private static final long serialVersionUID = 1L;

        public OpenRecommendedItoSettingsAction(ModelHandlingPlugin<ItoSettings> plugin)
        {
            super(plugin);
        }
    }

    /**
     * Preference key for the last used reporting folder.
     */
    private static final String LAST_REPORT_FOLDER_KEY = "last-report-folder-v9.8";

    /**
     * The dedicated file type filter for ITO Plugin files.
     */
    public static final FileTypeFilter ITO_FILE_FILTER = new FileTypeFilter("ito", null);

    /**
     * Created lazily by getInstance. Because the constructor is private, only this class can
     * create it.
     */
    private static ItoPlugin instance;

    /*************************************************************************
     * Javascript constants
     *************************************************************************/

    /**
     * getValue method signature.
     */
    public static final String JAVASCRIPT_FUNCTION = "function getValue(row, components)";

    /**
     * Extends {@link SaveModelAction} in order to provide correct file name for ito settings.
     */
    private static final class SaveItoSettingsAction extends SaveModelAction<ItoSettings>
    {
        private static final long serialVersionUID = 1L;

        public SaveItoSettingsAction(ItoPlugin plugin)
        {
            super(plugin);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction#saveModel(java.lang.Object,
         * java.awt.Component)
         */
        @Override
        public boolean saveModel(ItoSettings model, Component parent)
        {
            // Starts as the given settings and is replaced below by a detached copy when the
            // settings belong to a product model.
            ItoSettings modelToSave = model;

            /*
             * Handle model specific ITO.
             */
            boolean needsCloning = model.getModel() != null;
            // Settings attached to an SModel are saved through a copy. The copy is registered with
            // the plugin as the InformationTakeoff resource for the original's file, so the
            // superclass save works on a standalone ItoSettings.
            if (needsCloning) {
                // save a copy of settings that are attached to a model
                modelToSave = new ItoSettings(model);
                modelToSave.setVersion((Version) model.getVersion());
                File file = plugin.getFile(model);
                // The copy counts as new when the original is new, has no file, or has only a
                // relative one. For example, settings named Walls with no stored file get the
                // relative Walls.ito from getFile, so isAbsolute is false and isNew becomes true.
                modelToSave.setIsNew(model.getIsNew() || file == null || !file.isAbsolute());
                plugin.setResource(new ResourceFile(file, ResourceType.InformationTakeoff.name()),
                        modelToSave);
            }

            /*
             * Set file if defined previously. Otherwise let user select correct path for the file.
             */
            File file = plugin.getFile(model);
            // Gives the object being saved the known file and the original's modified state, so
            // the superclass sees the same dirty state. If setFile throws FileNotFoundException,
            // the stack trace is printed and the save continues.
            if (file != null) {
                try {
                    modelToSave.setFile(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                modelToSave.setModified(model.isModified(true));
            }

            // The superclass performs the real save of either the original or the copy, and its
            // result is returned unchanged.
            boolean saved = super.saveModel(modelToSave, parent);

            // After a successful save of a copy, the original takes over the file the copy was
            // saved to. It is registered again as the resource for that file and marked neither
            // new nor modified, and the copy is removed from the plugin.
            if (saved && needsCloning) {
                // Copy the saved file back to the original settings and drop the copy
                model.setModified(false);
                try {
                    File f = modelToSave.getFile();
                    model.setFile(f);
                    plugin.setResource(new ResourceFile(f, ResourceType.InformationTakeoff.name()),
                            model);
                    model.setIsNew(false);
                    plugin.removeModel(modelToSave);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Disabled because the original has just been marked unmodified.
                setEnabled(false);
            }

            return saved;
        }
    }

    /**
     * Save-as action that refreshes the view after a successful save.
     */
    private static final class SaveAsItoSettingsAction extends SaveAsModelAction<ItoSettings>
    {
        private static final long serialVersionUID = 1L;

        public SaveAsItoSettingsAction(ItoPlugin plugin)
        {
            super(plugin);
        }

        @Override
        public boolean saveAsModel(ItoSettings model, File defaultFile, boolean overWrite,
            Component parent)
        {
            // Only a successful save-as refreshes the view. It reaches the view through the
            // singleton, repaints it and visualises again.
            boolean saved = super.saveAsModel(model, defaultFile, overWrite, parent);
            if (saved) {
                ItoPlugin.getInstance().getView().update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
            }
            return saved;
        }
    }

    /**
     * Close action that also removes the ITO model when no settings remain.
     *
     */
    private static final class CloseItoSettingsAction extends CloseModelAction<ItoSettings>
    {
        private static final long serialVersionUID = 1L;

        public CloseItoSettingsAction(ModelHandlingPlugin<ItoSettings> plugin)
        {
            super(plugin, "CloseModelAction.NAME", "CloseModelAction.SHORT_DESCRIPTION",
                "CloseModelAction.SMALL_ICON", 1);
        }

        /**
         * Close ITO settings and handle improper deletion of ITO settings,
         * {@link ItoModel} is loaded and saved in SModel file.
         */
        @Override
        public synchronized void closeModel(Component parent, ItoSettings model, boolean force)
        {
            // The ItoModel is searched only after the generic close has run, so the search sees
            // the state the close left behind. If no ItoSettings entity remains below the
            // ItoModel, the ItoModel itself is deleted.
            super.closeModel(parent, model, force);

            // getItoModel returns null only when the product plugin has no current SModel.
            ItoModel itoModel = ItoPlugin.getInstance().getItoModel();
            if (itoModel != null) {
                /*
                 * Remove ITO model when last ItoSettings is closed.
                 */
                Entity settings = itoModel.find(ItoSettings.class);
                if (settings == null) {
                    itoModel.delete();
                }

            }
        }
    }

    /**
     * ITOs opened together with the model.
     */
    final private ArrayList<ItoSettings> settingsOpenedWithModel = new ArrayList<>();
    static {
        // The filter description is read from the plugin's resource bundle once, when the class is
        // initialised.
        String desc = getResources(ItoPlugin.class).getString("ItoPlugin.FileDescription");
        ITO_FILE_FILTER.setDescription(desc);
    }

    /**
     * Returns the instance of the plugin.
     *
     * @return The instance of the plugin.
     */
    public static ItoPlugin getInstance()
    {
        // The first call creates the plugin, and with it all of its actions, because the
        // constructor installs them.
        if (instance == null) {
            instance = new ItoPlugin();
        }
        return instance;
    }

    @Override
    public String getResourceType()
    {
        // This is the same resource type the save action uses when it registers ResourceFile
        // entries.
        return ResourceType.InformationTakeoff.name();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected File getDefaultModelPath()
    {
        // Uses the configured ito_definition_directory path, which defaults to the ITO.DIR
        // subfolder of the user data directory. If that folder does not exist, the superclass
        // default is returned; unlike getDefaultTemplateFolder, nothing is created here.
        File itoFolder = new File(ApplicationPaths
            .getPath("ito_definition_directory", new File(
                Application.getUserDataDirectory(), res.getString("ITO.DIR")).getAbsolutePath()));
        return itoFolder.exists() ? itoFolder : super.getDefaultModelPath();
    }

    @Override
    public File getFile(ItoSettings model)
    {
        File file = super.getFile(model);
        // Falls back to a relative name made from the settings name and the filter's default
        // extension. With extension ito, settings named Doors give Doors.ito. The save action
        // relies on this relative path to treat such settings as new.
        if (file == null) {
            file = new File(model.getName() + "." + ITO_FILE_FILTER.getDefaultExtension());
        }
        return file;
    }

    /** The view component. */
    private ItoView view = null;

    /**
     * Open action that allows selecting several ITO files.
     */
    private static final class OpenItoModelAction extends OpenModelAction<ItoSettings>
    {
        private static final long serialVersionUID = 1L;

        private OpenItoModelAction(ModelHandlingPlugin<ItoSettings> plugin)
        {
            super(plugin, 1);
            // Lets several ITO files be picked in one open dialog. The flag is set after the
            // superclass constructor has run.
            isMultiSelection = true;
        }
    }

    /**
     * A default constructor.
     */
    private ItoPlugin()
    {
        // The factory provides model creation to the generic plugin. Multi-model mode allows
        // several settings to be open at once, which update relies on, for example when it picks
        // getModels().get(0) after a close.
        super(new ItoModelFactory());
        setFileFilter(ITO_FILE_FILTER);
        setMultiModelEnabled(true);

        /*
         * Set the open action.
         */
        setOpenAction(new OpenItoModelAction(this));
        // The ITO variants replace the generic actions. They must exist before setCurrentModel or
        // update run, because both call getSaveAction, getSaveAsAction and getCloseAction.
        setSaveAction(new SaveItoSettingsAction(this));
        setSaveAsAction(new SaveAsItoSettingsAction(this));
        setCloseAction(new CloseItoSettingsAction(this));
        setOpenRecommendedFileAction(new OpenRecommendedItoSettingsAction(this));
        // Registers the 16x16 icon that the open dialog shows for .ito files.
        SafOpenDialog.registerIcon(".ito",
            Icons.getIcon("/icons/file/information_takeoff_16x16.png"));
    }

    /**
     * Gets the view component of this plugin.
     *
     * @return The view component.
     */
    public ItoView getView()
    {
        // Created on first access and immediately repainted with visualisation. Most callers go
        // through getView and so force its creation, while the forwarding at the end of update
        // reads the field directly.
        if (view == null) {
            view = new ItoView(this);
            view.update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
        }
        return view;
    }

    @Override
    public void exit() throws PlugInExitException
    {
        // Nothing to do...
    }

    /** {@inheritDoc} */
    @Override
    public void removeModel(ItoSettings model)
    {
        // Settings attached to a product model are also deleted from it after they leave the
        // plugin's list. Standalone settings are only removed from the list.
        super.removeModel(model);
        if (model.getModel() != null) {
            model.delete();
        }
    }

    /**
     * Sets the current ItoSettings.
     *
     * @param model ItoSettings to use.
     */
    @Override
    public void setCurrentModel(ItoSettings model)
    {
        // The public entry point always visualises. Internal callers that react to product model
        // events pass false, which repaints without visualising.
        setCurrentModel(model, true);
    }

    /**
     * Set current ITO settings.
     *
     * @param model current ITO settings
     * @param visualize if true, visualize components already after setting current model
     */
    private void setCurrentModel(ItoSettings model, boolean visualize)
    {
        // getItoModel may create and attach an empty ItoModel here when the product model has
        // none. Storing the active settings there is what lets the MODEL_OPENED handler restore
        // them via getActiveSettings.
        ItoModel itoModel = getItoModel();
        if (itoModel != null) {
            // Remember active ito settings between model closing and opening.
            itoModel.setActiveSettings(model);
            itoModel.addItoSettings(model);
        }
        super.setCurrentModel(model);
        // Save is enabled only for modified, savable settings that were not loaded with the
        // product model. Settings that were loaded with it belong to the SModel's ItoModel.
        // Save-as is offered for any savable settings.
        getSaveAction()
            .setEnabled(model != null && model.isModified(true) && model.isSavable()
                && !settingsOpenedWithModel.contains(model));
        getSaveAsAction().setEnabled(model != null && model.isSavable());
        getCloseAction().setEnabled(getCurrentModel() != null);

        // addItoSettings does nothing for settings already in the list, so reselecting open
        // settings only updates the actions and the view.
        if (model != null) {
            addItoSettings(model, true);
        }

        ItoView.UpdateStyle style =
            visualize ? ItoView.UpdateStyle.REPAINT_AND_VISUALIZE
                : ItoView.UpdateStyle.REPAINT_NO_VISUALIZATION;
        getView().update(model, style);
    }

    @Override
    public void setModelModified(boolean force)
    {
        // Runs after the superclass so that whatever save state the superclass set is narrowed
        // again for settings loaded with the product model.
        super.setModelModified(force);
        disableSaveForSettingsOpenedWithModels();
    }

    /**
     * Disable saving of settings opened with models.
     */
    private void disableSaveForSettingsOpenedWithModels()
    {
        SaveModelAction<ItoSettings> saveAction = getSaveAction();
        // Only narrows an action that is already enabled. It never enables save; it turns save off
        // when there are no current settings or when the current settings are in
        // settingsOpenedWithModel.
        if (saveAction.isEnabled()) {
            ItoSettings model = this.getCurrentModel();
            saveAction.setEnabled(model != null && !settingsOpenedWithModel.contains(model));
        }
    }

    @Override
    public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
    {
        // A panel is built only when modified settings exist; returning null means there is
        // nothing to ask at close. The title key chooses the singular wording for exactly one
        // file. The state-saving flag is true only when ProductModelHandlingPlugin.isModel()
        // returns false.
        List<ItoSettings> models = getModifiedFiles();
        if (models != null && models.size() > 0) {
            final String key =
                (models.size() == 1) ? "MultiModelSavePanel.panelTitle.OnlyOne"
                    : "MultiModelSavePanel.panelTitle";
            Icon icon = getIcon(getString("pluginIcon"));
            final boolean saveState =
                !ProductModelHandlingPlugin.getInstance().isModel();
            MultiModelSavePanel<ItoSettings> panel =
                new MultiModelSavePanel<ItoSettings>(this, models, true, getString(key),
                    icon, saveState);
            panel.setOrder(300);
            return panel;
        }
        return null;
    }

    @Override
    public Set<String> getRequiredClassificationNames()
    {
        // Collects the distinct classification names of all ClassificationPluginTask entries
        // across the open settings. The HashSet removes duplicates, so two settings that use the
        // same classification yield one entry. A null list yields an empty immutable set.
        List<ItoSettings> itos = getModels();

        if (itos == null) {
            return Collections.emptySet();
        }

        Set<String> classificationNames = new HashSet<String>();

        for (ItoSettings ito : itos) {

            List<PluginTask> tasks = ito.getPluginTasks();

            for (PluginTask pluginTask : tasks) {

                if (pluginTask instanceof ClassificationPluginTask) {

                    ClassificationPluginTask cpt = (ClassificationPluginTask) pluginTask;

                    String classification = cpt.getClassification();

                    classificationNames.add(classification);
                }
            }
        }

        return classificationNames;
    }

    /**
     * Updates the plugin status when the state of another plugin changes.
     *
     * @param event The event containing the update information.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        // The superclass handles the event first, and then save is narrowed again, so the rule for
        // settings loaded with the product model applies to the state the superclass left.
        super.update(event);

        disableSaveForSettingsOpenedWithModels();

        PlugInInterface ePlugin = event.getPlugin();

        // A busy-state change of this plugin only refreshes the view's actions. All other events
        // are dispatched by source plugin and event type.
        if ((event instanceof PluginBusyStateChangedEvent) && ePlugin == this) {
            getView().updateActions();
        } else {
            /*
             * Check which plugin the event originated from.
             */
            boolean isCheckingPlugin = (ePlugin == CheckingPlugin.getInstance());
            boolean isProductModel = (ePlugin == ProductModelHandlingPlugin.getInstance());
            boolean isThis = (ePlugin == this);

            // Model-handling events are handled only when they come from the product model plugin,
            // this plugin or the checking plugin. The same event type from another source goes on
            // to the checking and CAD checks below.
            if ((isProductModel || isThis || isCheckingPlugin)
                && (event instanceof ModelHandlingPluginStateChangedEvent)) {

                ModelHandlingPluginStateChangedEvent<?> mhpsche =
                    (ModelHandlingPluginStateChangedEvent<?>) event;
                ModelHandlingPluginStateEventTypes type = mhpsche.getType();

                if (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED) {
                    // When a product model opens, its stored ItoModel supplies the settings. Each
                    // one is listed without being added to the ItoModel again (false) and is
                    // recorded in settingsOpenedWithModel, replacing the earlier record. The
                    // stored active settings then become current without visualisation.
                    if (isProductModel) {
                        // Model has just been opened so deal with ItoSettings
                        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                        ItoModel itoModel = model.find(ItoModel.class, null);
                        if (itoModel != null) {
                            ItoSettings[] itoSettings = itoModel.getItoSettings();
                            settingsOpenedWithModel.clear();
                            for (ItoSettings settings : itoSettings) {
                                addItoSettings(settings, false);
                                settingsOpenedWithModel.add(settings);
                            }
                            ItoSettings settings = itoModel.getActiveSettings();
                            if (settings != null) {
                                setCurrentModel(settings, false);
                            }
                        }
                        getView().update(ItoView.UpdateStyle.REPAINT_NO_VISUALIZATION);

                        // Restores the relation names stored at MODEL_TO_BE_SAVED. For an SModel,
                        // this covers every ItoSettings entity in it.
                        restoreRelationNames(mhpsche.getModel());
                    } else if (isThis) {
                        // ItoSettings have been opened in this plugin.
                        getView().update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
                        getView().updateTaskPanel(true);

                        restoreRelationNames(mhpsche.getModel());
                    } else if (isCheckingPlugin) {
                        getView().update(ItoView.UpdateStyle.REPAINT_NO_VISUALIZATION);
                    }
                } else if ((type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
                    && isProductModel) {
                    /*
                     * The model has been modified.
                     */
                    List<ItoSettings> itos = getModels();
                    for (ItoSettings itoSettings : itos) {
                        itoSettings.removeReferencesToDeletedComponents();
                        itoSettings.setInSync(false);
                    }
                    getView().update(ItoView.UpdateStyle.REPAINT_VISUALIZE_ALL_NOT_IN_SYNC);
                } else if (type == ModelHandlingPluginStateEventTypes.CAN_MODEL_BE_CLOSED && isThis) {
                    /*
                     * Check if current ItoSettings has been modified and save it if that is the
                     * case.
                     */
                    ItoSettings model = getCurrentModel();
                    // Before this plugin closes its current settings, the user is asked to save
                    // them if they are modified and savable. Declining the dialog calls cancel on
                    // the event, which vetoes the close.
                    if (model != null) {
                        boolean isModified = model.isModified(false) && model.isSavable();
                        if (isModified) {
                            Vector<ItoSettings> models = new Vector<ItoSettings>();
                            models.add(model);
                            boolean okPressed =
                                launchSavingDialog(models, SwingUtilities
                                    .getWindowAncestor(getView().getViewPanel()));
                            if (!okPressed) {
                                mhpsche.cancel();
                            }
                        }
                    }
                } else if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
                    if (isThis) {
                        // select another open settings if none is current
                        if (isThis && !getModels().isEmpty() && getCurrentModel() == null) {
                            setCurrentModel(getModels().get(0), false);
                            getView().update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
                        } else {
                            getView().update(ItoView.UpdateStyle.CLEAR);
                        }
                    } else if (isCheckingPlugin) {
                        getView().update(ItoView.UpdateStyle.REPAINT_NO_VISUALIZATION);
                    }
                } else if (isProductModel && type == ModelHandlingPluginStateEventTypes.MODEL_ABOUT_TO_CLOSE) {

                    // Before the product model closes, every open settings is closed through the
                    // ITO close action. That action also deletes the ItoModel once no ItoSettings
                    // entity is left.
                    List<ItoSettings> models = getModels();
                    if (!models.isEmpty()) {
                        final ItoSettings[] itos = models.toArray(new ItoSettings[models.size()]);
                        getCloseAction().closeModels(itos);
                    }
                } else if (isThis && type == ModelHandlingPluginStateEventTypes.MODEL_CREATED) {
                    getView().update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
                } else if (isThis && type == ModelHandlingPluginStateEventTypes.MODEL_SAVED) {
                    getView().update(ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
                } else if (type == ModelHandlingPluginStateEventTypes.MODEL_TO_BE_SAVED) {
                    // Relation names are stored on MODEL_TO_BE_SAVED from any of the three handled
                    // plugins, not only from this one; restoreRelationNames reverses this when a
                    // model is opened.
                    storeRelationNames(mhpsche.getModel());
                }
            } else if (isCheckingPlugin
                && (event instanceof CheckingPluginStateChangedEvent)) {
                // Refresh the view when checking has ended.
                CheckingPluginStateEventTypes type =
                    ((CheckingPluginStateChangedEvent) event).getType();
                // Repaints without visualising once checking has ended.
                if (type == CheckingPluginStateEventTypes.CHECKING_ENDED) {
                    getView().update(ItoView.UpdateStyle.REPAINT_NO_VISUALIZATION);
                }
            } else if (event instanceof CadPluginStateChangedEvent) {
                CadPluginStateChangedEvent cpe = (CadPluginStateChangedEvent) event;
                // Fixed recommended ITO files are opened only when a CAD import ends with a fresh
                // model and the session is not a viewer session.
                if (cpe.getType() == CadPluginStateEventTypes.IMPORT_ENDED
                    && cpe.isFreshModel()
                    && !(Session.isViewer())) {
                    // open the recommended ITO files for a freshly imported model
                    getOpenRecommendedAction().openAllFixedFiles();
                }
            }
        }
        // Every event is forwarded to the view last, but only if the view already exists, so this
        // forwarding never creates it.
        if (view != null) {
            view.plugInChanged(event);
        }
    }

    /**
     * Accepts either a single ItoSettings or an SModel, whose ItoSettings entities are then each
     * handled; any other model type is ignored.
     */
    private void restoreRelationNames(IModel model)
    {
        if (model instanceof ItoSettings) {
            ((ItoSettings) model).restoreRelationNames();
        } else if (model instanceof SModel) {
            SModel smodel = (SModel) model;
            Enumeration<ItoSettings> itos = smodel.getEntities(ItoSettings.class);
            while (itos.hasMoreElements()) {
                itos.nextElement().restoreRelationNames();
            }
        }
    }

    /**
     * Counterpart of restoreRelationNames, run when a model is about to be saved. It accepts the
     * same two model types.
     */
    private void storeRelationNames(IModel model)
    {
        if (model instanceof ItoSettings) {
            ItoSettings settings = (ItoSettings) model;
            settings.storeRelationNames();
        } else if (model instanceof SModel) {
            SModel smodel = (SModel) model;
            Enumeration<ItoSettings> itos = smodel.getEntities(ItoSettings.class);
            while (itos.hasMoreElements()) {
                itos.nextElement().storeRelationNames();
            }
        }
    }

    /**
     * Gets the current {@link ItoModel} from SModel.
     *
     * @return the {@link ItoModel}
     */
    public ItoModel getItoModel()
    {
        // Looks up the ItoModel in the product's current SModel and attaches a new empty one if
        // none exists, so the result is non-null whenever a product model is open. Callers skip
        // the ItoModel step when null is returned.
        SModel sModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (sModel != null) {
                ItoModel itoModel = sModel.find(ItoModel.class, null);
                if (itoModel == null) {
                    itoModel = new ItoModel();
                    // attach ito model to SModel
                    sModel.add(itoModel);
                }
                return itoModel;
        }
        return null;
    }

    /**
     * Add ITO settings to the list of opened settings.
     *
     * @param settings ITO settings
     * @param addToItoModel if true add ito settings to in memory model
     * @return always false
     */
    public boolean addItoSettings(ItoSettings settings, boolean addToItoModel)
    {
        // Deleted settings are rejected, for example settings that removeModel has already deleted
        // from their product model.
        if (settings.isDeleted()) {
            throw new IllegalStateException("Trying to add deleted ItoSettings");
        }
        // The contains check makes repeated calls for the same settings do nothing. addToItoModel
        // is false when the settings already come from the ItoModel, as in the MODEL_OPENED
        // handler.
        if (!getModels().contains(settings)) {
            if (addToItoModel) {
                ItoModel itoModel = getItoModel();
                if (itoModel != null) {
                    itoModel.addItoSettings(settings);
                }
            }
            addModel(settings);
            new ModelHandlingPluginStateChangedEvent<ItoSettings>(this, this, settings,
                ModelHandlingPluginStateEventTypes.MODEL_OPENED);
        }
        return false;
    }

    /**
     * Returns the default template folder that is either the folder as defined by the saf property
     * "ito_template_directory" or as fallback a folder under the user data directory. The method
     * creates the folder if it does not exist.
     *
     * @return the ito template folder
     */
    public File getDefaultTemplateFolder()
    {
        File dir = Application.getUserDataDirectory();
        String def = new File(dir, res.getString("ITO.TPL.DIR")).getAbsolutePath();
        // The ito_template_directory property, if configured, overrides the default under the user
        // data directory.
        File folder = new File(ApplicationPaths.getPath("ito_template_directory",
            def));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Can help plugins to do efficient file open from the last folder used.
     *
     * @return last used folder or the default reporting folder if no folder is remembered
     */
    public File getLastReportingFolder()
    {
        // The stored path is used only while it still exists. Otherwise the ITO.DIR folder under
        // the user data directory is used and created if missing. For example, a remembered folder
        // that has since been deleted falls back to that default, and the fallback is not written
        // back to the preferences.
        String lastFolderName = userPref.get(LAST_REPORT_FOLDER_KEY, null);
        File lastFolder = null;
        if (lastFolderName != null) {
            lastFolder = new File(lastFolderName);
        }
        if (lastFolder == null || !lastFolder.exists()) {
            lastFolder = new File(Application.getUserDataDirectory(), res.getString("ITO.DIR"));
            if (!lastFolder.exists()) {
                lastFolder.mkdirs();
            }
        }
        return lastFolder;
    }

    /**
     * Set last used reporting folder.
     *
     * @param lastFolder last used reporting folder
     */
    public void setLastReportingFolder(File lastFolder)
    {
        // A null folder leaves the stored preference as it was. The absolute path is stored so
        // later lookups do not depend on the working directory.
        if (lastFolder != null) {
            userPref.put(LAST_REPORT_FOLDER_KEY, lastFolder.getAbsolutePath());
        }
    }

    @Override
    public Collection<StatefulResource> getRecommendedFiles()
    {
        // Recommended files are taken from the ITO list of the role currently active in the role
        // plugin.
        return RolePlugin.getInstance().getCurrentRole().getItos(true);
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        // Combines the superclass bundle with the plugin's own ItoPlugin bundle for the locale
        // through BackwardLinkedResourceBundle.
        return new BackwardLinkedResourceBundle(super.initResources(currentLocale),
            ResourceBundle.getBundle("com.renlerex.saf.plugins.itoplugin.res.ItoPlugin", currentLocale));
    }
}
