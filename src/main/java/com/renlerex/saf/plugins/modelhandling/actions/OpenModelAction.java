/*
 * Opens models into the model-handling plugin, either from a file dialog or from a file, folder,
 * resource or URL given by the caller. performAction runs openModel(Component) on a SwingWorker
 * thread. That method offers to save a modified current model, shows the open dialog and passes
 * each chosen resource to the private openModel(Resource, URL, boolean). The private method checks
 * file locks, closes the current model when only one model may be open, reads the model and asks
 * for its password. It then registers the model with the plugin, records recent files, feeds
 * zip-stored extension data to the plugin's handlers and fires a MODEL_OPENED event. The plugin's
 * busy flag and the perspective panel's wait cursor are set on entry to each open and restored in
 * its finally block, so nested and early-return paths all leave the UI idle.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.ExtensionDataHandler;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.ShowExceptionDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.Version;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.modelfactory.ModelFactoryPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.modelhandling.ui.SecuritySettingsPasswordDialog;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;
import com.renlerex.sai.pmi.IVersion;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action opens a model.<BR>
 *
 */
public class OpenModelAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>> {
    private static final Logger LOG = LoggerFactory.getLogger(OpenModelAction.class);

    private static final long serialVersionUID = 1L;

    /**
     * Passed to the dialog in createOpenDialog, and decides whether openModel(Component) reads
     * getSelectedResources or only getSelectedResource; protected with no setter here, so
     * subclasses change it directly.
     */
    protected boolean isMultiSelection = false;
    /**
     * Starting value for postProcessFile's local saveRecent; even when true, a file can still be
     * kept off the recent list by the recommended-files check there.
     */
    protected boolean isSaveRecent = true;

    /**
     * The public constructors enable the action at once, but reactToPluginEvent later recomputes
     * the enabled state on every plugin event.
     */
    public OpenModelAction(ModelHandlingPlugin<T> plugin) {
        super(plugin, "OpenModelAction", 0);
        setEnabled(true);
    }

    public OpenModelAction(ModelHandlingPlugin<T> plugin, int keyMask) {
        super(plugin, "OpenModelAction", keyMask);
        setEnabled(true);
    }

    /**
     * Unlike the public constructors this one does not call setEnabled(true), so the action starts
     * in whatever state the superclass gives it until the first plugin event.
     */
    protected OpenModelAction(
            ModelHandlingPlugin<T> plugin, String resourceName, String nameResource, String iconResource, int keyMask) {
        super(plugin, resourceName, nameResource, iconResource, keyMask);
    }

    /**
     * Set "saved to recent file list" flag
     *
     * @param isSaveRecent whether opened files are added to the recent file list
     */
    public void setSaveRecent(boolean isSaveRecent) {
        this.isSaveRecent = isSaveRecent;
    }

    @Override
    public void performAction(final ActionEvent event) {
        // The whole open flow, dialogs included, runs on the worker thread rather than the calling
        // thread; createOpenDialog copes with this by marshalling its setup onto the event
        // dispatch thread.
        SwingWorker worker = new SwingWorker("Open model") {
            @Override
            public Object construct() {
                // Set before any model is read, so anything during opening that resolves classes
                // through the thread's context class loader uses the application's class loader
                // rather than the worker's default.
                Thread.currentThread().setContextClassLoader(Application.getClassLoader());
                openModel(AbstractSafAction.getWindowComponentFromEvent(event));
                return null;
            }
        };
        worker.start();
    }

