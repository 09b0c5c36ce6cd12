package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.sae.redox.ExtensionDataHandler;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * SaveModelAction saves the model to its existing file.  If the model is new
 * or is not saveable, neither to new nor to existing place, the action
 * is disabled.
 *
 * <p>
 * The action is disabled if:
 * <ul>
 *   <li>model is <code>null</code></li>
 *   <li>model is not savable</li>
 *   <li>model has been done no changes ( <code>model.isModified()</code> is <code>false</code>)</li>
 * </ul>
 **/
public class SaveModelAction<T extends IModel> extends SaveAsModelAction<T>
{
    /**
     * Reuses the save-as flow and its chooser, and falls back to it whenever the model cannot go
     * straight to its existing file.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new SaveModelAction .
     *
     * @param plugin the ModelHandlingPlugin
     */
    public SaveModelAction(ModelHandlingPlugin<T> plugin, boolean addZoomEntry)
    {
        super(plugin,
                "SaveModelAction.NAME",
                "SaveModelAction.SHORT_DESCRIPTION",
                "SaveModelAction.SMALL_ICON", addZoomEntry);
    }

    /**
     * Creates a new SaveModelAction .
     *
     * @param plugin the ModelHandlingPlugin
     */
    public SaveModelAction(ModelHandlingPlugin<T> plugin)
    {
        super(plugin,
                "SaveModelAction.NAME",
                "SaveModelAction.SHORT_DESCRIPTION",
                "SaveModelAction.SMALL_ICON", true);
    }

    /**
     * A protected constructor for inherited classes.
     *
     * @param plugin the ModelHandlingPlugin
     * @param nameKey Key for the name of this action
     * @param descriptionKey Key for the description of this action
     * @param iconKey key for the icon name of this action
     */
    protected SaveModelAction(ModelHandlingPlugin<T> plugin,
            String nameKey,
            String descriptionKey,
            String iconKey,
            boolean addZoomEntry)
    {
        super(plugin, nameKey, descriptionKey, iconKey, addZoomEntry);
    }

    @Override
    public void performAction(final ActionEvent event)
    {
        // The model is read when the action fires; the save then runs on a worker thread under a
        // wait cursor.
        final T model = plugin.getCurrentModel();
        final SwingWorker worker = new SwingWorker("Save model") {
            @Override
            public Object construct()
            {
                PerspectivePanel panel =
                    Application.getApplication().getPerspective().getPerspectivePanel();
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                saveModel(model, AbstractSafAction.getWindowComponentFromEvent(event));
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return null;
            }
        };
        worker.start();
    }

    /**
     * {@inheritDoc}
     *
     * <p> This implementation saves the model onto <code>file</code>.
     *
     * @see #saveModel(IModel, Component)
     * @see #saveAsModel(IModel, Component)
     * @see #saveAsModel(IModel, File, Component)
     */
    @Override
    protected void saveModel(Model model, File file, ExtensionDataHandler[] handlers)
        throws Exception
    {
        // Writes the same way as the superclass; subclasses can change the write step for plain
        // saves only.
        Model.saveModel(model, file, handlers);
    }

    /**
     * Saves the model with initial filename.
     *
     * @param parent <code>Component</code> to be used if need be for dialog parenting.
     * @return true if saved successfully, false otherwise.
     * @see #saveAsModel(IModel, File, Component)
     * @see #getFile(Component, File)
     */
    public boolean saveModel(final T model, final Component parent)
    {
        // Uses the plugin's file for the model. A null file ends in save as with an empty name.
        final File file = getPlugin().getFile(model);
        return saveModel(model, file, parent);
    }

