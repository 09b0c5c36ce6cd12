package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.ExtensionDataHandler;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * SaveAsModelAction saves a <code>SMOD</code> file. If there is no
 * specified model or the model is not saveable, neither to new nor to existing file, the action is
 * disabled.
 *
 * <p>
 * The action is disabled if:
 * <ul>
 *   <li>model is <code>null</code></li>
 *   <li>model is not savable</li>
 * </ul>
 *
 * <p>
 * The action opens a <code>JFileChooser</code> and then saves the current model to the
 * selected file, asking user if need be.
 */
public class SaveAsModelAction<T extends IModel>
    extends AbstractPluginAction<ModelHandlingPlugin<T>>
{
    /**
     * Generic over the model type; every plugin access casts to ModelHandlingPlugin<T>, so the
     * plugin passed in must be of that type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Save chooser that shows plugin-specific file icons and checks locking, overwrite and write
     * access before it lets the dialog close.
     */
    private final class JFileChooserExtension
            extends JFileChooser
    {
        private static final long serialVersionUID = 1L;

        private String resourceType;

        private final ResourceBundle res;

        public JFileChooserExtension(
                File currentDirectory,
                String resourceType,
                ResourceBundle res)
        {
            super(currentDirectory);
            this.resourceType = resourceType;
            this.res = res;
        }

        @Override
        public Icon getIcon(
                File file)
        {
            // Directories and a null file always get the look-and-feel icon; files get it only
            // when the resource type has no icon of its own.
            Icon icon = null;
            if ((file != null) && (!file.isDirectory())) {
                icon = SafOpenDialog.getResourceIcon(resourceType, file.getName());
            }
            if (icon == null) {
                icon = super.getIcon(file);
            }
            return icon;
        }

        @Override
        public void approveSelection()
        {
            // Returning without calling super.approveSelection keeps the dialog open so the user
            // can choose another name.
            boolean accepted = true;
            File file = getSelectedFile();

            // The check runs on the name with the filter's default extension, e.g. "tower" becomes
            // "tower.smod" in the same folder. The selection itself is left as typed.
            if (!getFileFilter().accept(file)) {
                // The cast holds because createFileChooser turns off the accept-all filter and
                // installs only the plugin's FileTypeFilter.
                file = new File(file.getParent(), file.getName() + '.'
                    + ((FileTypeFilter)getFileFilter()).getDefaultExtension());
            }

            if (file.exists()) {
                String title = (String)getValue(Action.NAME);
                // Strips a trailing ellipsis for the dialog title, e.g. "Save As..." becomes "Save
                // As".
                if (title.endsWith("...")) {
                    title = title.substring(0, title.length() - 3);
                }
                String fileName = file.getName();
                // Long names are cut to 40 characters so they do not widen the message dialog.
                fileName = Utils.shortenStringToMaxLength(fileName, 40);
                Object[] args = { fileName };
                
                // Locking is checked before write access, so a locked file is refused even when it
                // is writable.
                boolean isFileLocked = plugin.isFileLocked(file);
                
                if (isFileLocked) {
                    Calendar cal = Calendar.getInstance();
                    // The last lock time is shown to the user as a date.
                    cal.setTimeInMillis(plugin.getLastLocked(file));
                    String message = MessageFormat.format(res
                            .getString("SaveAsModelAction.FILE_LOCKED"), fileName, cal.getTime());
                    JOptionPane.showMessageDialog(this,
                            message,
                            title,
                            JOptionPane.WARNING_MESSAGE);
                    plugin.setBusy(false,
                            res.getString("SaveAsModelAction.BUSY_FALSE_DESCRIPTION"));
                    accepted = false;
                }
                else if (file.canWrite()) {
                    String message = MessageFormat.format(res
                        .getString("SaveAsModelAction.FILE_ALREADY_EXISTS"), args);
    
                    // Overwrite goes ahead only on an explicit Yes; No or closing the dialog keeps
                    // the chooser open.
                    accepted = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                            message,
                            title,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE));
                }
                else {
                    String message = MessageFormat.format(res
                        .getString("SaveModelAction.Write-Protected"), args);
                    JOptionPane.showMessageDialog(this,
                            message,
                            title,
                            JOptionPane.WARNING_MESSAGE);
                    plugin.setBusy(false,
                            res.getString("SaveAsModelAction.BUSY_FALSE_DESCRIPTION"));
                    accepted = false;
                }
            }
            else { // does not exist already
                if (file.canWrite()) {
                    String message = MessageFormat.format(res
                        .getString("SaveAsModelAction.CANNOT_WRITE_MESSAGE"),
                            file.getAbsolutePath());
                    String title = res.getString("SaveAsModelAction.CANNOT_WRITE_TITLE");
                    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
                    accepted = false;
                }
                else {
                    // Probe writability by creating and removing the file
                    try {
                        // Opening a FileOutputStream creates an empty file. It is deleted only if
                        // this probe created it, so an existing file is never removed.
                        boolean existedBefore = file.exists();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.close();
                        if (!existedBefore && file.exists()) {
                            file.delete();
                        }
                    }
                    catch (FileNotFoundException e) {
                        String message = MessageFormat.format(res
                            .getString("SaveAsModelAction.CANNOT_WRITE_MESSAGE"),
                                file.getAbsolutePath());
                        String title = res.getString("SaveAsModelAction.CANNOT_WRITE_TITLE");
                        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
                        accepted = false;
                    }
                    catch (IOException e) {
                        
                    }
                    
                }
            }

            if (Utils.isMac) {
                try {
                    // On Mac the approval is held back 50 ms. An interrupt is only logged and
                    // approval goes on.
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (accepted) {
                super.approveSelection();
            }
        }

        /**
         * Changing the filter also switches the extension of the selected name, so the name shown
         * keeps matching the active filter.
         */
        @Override
        public void setFileFilter(
                final FileFilter filter)
        {
            try {
                Runnable doRun = new Runnable() {
                    @Override
                    public void run()
                    {
                        // Only a FileTypeFilter can switch extensions; other filters and an empty
                        // selection are installed unchanged.
                        File file = getSelectedFile();
                        if (file != null && filter instanceof FileTypeFilter) {
                            if (!filter.accept(file)) {
                                file = ((FileTypeFilter)filter).switchExtension(file);
                                setSelectedFile(file);
                            }
                        }
                        // The name is switched before the filter is installed, so the chooser
                        // never shows a name that the active filter rejects.
                        JFileChooserExtension.super.setFileFilter(filter);
                    }
                };
                // Swing state may only be changed on the event thread. invokeAndWait blocks the
                // caller until the filter is installed.
                if (SwingUtilities.isEventDispatchThread()) {
                    doRun.run();
                }
                else {
                    SwingUtilities.invokeAndWait(doRun);
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new SaveAsModelAction.
     *
     * @param plugin the ModelHandlingPlugin
     */
    public SaveAsModelAction(ModelHandlingPlugin<T> plugin, boolean addZoomEntry)
    {
        this(plugin,
                "SaveAsModelAction.NAME",
                "SaveAsModelAction.SHORT_DESCRIPTION",
                "SaveAsModelAction.SMALL_ICON", addZoomEntry);
        // Only the presence of a model is checked here; savability and plugin state are applied on
        // the next plugin event.
        setEnabled(plugin.getCurrentModel() != null);
    }
    
    /**
     * Creates a new SaveAsModelAction.
     *
     * @param plugin the ModelHandlingPlugin
     */
    public SaveAsModelAction(ModelHandlingPlugin<T> plugin)
    {
        this(plugin,
                "SaveAsModelAction.NAME",
                "SaveAsModelAction.SHORT_DESCRIPTION",
                "SaveAsModelAction.SMALL_ICON", true);
        setEnabled(plugin.getCurrentModel() != null);
    }

    SaveAsModelAction(ModelHandlingPlugin<T> plugin,
            String actionName,
            String actionShortDescription,
            String smallIcon,
            boolean addZoomEntry)
    {
        // The zoom flag is passed to the superclass as 1 or 0.
        super(plugin, actionName, actionShortDescription, smallIcon, addZoomEntry ? 1
            : 0);
        setEnabled(plugin.getCurrentModel() != null);
    }

    
    @Override
    public void performAction(
            final ActionEvent event)
    {
        // The model is read when the action fires, so a model that becomes current while the save
        // runs is not affected.
        final ModelHandlingPlugin<T> plugin = getPlugin();
        final T model = plugin.getCurrentModel();
        // Saving and the dialogs run on a worker thread so the event thread stays free. The wait
        // cursor covers the whole operation.
        final SwingWorker worker = new SwingWorker("Save as model") {
            @Override
            public Object construct()
            {
                PerspectivePanel panel =
                    Application.getApplication().getPerspective().getPerspectivePanel();
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                saveAsModel(model, AbstractSafAction.getWindowComponentFromEvent(event));
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return null;
            }
        };
        worker.start();
    }

    /**
     * Saves the model with initial filename.
     *
     * @param parent <code>Component</code> to be used if need be for dialog parenting.
     * @return true if saved successfully, false otherwise.
     * @see #saveAsModel(IModel, File, Component)
     * @see #getFile(Component, File)
     */
    public boolean saveAsModel(final T model,
            final Component parent)
    {
        // The plugin's current file for the model is only a suggested name here; the chooser
        // always opens.
        final File file = getPlugin().getFile(model);
        return saveAsModel(model, file, parent);
    }

    /**
     * Saves the model with initial filename.
     *
     * @param initial <code>File</code> to be used as an initial filename for <code>getFile</code>.
     * @return true if saved successfully, false otherwise.
     * @see #saveAsModel(IModel, Component)
     * @see #getFile(Component, File)
     */
    public boolean saveAsModel(final T model,
            final File initial,
            final Component parent)
    {
        return saveAsModel(model, initial, false, parent);
    }

    /**
     * Saves the model onto the specified file.
     *
     * @param model the model to saved
     * @param file the file to which the model is saved
     * @param handlers the data handlers for additional data stored in the XML node structure
     * @throws Exception if saving fails.
     */
    protected void saveModel(final Model model,
            final File file,
            final ExtensionDataHandler[] handlers)
        throws Exception
    {
        // Extension handlers store additional data in the saved model.
        Model.saveModel(model, file, handlers);
    }

    /**
     * Saves the model with the wanted filename.
     *
     * @param initial <code>File</code> for use of <code>getFile</code>, or if <code>forceSave</code>
     *            is <code>true</code> to be saved over immediately.
     * @param forceSave if <code>true</code> model is saved onto <code>initial</code>
     * @param parent {@link Component} used in determining modality for the dialog, can be
     *            <code>null</code>
     * @return true if saved successfully, false otherwise.
     * @see #saveAsModel(IModel, Component)
     * @see #getFile(Component, File)
     */
    public boolean saveAsModel(final T model,
            final File initial,
            final boolean forceSave,
            final Component parent)
    {
        @SuppressWarnings("unchecked")
        final ModelHandlingPlugin<T> plugin = getPlugin();
        final ResourceBundle res = plugin.getResources();
        // Busy is set before any check, and every return path below clears it again.
        plugin.setBusy(true, res.getString("SaveAsModelAction.BUSY_TRUE_DESCRIPTION"));
        // A model that fails the security check is rejected before the chooser opens.
        if (!plugin.isModelSecurityValidForSave((Model) model)) {
            plugin.setBusy(false, res.getString("SaveAsModelAction.BUSY_FALSE_DESCRIPTION"));
            return false;
        }
        // With forceSave the given file is used as it is, with no chooser, no overwrite question
        // and no lock check.
        final File file = (forceSave) ? initial : getFile(parent, initial);


        // A null file means the user cancelled the chooser.
        if (file == null) {
            plugin.setBusy(false, res.getString("SaveAsModelAction.BUSY_FALSE_DESCRIPTION"));
            return false;
        }
        final PerspectivePanel perspectivePanel = Application.getApplication().getPerspective()
            .getPerspectivePanel();
        perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The save-as event carries the target file as its source. The plain save event that
            // follows carries this action, as a normal save does.
            ModelHandlingPluginStateChangedEvent<T> e = new ModelHandlingPluginStateChangedEvent<T>(
                file, plugin, model, ModelHandlingPluginStateEventTypes.MODEL_TO_BE_SAVED_AS);
            plugin.firePlugInStateChangedEvent(e);
            plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<T>(this,
                plugin, model, ModelHandlingPluginStateEventTypes.MODEL_TO_BE_SAVED));

            // Save model and set resource.
            saveModel((Model) model, file, plugin.getExtensionDataHandlers());
            // The resource is changed only after the save succeeds, so a failed save leaves the
            // model tied to its old file.
            plugin.setResource(new ResourceFile(file, plugin.getResourceType()), model);

            plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<T>(this,
                plugin, model, ModelHandlingPluginStateEventTypes.MODEL_SAVED));

            // The saved file goes to the top of the recent files list for this resource type.
            RecentResource.addRecentFiles(plugin.getResourceType(),
                0,
                file);

            plugin.updateSavedTime(model);

            plugin.setBusy(false, res.getString("SaveAsModelAction.BUSY_FALSE_DESCRIPTION"));
            perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return true;
        }
        catch (InterruptedIOException e) {
            plugin.setBusy(false,
                    res.getString("SaveModelAction.BUSY_FALSE_EXCEPTION"),
                    e);
            perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return false;
        }
        catch (Exception e) {
            perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            e.printStackTrace();

            plugin.setBusy(false,
                    res.getString("SaveAsModelAction.BUSY_FALSE_EXCEPTION"),
                    e);

            File logFile = new File(Application.getInstallationFolder(), "log/error.log");
            HtmlEditorPanel panel = new HtmlEditorPanel(false);
            panel.setBorder(null);
            // The note that the previous file was restored is added only when the target file
            // exists after the failure.
            String previousIsRestored = file != null && file.exists()
                ? res
                    .getString("SaveModelAction.SavingFailed.PreviousRestored")
                : "";
            String fmt = res.getString("SaveModelAction.SavingFailed.Message");
            String logFileUrl = logFile.getAbsolutePath();
            try {
                // The log path is turned into a URL so the HTML message can link to it. If that
                // fails, the plain absolute path is kept.
                logFileUrl = BrowserLauncher.converToURL(logFile).toString();
            }
            catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // Message arguments: {0} target file name, {1} restored note or empty text, {2} log
            // link, {3} log file name.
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

    /**
     * Obtains a suitable <code>File</code> object for selecting.<br/>
     *
     * The opens a JFileChooser to ask for a File to save the model onto. If the dialog is finished
     * using the approve_option, this method returns the selected <code>File</code> object with
     * correct extension. If <code>Cancel</code> was selected <code>null</code> is returned.<br/>
     * <br/>
     * Default file name is the "smod" file used for opening the model; or if <code>File</code>
     * object with new name is given as a parameter that is used.
     *
     * @param parent <code>Component</code> to be used as parent, whose middle will used for dialog
     *            placing.
     *
     * @param initialFile <code>File</code> object which name to used as a default name for the
     *            filechooser. (May be null)
     *
     * @return the selected <code>File</code> for a model to be saved onto with correct extension;
     *         or if dialog is canceled by the user, <code>null</code> is returned.
     */
    public File getFile(
            final Component parent,
            final File initialFile)
    {
        final ModelHandlingPlugin<T> plugin = getPlugin();
        JFileChooser chooser = createFileChooser(initialFile);

        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            // approveSelection checks the extended name but leaves the selection as typed, so the
            // extension is added again here.
            if (!chooser.getFileFilter().accept(file)) {
                file = new File(file.getParent(), file.getName() + '.'
                    + plugin.getFileFilter().getDefaultExtension());
            }
            return file;
        }
        return null;
    }

    /**
     * Builds the chooser on the event thread. The chooser field is read only after run has
     * finished.
     */
    private class FileChooserCreatorRunnable implements Runnable
    {
        private final File defaultFile;

        private JFileChooser chooser; // set during run() execution

        FileChooserCreatorRunnable(
                File defaultFile)
            {
            this.defaultFile = defaultFile;
        }

        @Override
        public void run()
        {
            ResourceBundle res = plugin.getResources();
            String type = plugin.getResourceType();
            File recentPath = RecentResource.getRecentDirectory(type);

            chooser = new JFileChooserExtension(recentPath, type, res);
            // Turning off the accept-all filter keeps the plugin's FileTypeFilter as the only
            // choice, which the casts in the chooser rely on.
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(plugin.getFileFilter());
            
            chooser.setDialogTitle(res.getString("SaveAsModelAction.SAVEAS"));
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setMultiSelectionEnabled(false);

            // With no default file the chooser opens in the recent directory with an empty name.
            if (defaultFile != null) {
                chooser.setSelectedFile(defaultFile);
            }

            chooser.setApproveButtonText(res.getString("SaveAsModelAction.SAVEAS"));
        }
    }

    protected JFileChooser createFileChooser(
            File defaultFile)
    {
        FileChooserCreatorRunnable fccr = new FileChooserCreatorRunnable(defaultFile);
        // Off the event thread the caller blocks until the runnable has built the chooser.
        if (!EventQueue.isDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(fccr);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        else {
            fccr.run();
        }
        return fccr.chooser;
    }

    /**
     * Reacts to plugin's events by changing action's enabled status.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        setEnabled(isModelEnabled());
    }

    /**
     * Checks whether the SaveAsModelAction may be enabled.
     *
     * @return <code>true</code> if there is a savable current model and the model handling plugin
     *         allows model actions, <code>false</code> otherwise
     */
    protected boolean isModelEnabled()
    {
        ModelHandlingPlugin<T> plugin = getPlugin();
        T currentModel = plugin.getCurrentModel();
        // Savability and plugin permission are checked on every plugin event. The constructors
        // only check that a model exists.
        return (currentModel != null) && currentModel.isSavable()
            && plugin.canModelActionsBeEnabled();
    }
}