    /**
     * Open all possible models from a folder and collect
     * them to a container given as argument. NOTE: this does not place these
     * models to active set.
     *
     * @param folder Folder
     * @param store models stored here
     */
    public void openModels(File folder, Collection<T> store) {
        // A path that is not a directory is ignored without touching store.
        if (!folder.isDirectory()) {
            return;
        }

        ResourceBundle res = ((ModelHandlingPlugin<?>)getPlugin()).getResources();
        // listFiles returns null on an I/O error, which is treated the same as an empty folder.
        File files[] = folder.listFiles(((ModelHandlingPlugin<?>)plugin).getFileFilter());
        if (files == null) {
            return;
        }

        // Use progress monitor
        ProgressMonitor pm = new ProgressMonitor(
                    Application.getApplication().getFrame(),
                    res.getString("OpenModelAction.OPENING_FILE.TITLE"),
                    "",
                    0,
                    files.length);
        // The monitor's maximum is files.length and progress is set to the index before each file,
        // so with 3 files it shows 0, 1 and 2; the finally block closes it even if an open throws.
        try {
            for (int i=0; i < files.length ; i++) {
                pm.setProgress(i);
                pm.setNote(files[i].toString());
                if (files[i].isDirectory()) {
                    continue;
                }
                // Each file is opened with setCurrent false, so the plugin's current model is not
                // switched to it; a failed open shows its own error dialog and returns null, which
                // is skipped.
                T m = openModel(files[i], false);
                if (store != null && m != null) {
                    store.add(m);
                }
            }
        } finally {
            pm.close();
        }
    }

    /**
     * URL entry point: passes a null resource, so the private method takes its URL branch and
     * makes the result current.
     */
    public T openModel(URL url) {
        return openModel(null, url, true);
    }