    /**
     * Saves the model onto the given file, or falls back to the save as action.
     *
     * @param file <code>File</code> to be saved onto, or used as an initial filename for <code>getFile</code>.
     * @return true if saved successfully, false otherwise.
     * @see #saveAsModel(IModel, Component)
     * @see #getFile(Component, File)
     */
    public boolean saveModel(final T model,
            File file,
            final Component parent)
    {
        final ModelHandlingPlugin<T> plugin = getPlugin();
        final ResourceBundle res = plugin.getResources();

        // The current license type decides whether the model may keep its old file name.
        UserInfo.LicenseType currentType = UserInfo.getInstance().getType();
        // A model that may not be saved with its old file name goes through save as without a file
        if (model instanceof SModel && !canSaveWithOldFileName(model, currentType)) {
            // With no file, the save-as path below opens the chooser without a preset name.
            file = null;
        }
        try {
            // An existing read-only file is reported, then save as opens with that name preset so
            // the user can pick another.
            if ((file != null) && file.exists() && (!file.canWrite())) {
                Object[] value = new Object[] { file.getName() };
                String message =
                    getPlugin().getString("SaveModelAction.Write-Protected",
                            value);
                String title = (String)getValue(Action.NAME);
                if (title.endsWith("...")) {
                    title = title.substring(0, title.length() - 3);
                }
                JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                        message,
                        title,
                        JOptionPane.WARNING_MESSAGE);
                return plugin.getSaveAsAction().saveAsModel(model, file, parent);
            }
            else if ((file != null) && file.exists() && file.canWrite() && (!model.getIsNew())) {


                plugin.setBusy(true, res.getString("SaveModelAction.BUSY_TRUE_DESCRIPTION"));
                // The version is raised once for each direct save to the existing file.
                model.getVersion().incrementVersion();

                if (!plugin.isModelSecurityValidForSave((Model) model)) {
                    plugin.setBusy(false, res.getString("SaveModelAction.BUSY_FALSE_DESCRIPTION"));
                    return false;
                }

                // Only MODEL_TO_BE_SAVED is fired here; MODEL_TO_BE_SAVED_AS belongs to save as
                // alone.
                plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<T>(
                    this, plugin, model, ModelHandlingPluginStateEventTypes.MODEL_TO_BE_SAVED));

                // Save model
                saveModel((Model) model, file, plugin.getExtensionDataHandlers());

                plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<T>(
                    this, plugin, model, ModelHandlingPluginStateEventTypes.MODEL_SAVED));

                // Busy state is cleared before the recent files list and saved time are updated.
                plugin.setBusy(false, res.getString("SaveModelAction.BUSY_FALSE_DESCRIPTION"));
                RecentResource.addRecentFiles(plugin.getResourceType(),
                    0,
                    file);

                plugin.updateSavedTime(model);
                return true;
            }
            else {
                // New models, missing files and files that may not keep their name all end in save
                // as, with the file, if any, as the preset name.
                return plugin.getSaveAsAction().saveAsModel(model, file, parent);
            }
        }
        catch (InterruptedIOException e) {
            plugin.setBusy(false,
                    res.getString("SaveModelAction.BUSY_FALSE_EXCEPTION"),
                    e);
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();

            plugin.setBusy(false,
                    res.getString("SaveModelAction.BUSY_FALSE_EXCEPTION"),
                    e);

            File logFile = new File(Application.getInstallationFolder(), "log/error.log");
            HtmlEditorPanel panel = new HtmlEditorPanel(false);
            panel.setBorder(null);
            // The restored note is shown only when the file still exists after the failure.
            String previousIsRestored = file != null && file.exists()
                ? res
                    .getString("SaveModelAction.SavingFailed.PreviousRestored")
                : "";
            String fmt = res.getString("SaveModelAction.SavingFailed.Message");
            String logFileUrl = logFile.getAbsolutePath();
            try {
                logFileUrl = BrowserLauncher.converToURL(logFile).toString();
            }
            catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // Message arguments: {0} file name, {1} restored note or empty text, {2} log link, {3}
            // log file name.
            String msg = MessageFormat.format(fmt, new Object[] { file.getName(),
                    previousIsRestored, logFileUrl, logFile.getName() });
            panel.setText(msg);
            JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                    panel,
                    res.getString("SaveModelAction.SavingFailed.Title"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private boolean canSaveWithOldFileName(
            final T model,
            UserInfo.LicenseType currentType)
    {

        // SU may always keep the name. Other types may keep it only when the model was saved under
        // the same type, or when both types are SMV.
        return currentType == UserInfo.LicenseType.SU
            || ((Model)model).getSavedType() == currentType
            || (currentType.isSMV() && ((Model)model).getSavedType().isSMV());
    }

    /**
     * Reacts to plugin's events by changing action's enabled status.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Subclasses can block enabling through canBeEnabled, whatever the model's state.
        setEnabled(canBeEnabled() && isModelEnabled());
    }

    @Override
    protected boolean canBeEnabled()
    {
        return true;
    }

    /**
     * Checks whether the SaveModelAction may be enabled.
     *
     * @return <code>true</code> if there is a modified, savable current model and the model
     *         handling plugin allows model actions, <code>false</code> otherwise
     */
    @Override
    protected boolean isModelEnabled()
    {
        final T currentModel = getPlugin().getCurrentModel();
        // Unlike save as, a plain save also needs unsaved changes in the model.
        return (currentModel != null) && currentModel.isModified(true) && currentModel.isSavable()
            && getPlugin().canModelActionsBeEnabled();
    }
}