    /**
     * Exactly one of resource or url is expected to be non-null. Returns the opened model, or the
     * current model when it already holds the same file or the user cancels closing it, or null on
     * any failure or cancellation. Any lock taken through fileInfo is released on every failing
     * path after it is created.
     */
    @SuppressWarnings("unchecked")
    private T openModel(Resource resource, URL url, boolean setCurrent) {
        // NOTE that either 'resource' or 'url' must be non-null
        Component parent = Application.getApplication().getFrame();
        ResourceBundle res = ((ModelHandlingPlugin<?>)plugin).getResources();

        PerspectivePanel p = Application.getApplication().getPerspective().getPerspectivePanel();
        // The wait cursor and busy flag set here are undone by the finally block below, except on
        // the locked-file cancel path, which returns before the try.
        p.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ((ModelHandlingPlugin<?>)plugin).setBusy(true, res.getString("OpenModelAction.BUSY_TRUE_DESCRIPTION"));
        T m = null;
        boolean setAsNew = false;
        File file = null;
        // Only file-backed resources are checked for locks; URLs and other resource kinds skip
        // straight to opening.
        if (resource instanceof ResourceFile) {
            file = ((ResourceFile)resource).getFile();
            if (file != null && ((ModelHandlingPlugin<?>)plugin).isFileLocked(file)) {
                setAsNew = askUserToOpenCopyOrCancel(parent, res, file);
                // Returning here bypasses the try/finally, so the busy flag and cursor must be
                // reset by hand before leaving.
                if (!setAsNew) {
                    ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_DESCRIPTION"));
                    p.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return null;
                }
            }
        }
        ModelHandlingPlugin.FileInfo fileInfo = null;
        String prettyFile;
        try {
            T current = (T)((ModelHandlingPlugin<?>)plugin).getCurrentModel();
            // Single-model mode only: if the current model holds the same file it is returned
            // as-is. When file is null (a URL or non-file resource) the equals test is false, so
            // the current model gets closed.
            if (!((ModelHandlingPlugin<?>)plugin).isMultiModelEnabled() && current != null) {
                if (plugin.getFile(current).equals(file)) {
                    ((ModelHandlingPlugin<?>)plugin).setBusy(false);
                    m = current;
                    return m;
                }
                // closeModel may prompt the user; if a current model is still present afterwards
                // the close was cancelled, and the old model is returned without opening anything.
                plugin.getCloseAction().closeModel(Application.getApplication().getFrame(), current);
                if (((ModelHandlingPlugin<?>)plugin).getCurrentModel() != null) {
                    // User has cancelled model close. Return previous one
                    return current;
                }
            }
            ((ModelHandlingPlugin<?>)plugin).setBusy(true);
            if(resource != null) {
                if(resource instanceof ResourceFile) {
                    try {
                        // The lock information is created before reading so that it exists whether
                        // or not the read succeeds; if creating it fails the open continues with
                        // fileInfo null and nothing to release later.
                        fileInfo = ((ModelHandlingPlugin<?>)plugin).createFileInfoForExistingModel(file);
                    } catch (Exception e) {
                        LOG.error("Problem creating lock file", e);
                    }
                }
                m = (T)Model.openModel(resource);
            } else {
                m = (T)Model.openModel(url);
            }

            // A null result from Model.openModel is a silent failure: no dialog, just the lock
            // released.
            if(m == null) {
                if(fileInfo != null) {
                    fileInfo.releaseLock();
                }
                return null;
            }

            // Rejecting or cancelling the password dialog discards the model before it is added to
            // the plugin, so nothing needs to be removed.
            if(!isModelPasswordPassed(m)) {
                m = null;
                if(fileInfo != null) {
                    fileInfo.releaseLock();
                }
                return null;
            }
            // The version read from the source is captured here and written back after
            // setCalculators, addModel, updateModel and the event. Whatever those steps do to the
            // version, the opened model ends with the version it was loaded with.
            IVersion version = m.getVersion();
            setCalculators(m);
            plugin.addModel(m);
            if (setCurrent) {
                plugin.setCurrentModel(m);
            }
            // File resources go through postProcessFile, whose return value (the copy name when
            // opening a copy) replaces file. Other resources get a path-less File built from the
            // resource name. URLs only have their extension data read.
            if (resource instanceof ResourceFile) {
                file = postProcessFile(file != null ? file : ((ResourceFile)resource).getFile(), res, m, setAsNew, fileInfo);
            } else if (resource != null) {
                File fileWithoutPath = new File(resource.getName());
                ((Model)m).setFile(fileWithoutPath);
                plugin.setResource(resource, m);
            } else {
                handleExtensionData(url);
            }
            // Modified is cleared only after updateModel and the MODEL_OPENED event, so changes
            // made by listeners during opening do not leave a freshly opened model marked as
            // modified.
            plugin.updateModel(m, this);

            // Inform plug-in state listeners of the new model
            plugin.firePlugInStateChangedEvent(
                        new ModelHandlingPluginStateChangedEvent<T> (
                                this, plugin, m, ModelHandlingPluginStateEventTypes.MODEL_OPENED));

            ((Model)m).setModified(false);
            ((Model)m).setVersion((Version)version);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_DESCRIPTION"));
        } catch (java.io.FileNotFoundException e) {
            // The extra log line is written only when a file is known and is missing or
            // unreadable; the dialog is shown in every case.
            if (file != null && !file.exists()) {
                LOG.error("File not found", e);
            } else if (file != null && !file.canRead()) {
                LOG.error("Cannot read file", e);
            }
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.ErrorInOpeningText", e);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"), e);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (java.io.StreamCorruptedException e) {
            LOG.error("Corrupted file", e);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.ReadErrorText", e);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"), e);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (java.io.InterruptedIOException ie) {
            /* Reading was cancelled and no exception is generated */
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"));
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        }
        catch (java.io.IOException ioe) {
            // Generic I/O failures and ClassCastException below share the ReadErrorText message;
            // ClassNotFoundException and any other Throwable use UnsupportedFileText.
            LOG.error("Problem reading file", ioe);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.ReadErrorText", ioe);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"), ioe);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (ClassCastException cce) {
            LOG.error("Problem reading file", cce);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.ReadErrorText", cce);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"), cce);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (java.lang.ClassNotFoundException cnfe) {
            LOG.error("Problem reading file", cnfe);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.UnsupportedFileText", cnfe);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"), cnfe);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (IllegalStateException ex) {
            LOG.error("Problem reading file", ex);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (OutOfMemoryError e) {
            LOG.error("Problem reading file", e);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.ReadErrorText", e);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false, res.getString("OpenModelAction.BUSY_FALSE_EXCEPTION"));
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } catch (Throwable t) {
            LOG.error("Problem reading file", t);
            prettyFile = getPrettyName(file, resource, url);
            showErrorMessage(prettyFile, parent, res, "OpenModelAction.UnsupportedFileText", t);
            ((ModelHandlingPlugin<?>)plugin).setBusy(false);
            if(fileInfo != null) {
                fileInfo.releaseLock();
            }
            return null;
        } finally {
            ((ModelHandlingPlugin<?>)plugin).setBusy(false);
            // This finally also runs for the early returns inside the try (same file already open,
            // close cancelled), so every path after the lock check leaves the plugin idle and the
            // cursor normal.
            p.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // Reached only when the try completes without returning early or throwing.
        return m;
    }

    /**
     * Passes when the model has no security settings or they are already validated for opening.
     * Otherwise a password dialog is shown with a status text chosen in this order: expired first,
     * then a master-only text when there is no open password, else the plain open text. The check
     * fails if the dialog ends with button 0 or the settings are still not valid.
     */
    @SuppressWarnings("unchecked")
    private boolean isModelPasswordPassed(IModel m) {
        ModelSecuritySettings securitySettings = ((Model)m).getSecuritySettings();
        // Ask password
        if(securitySettings != null && !securitySettings.isValidatedForOpen()) {
            String statusText = SecuritySettingsPasswordDialog.OPEN_TEXT;
            if (securitySettings.isExpired()) {
                statusText = SecuritySettingsPasswordDialog.OPEN_TEXT_EXPIRED;
            } else if(!securitySettings.isOpenPassword()) {
                statusText = SecuritySettingsPasswordDialog.OPEN_TEXT_MASTER;
            }
            SecuritySettingsPasswordDialog dlg = new SecuritySettingsPasswordDialog(securitySettings, false, statusText);
            Ui.centerInContainer(dlg, dlg.getParent());
            dlg.setVisible(true);
            if(dlg.getButton() == 0 ||
                    !dlg.isValidSecuritySettings())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The message shows the file name and the time of its last lock. The options are index 0
     * Cancel and index 1 open a copy, so only index 1 returns true; closing the dialog gives
     * JOptionPane.CLOSED_OPTION (-1) and counts as cancel.
     */
    private boolean askUserToOpenCopyOrCancel(Component parent, ResourceBundle res, File file) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((ModelHandlingPlugin<?>)plugin).getLastLocked(file));
        Object[] args = {file.getName(), cal.getTime()};
        String msg = MessageFormat.format(res.getString("OpenModelAction.FileLocking.Message"), args);
        String title = ((ModelHandlingPlugin<?>)plugin).getString("OpenModelAction.FileLocking.Title");

        // Create option dialog where user can choose either open copy or cancel
        int msgType = JOptionPane.QUESTION_MESSAGE;
        Icon icon = null;
        Object[] options = new Object[] {
                res.getString("OpenModelAction.Cancel"),
                res.getString("OpenModelAction.OpenaCopyAction.NAME")
        };
        Object defaultOption = null;

        int selected = JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.DEFAULT_OPTION, msgType, icon, options, defaultOption);

        return selected == 1; // should be "open copy" selected
    }

    /**
     * Picks the most specific location available: the file's absolute path, else the resource's
     * pretty location, else the URL text.
     */
    private String getPrettyName(File file, Resource r, URL url) {
        return file != null ? file.getAbsolutePath() :
            r != null ? ResourceUtils.getPrettyLocation(r) : url.toString();
    }

    /**
     * The dialog text is the localized description with the location appended directly, so any
     * separator must come from the resource string.
     */
    private void showErrorMessage(String prettyFile, Component parent, ResourceBundle res, String descriptionRes, Throwable e) {
        String title = res.getString("OpenModelAction.ReadErrorTitle");
        String descriptiveText = res.getString(descriptionRes) + prettyFile;
        ShowExceptionDialog.show(parent, title, descriptiveText, e);
    }

    /**
     * Registers file-based models with the plugin and returns the name the model should be known
     * by. When opening a copy, the name is rebuilt from the MakeACopyOfFile pattern. For example,
     * "house.xyz" is split into "house" and ".xyz" (the dot kept in the extension) and placed in
     * the same directory. The model is marked new but its file is set to the original path.
     * Extension data and the recent list always use the original file.
     */
    private File postProcessFile(File file, ResourceBundle res, T model, boolean setAsNew, ModelHandlingPlugin.FileInfo fileInfo) throws FileNotFoundException {
        File returnFile = file;
        if (setAsNew) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf(".");
            String extension = dot < 0 ? "" : fileName.substring(dot);
            // Drops the extension, e.g. "house.xyz" becomes "house".
            fileName = dot < 0 ? fileName : fileName.substring(0, dot);
            String newName = MessageFormat.format(
                    res.getString("OpenModelAction.MakeACopyOfFile"),
                    new Object[] { fileName, extension });
            returnFile = new File(file.getParentFile(), newName);
            ((Model)model).setIsNew(true);
            ((Model)model).setFile(file);
        }
        plugin.setFile(fileInfo, model);

        handleExtensionData(file);

        // Starts from isSaveRecent and scans the recommended files. A null entry or null resource
        // is skipped. Any non-file resource stops recording outright, and so does an entry whose
        // file equals this one. For example, with [a.xyz, a URL resource], opening b.xyz is not
        // recorded because the loop stops at the URL entry.
        boolean saveRecent= isSaveRecent;
        for (StatefulResource sf : ((ModelHandlingPlugin<?>)plugin).getRecommendedFiles()) {
            if (sf == null)
                continue;
            Resource resource = sf.getResource();
            if (resource == null)
                continue;
            if (!(resource instanceof ResourceFile)) {
                saveRecent=false;
                break;
            }
            File f = ((ResourceFile)resource).getFile();
            if(f.equals(file)) {
                saveRecent = false;
                break;
            }
        }

        if(saveRecent) {
            String t = ((ModelHandlingPlugin<?>)plugin).getResourceType();
            RecentResource.addRecentFiles(t, 0, file);
        }
        // The copy name when setAsNew, otherwise the file that was passed in.
        return returnFile;
    }

    public T openModel(File file) {
        return openModel(file, true);
    }

    public T openModel(Resource r) {
        return openModel(r, true);
    }

    /**
     * Wraps the file in a ResourceFile of the plugin's resource type so it goes through the same
     * path as dialog selections, including the lock check.
     */
    public T openModel(File f, boolean setCurrent) {
        return openModel(new ResourceFile(f,
                ((ModelHandlingPlugin<?>) getPlugin()).getResourceType()),
                null, setCurrent);
    }

    public T openModel(Resource r, boolean setCurrent) {
        return openModel(r, null, setCurrent);
    }

    /**
     * Reads extension data stored as extra entries in a zipped model file. The function returns
     * quietly when no handlers exist or when the ZipInputStream probe finds no entry; that probe
     * is what happens for a file that is not a zip. The first entry is always skipped. Each later
     * entry goes to the first handler whose key equals the entry name. A handler that throws is
     * logged but still counts as having read the entry. Every error is logged, never thrown.
     */
    private void handleExtensionData(File f) {
        ExtensionDataHandler dataHandlers[] =
            ((ModelHandlingPlugin<?>)plugin).getExtensionDataHandlers();
        if (dataHandlers == null || dataHandlers.length == 0)
            return;

        try {
            // Check whether file is zip
            try (ZipInputStream zi = new ZipInputStream(new FileInputStream(f))) {
                if (zi.getNextEntry() == null) {
                    return;
                }
            }

            try (ZipFile zf = new ZipFile(f)) {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                if (!entries.hasMoreElements()) {
                    return;
                }
                entries.nextElement();

                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String name = e.getName();

                    boolean readData = false;
                    for (ExtensionDataHandler dataHandler : dataHandlers) {
                        if (!dataHandler.getKey().equals(name))
                            continue;
                        try {
                            dataHandler.readData(zf.getInputStream(e));
                        } catch (Exception ex) {
                            LOG.error("Error in handler : "+ dataHandler.getKey(), ex);
                        }
                        readData = true;
                        break;
                    }
                    if (!readData)
                        LOG.error("No handler for " + name);
                }
            }
        } catch (Exception ex) {
            LOG.error("Error reading extension data", ex);
        }
    }

    /**
     * Same matching rules as the File version, but streamed once from the URL. Each handler reads
     * directly from the shared zip stream, which ends at the current entry's end. A handler must
     * not close it, or the remaining entries cannot be read.
     */
    private void handleExtensionData(URL url) {
        ExtensionDataHandler dataHandlers[] =
            ((ModelHandlingPlugin<?>)plugin).getExtensionDataHandlers();
        if (dataHandlers == null || dataHandlers.length == 0)
            return;

        try (ZipInputStream zis = new ZipInputStream(url.openStream())) {
            // Skip the first entry
            ZipEntry e = zis.getNextEntry();
            String name = null;
            // The entry fetched just above is the skipped first entry; the loop starts from the
            // second.
            for(e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
                name = e.getName();

                boolean readData = false;
                for (ExtensionDataHandler dataHandler : dataHandlers) {
                    if (!dataHandler.getKey().equals(name))
                        continue;
                    try {
                        dataHandler.readData(zis);
                    } catch (Exception ex) {
                        LOG.error("Error in handler : "+ dataHandler.getKey(), ex);
                    }
                    readData = true;
                    break;
                }
                if (!readData)
                    LOG.error("No handler for " + name);
            }
        } catch (Exception ex) {
            LOG.error("Error reading extension data", ex);
        }
    }

    /**
     * Entry point for the dialog flow. In single-model mode with a modified current model, Yes
     * saves it first, Cancel aborts with null, and No continues unsaved. Closing the confirm
     * dialog returns CLOSED_OPTION, which matches neither case and also continues. Returns null
     * rather than an empty array when nothing was opened.
     */
    public IModel[] openModel(Component parent) {
        ((ModelHandlingPlugin<?>)plugin).setBusy(true);
        T current = (T)((ModelHandlingPlugin<?>)plugin).getCurrentModel();
        if (!((ModelHandlingPlugin<?>)plugin).isMultiModelEnabled() && current != null && current.isModified(true)) {
            Object[] args = { current.getDisplayName() };
            String message = MessageFormat.format(((ModelHandlingPlugin<?>)plugin).getResources().
                    getString("OpenModelAction.MODEL_HAS_CHANGED"), args);

            int reply = JOptionPane.showConfirmDialog(parent, message, "",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch(reply) {
                case JOptionPane.YES_OPTION:
                    plugin.getSaveAction().saveModel(current, parent);
                    break;
                case JOptionPane.CANCEL_OPTION:
                    ((ModelHandlingPlugin<?>)plugin).setBusy(false);
                    return null;
            }
        }

        // Open file dialog
        String title = ((ModelHandlingPlugin<?>)plugin).getString("OpenModelAction.DialogTitle");
        String t = ((ModelHandlingPlugin<?>)plugin).getResourceType();
        // Falls back to the application directory when no recent directory is stored for this
        // resource type.
        File recentPath = RecentResource.getRecentDirectory(t);
        if (recentPath == null) {
            recentPath = new File(Session.getApplicationDirectory());
        }

        // Use an absolute default directory on Mac
        if (Utils.isMac && !recentPath.isAbsolute()) {
            recentPath = new File(recentPath.getAbsolutePath());
        }
        final SafOpenDialog dialog = createOpenDialog(parent, title, recentPath);

        List<Resource> resources;
        IModel model;
        ArrayList<IModel> models = new ArrayList<>();
        try {
            // Anything other than approval (cancel or error) opens nothing and returns null.
            if(dialog.showOpenDialog() == JFileChooser.APPROVE_OPTION) {
                if(isMultiSelection) {
                    resources = dialog.getSelectedResources();
                    for (Resource r : resources) {
                        if(r == null) {
                            continue;
                        }
                        if (r instanceof ResourceFile) {
                            File f = ((ResourceFile)r).getFile();
                            // A selection equal to the current model's file is skipped rather than
                            // reopened. File resources are compared with File.equals on their
                            // paths; other resources are compared by name against the current
                            // model's file name.
                            if((current == null) || !f.equals(plugin.getFile(current))) {
                                model = openModel(r);
                                if(model != null) {
                                    models.add(model);
                                }
                            }
                        } else {
                            if ((current == null)
                                    || !r.getName().equals(
                                            plugin
                                                    .getFile(current).getName())) {
                                model = openModel(r);
                                if(model != null) {
                                    models.add(model);
                                }
                            }
                        }
                    }
                } else {
                    Resource r = dialog.getSelectedResource();
                    if(r != null) {
                        // In single selection, non-file resources are always opened, with no name
                        // comparison as in the multi-selection branch.
                        if((current == null) || !(r instanceof ResourceFile)
                                || !((ResourceFile)r).getFile().equals(plugin.getFile(current))) {
                            model = openModel(r);
                            if(model != null) {
                                models.add(model);
                            }
                        }
                    }
                }
            }
        } finally {
            ((ModelHandlingPlugin<?>)plugin).setBusy(false);
        }

        return (models.isEmpty()) ? null : models.toArray(new IModel[ models.size() ]);
    }

    /**
     * The dialog is built on the calling thread, but its multi-selection and default directory are
     * applied on the event dispatch thread. invokeAndWait is used when called from a worker such
     * as performAction's. If that fails it is only logged, and the dialog is returned without
     * those settings.
     */
    private SafOpenDialog createOpenDialog(Component parent, String title,
            final File recentPath) {
        final SafOpenDialog dialog = new SafOpenDialog(parent, title,
                ((ModelHandlingPlugin<?>) plugin).getResourceType(),
                ((ModelHandlingPlugin<?>) plugin).getFileFilter());
        Runnable configureDialogRunnable = new Runnable() {
            @Override
            public void run() {
                dialog.setMultiSelectionEnabled(isMultiSelection);
                dialog.setDefaultDirectory(recentPath);
            }
        };

        if(!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(configureDialogRunnable);
            } catch (InvocationTargetException e) {
                LOG.error("", e);
            } catch (InterruptedException e) {
                LOG.error("", e);
            }
        } else {
            configureDialogRunnable.run();
        }
        return dialog;
    }

    /**
     * Hands every component of the model to the plugin's model factory to attach calculators; it
     * must run before addModel so the model is complete when registered.
     */
    public void setCalculators(IModel m) {
        Enumeration<?> components = ((Model)m).getComponents();
        ModelFactoryPlugin<T> mp = plugin.getModelFactory();
        for(; components.hasMoreElements();) {
            mp.setCalculators((IComponent)components.nextElement());
        }
    }

    /**
     * Recomputed on every plugin state change: enabled only when several models may be open and
     * the plugin allows model actions. In single-model mode the first event disables the action
     * even though the public constructors enabled it.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event) {
        setEnabled(((ModelHandlingPlugin<?>)plugin).isMultiModelEnabled() && ((ModelHandlingPlugin<?>)plugin).canModelActionsBeEnabled());
    }
}
