/*
 * Keeps the list of open models and the resource each one was loaded from or saved to, and can
 * hold lock files beside those files. It also passes plugin state events to the open, new, close
 * and save actions so they can refresh. Each model maps to a FileInfo that records a modification
 * time. When locking is enabled and the model is not new, that FileInfo also holds a lock on a
 * sibling file named "~$" plus the file name, which removeModel and exit release. The current
 * model is read from and written to the model factory. When closing, modified savable models are
 * offered for saving through a confirm dialog for one model or a multi-model save panel for
 * several.
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.ExtensionDataHandler;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AskBeforeClosingPlugin;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.CommitChangesDialog;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.modelfactory.ModelFactoryPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.CloseAllModelsAction;
import com.renlerex.saf.plugins.modelhandling.actions.CloseModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.DeleteModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.NewModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.OpenModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.OpenRecommendedFilesAction;
import com.renlerex.saf.plugins.modelhandling.actions.RevertModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.SaveAllModelsAction;
import com.renlerex.saf.plugins.modelhandling.actions.SaveAsModelAction;
import com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction;
import com.renlerex.saf.plugins.modelhandling.ui.MultiModelSavePanel;
import com.renlerex.saf.plugins.modelhandling.ui.SecuritySettingsPasswordDialog;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This Plug-in handles some common model related tasks (open, save, close...)
 * for an application. It creates actions for these tasks and updates the model
 * related data in these actions.
 *
 *
 *
 * @param <T>
 *            the specific type of model this plugin handles
 */
public abstract class ModelHandlingPlugin<T extends IModel> extends DefaultPlugIn
	implements StatefulFileHandler, AskBeforeClosingPlugin
{

    //begin resource locking

    /**
     * FileInfo contains the file chosen by the user, the modification time and
     * the corresponding modification time of the file the user has last
     * accessed to load or save the model, the channel and the lock, if locking
     * has been enabled by the application.
     */
    public static final class FileInfo
    {
	/**
	 * Compared with equals in setFile and setResource to decide whether an existing entry can be
	 * kept.
	 */
	private final Resource resource;
	/**
	 * Last modification time of the file on disk for file resources, or the clock time of the last
	 * update for other resources; getSavedTime returns it without refreshing.
	 */
	private long modified;
	/**
	 * Channel and lock on the lock file: both are null when locking is off, when the resource is
	 * not a file, or when locking failed.
	 */
	private FileChannel channel;
	private FileLock lock;

	/**
	 * Non-file resources never get a lock, whatever the lock flag says; they are stamped with the
	 * current time instead.
	 */
	private FileInfo(Resource resource, boolean lock)
	{
	    this.resource = resource;
	    if (resource instanceof ResourceFile) {
		lockFile((ResourceFile) resource, lock);
	    } else {
		modified = System.currentTimeMillis();
		channel = null;
		this.lock = null;
	    }
	}

	/**
	 * Writes the session user name into the lock file, truncating it, then reopens it read-write
	 * and takes an exclusive lock with FileChannel.lock, which blocks until granted. On an I/O
	 * failure the error is printed and the entry simply stays unlocked.
	 */
	private void lockFile(ResourceFile resource, boolean lock)
	{
	    modified = resource.getFile().lastModified();
	    FileChannel channelTmp = null;
	    FileLock lockTmp = null;
	    if (lock) {
		resource.getFile();
		File lockFile = getLockFile(resource);
		if (lockFile != null) {
		    try {
			// writeChars stores each character as two bytes, so a five-character name gives a
			// ten-byte file.
			final DataOutputStream os = new DataOutputStream(new FileOutputStream(lockFile));
			os.writeChars(Session.getUserName());
			os.close();
			// The channel stays open in the field because closing a channel releases the locks
			// taken through it.
			channelTmp = (new RandomAccessFile(lockFile, "rw")).getChannel();
			lockTmp = channelTmp.lock();
		    } catch (FileNotFoundException e) {
			System.err.println("Failed to lock the file :" + lockFile);
		    } catch (IOException e) {
			System.err.println("Failed to lock the file :" + lockFile);
		    }
		}
	    }
	    channel = channelTmp;
	    this.lock = lockTmp; // To ensure "atomic" behavior. Both lock and channel should be null or a valid value.
	}

	/**
	 * Only file resources have a lock file; anything else yields null, which callers treat as "no
	 * lock file".
	 */
	private static File getLockFile(Resource resource)
	{
	    if (resource instanceof ResourceFile) {
		return getLockFile(((ResourceFile) resource).getFile());
	    }
	    return null;
	}

	/**
	 * Returns null when the file or its directory is not writable, or when the file is itself a
	 * lock file. For example, a.smct in /data gives /data/~$a.smct, while ~$a.smct gives null. A
	 * file that does not exist fails canWrite, so it gets no lock file either.
	 */
	private static File getLockFile(File file)
	{
	    File lockFile = null;
	    if (file.canWrite() &&
		(file.getParentFile() == null || file.getParentFile().canWrite()) &&
		!file.getName().startsWith("~$")) {
		lockFile = new File(file.getParent(), "~$" + file.getName());
	    }
	    return lockFile;
	}

	/**
	 * Probes with a non-blocking tryLock on the lock file: a null result means another process
	 * holds it. A lock held elsewhere in this JVM throws OverlappingFileLockException and counts
	 * as not locked. A missing lock file or an I/O error also gives false.
	 */
	private static boolean isFileLocked(File file)
	{
	    boolean result = false;
	    File lockFile = getLockFile(file);
	    if (lockFile != null && lockFile.exists()) {
		try {
		    FileChannel channelTmp = (new RandomAccessFile(lockFile, "rw")).getChannel();
		    try {
			FileLock lockTmp = channelTmp.tryLock();
			result = lockTmp == null;
		    } finally {
			// Closing the channel also releases any lock the probe itself just acquired.
			channelTmp.close();
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (OverlappingFileLockException e) {
		    result = false;
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    return result;
	}

	/**
	 * Refreshes the time from disk for files, or to now otherwise; getModifiedTime and
	 * updateSavedTime both go through here.
	 */
	public void updateTime()
	{
	    if (resource instanceof ResourceFile) {
		modified = ((ResourceFile) resource).getFile().lastModified();
	    } else {
		modified = System.currentTimeMillis();
	    }
	}

	/**
	 * Releases the lock, closes its channel and deletes the lock file, and does nothing if no lock
	 * was ever taken. If the lock is already invalid, release is skipped but the file is still
	 * deleted. The lock-file path is recomputed, so the file is deleted only while the file and
	 * its directory are still writable.
	 */
	public void releaseLock()
	{
	    if (lock != null && resource instanceof ResourceFile) {
		try {
		    if (lock.isValid()) {
			lock.release();
			channel.close();
		    }
		    File lockFile = getLockFile(resource);
		    if (lockFile != null && lockFile.exists()) {
			lockFile.delete();
		    }
		} catch (ClosedChannelException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	private File getFile()
	{
	    return resource instanceof ResourceFile ? ((ResourceFile) resource).getFile() : null;
	}
    }
    /**
     * Maps each model to its FileInfo. setFile and setResource add entries, and removeModel
     * removes them; an entry is also rebuilt when a lock becomes needed. exit and isFileLocked
     * iterate over it.
     */
    private final HashMap<T, FileInfo> files = new HashMap<T, FileInfo>()
    {
	private static final long serialVersionUID = 1L;

	@Override
	public FileInfo put(T key, FileInfo value)
	{
	    return super.put(key, value);
	}

	@Override
	public void putAll(Map<? extends T, ? extends FileInfo> m)
	{
	    super.putAll(m);
	}
    };

    //end resource locking

    public File getFile(T model)
    {
	// Null for a model with no entry or with a non-file resource.
	final FileInfo info = files.get(model);
	return info != null ? info.getFile() : null;
    }

    public Resource getResource(T model)
    {
	final FileInfo info = files.get(model);
	return info != null ? info.resource : null;
    }

    /**
     * Returns the time recorded at the last refresh without touching the disk, or -1 when the
     * model has no entry.
     */
    protected long getSavedTime(T model)
    {
	final FileInfo info = files.get(model);
	return info != null ? info.modified : -1;
    }

    /**
     * Unlike getSavedTime, this overwrites the stored time first, so any comparison of the two
     * must read getSavedTime before calling this.
     */
    protected long getModifiedTime(T model)
    {
	final FileInfo info = files.get(model);
	if (info != null) {
	    info.updateTime();
	}
	return info != null ? info.modified : -1;
    }

    /**
     * Stores the current disk time (or now, for non-file resources) as the saved time; no effect
     * for models with no entry.
     */
    public void updateSavedTime(T model)
    {
	final FileInfo info = files.get(model);
	if (info != null) {
	    info.updateTime();
	}
    }

    /**
     * Takes the lock right away when locking is enabled; unlike setResource, it does not check
     * whether the model is new.
     */
    public FileInfo createFileInfoForExistingModel(File file)
    {
	final boolean lockingNeeded = isFileLocksEnabled();
	return new FileInfo(new ResourceFile(file, getResourceType()), lockingNeeded);
    }

    /**
     * Keeps the existing entry, and does not store info, when both are for the same resource and
     * either no lock is needed or one is already held. For the same resource with a missing but
     * needed lock, the entry is replaced by info. For a different resource, the old lock is
     * released first.
     */
    public void setFile(FileInfo info, T model)
    {
	FileInfo currentInfo = files.get(model);
	// New models count as not needing a lock; the model must also be a Model for this cast to
	// succeed.
	final boolean lockingNeeded = isFileLocksEnabled() && !((Model) model).getIsNew();
	if (currentInfo != null) {
	    if (currentInfo.resource.equals(info.resource)) {
		if (!lockingNeeded || currentInfo.lock != null) {
		    // locking already up to date
		    return;
		}
		// Reached only when a lock is needed and none is held, so the old lock is null and there
		// is nothing to release.
		files.remove(model);
	    } else {
		currentInfo.releaseLock();
	    }
	}
	files.put(model, info);
    }

    /**
     * Same decision as setFile, but builds the FileInfo itself, locking only when locking is
     * enabled and the model is not new. For example, saving a new model with locking on stores an
     * unlocked entry. A later call with the same resource, once the model is no longer new,
     * replaces that entry with a locked one.
     */
    public void setResource(Resource resource, T model)
    {
	FileInfo currentInfo = files.get(model);
	final boolean lockingNeeded = isFileLocksEnabled() && !((Model) model).getIsNew();
	if (currentInfo != null) {
	    if (currentInfo.resource.equals(resource)) {
		if (!lockingNeeded || currentInfo.lock != null) {
		    // locking already up to date
		    return;
		}
		files.remove(model);
	    } else {
		currentInfo.releaseLock();
	    }
	}
	files.put(model, new FileInfo(resource, lockingNeeded));
    }

    /**
     * Drops the model from the list and its entry from the map; the lock is released only while
     * locking is enabled.
     */
    public void removeModel(T model)
    {
	models.remove(model);
	FileInfo info = files.get(model);
	if (info != null) {
	    if (isFileLocksEnabled) {
		info.releaseLock();
	    }
	    files.remove(model);
	}
    }

    public void addModel(T model)
    {
	models.add(model);
    }

    /**
     * Vector.add throws ArrayIndexOutOfBoundsException when i is negative or greater than the
     * current size.
     */
    public void addModel(int i, T model)
    {
	models.add(i, model);
    }

    /**
     * Handed to the save panel that getCommitablePanelForClosing builds.
     */
    private boolean saveState = false;

    public void setSaveState(boolean state)
    {
	saveState = state;
    }

    public boolean getSaveState()
    {
	return saveState;
    }

    private boolean isMultiModelEnabled = false;

    private ModelFactoryPlugin<T> modelFactory;

    private FileTypeFilter fileFilter;

    /**
     * These are built with this plugin before the constructor body runs. Subclasses can swap them
     * through the protected setters, and update forwards events to most of them.
     */
    private CloseModelAction<T> closeAction = new CloseModelAction<>(this);
    private CloseAllModelsAction<T> closeAllAction = new CloseAllModelsAction<>(this);

    private SaveModelAction<T> saveAction = new SaveModelAction<>(this);
    private SaveAllModelsAction<T> saveAllAction = new SaveAllModelsAction<>(this);
    private SaveAsModelAction<T> saveAsAction = new SaveAsModelAction<>(this);

    private NewModelAction<T> newAction = new NewModelAction<>(this);

    private OpenModelAction<T> openAction = new OpenModelAction<>(this);

    /**
     * Null until setOpenRecommendedFileAction is called; update checks for that.
     */
    private OpenRecommendedFilesAction<T> openRecommendedFilesAction;

    /**
     * Open models in insertion order; getModels exposes only a read-only view, so changes go
     * through addModel and removeModel.
     */
    private final Vector<T> models = new Vector<>();

    private RevertModelAction<T> revertAction = new RevertModelAction<>(this);

    private DeleteModelAction<T> deleteAction = new DeleteModelAction<>(this);

    /**
     * Called from the constructor before subclass fields are initialised, so implementations
     * cannot rely on their own instance fields.
     */
    public abstract String getResourceType();

    /**
     * If no recent directory is recorded for this resource type, the default model path is added,
     * provided it is an existing directory. The constructor then registers icons for the two model
     * extensions with the open dialog. getDefaultModelPath is also called before subclass fields
     * exist.
     */
    public ModelHandlingPlugin(ModelFactoryPlugin<T> modelFactory)
    {
	this.modelFactory = modelFactory;

	final ImageIcon smctIcon = Icons.getIcon("/icons/file/smct_16x16.png");
	final ImageIcon smvIcon = Icons.getIcon("/icons/file/smv_16x16.png");
	final String type = getResourceType();
	File directory = RecentResource.getRecentDirectory(type);
	if (directory == null) {
	    directory = getDefaultModelPath();
	    if (directory != null && directory.isDirectory()) {
		RecentResource.addRecentDirectories(type, directory);
	    }
	}

	SafOpenDialog.registerIcon(ResourceType.Model.name(), ".smct", smctIcon);
	SafOpenDialog.registerIcon(ResourceType.Model.name(), ".smv", smvIcon);
    }

    @Override
    public abstract Collection<StatefulResource> getRecommendedFiles();

    /**
     * Model actions are allowed only while the plugin is not busy.
     */
    public boolean canModelActionsBeEnabled()
    {
	return !isBusy();
    }

    public SaveModelAction<T> getSaveAction()
    {
	return saveAction;
    }

    public NewModelAction<T> getNewAction()
    {
	return newAction;
    }

    public CloseModelAction<T> getCloseAction()
    {
	return closeAction;
    }

    public SaveAsModelAction<T> getSaveAsAction()
    {
	return saveAsAction;
    }

    public OpenModelAction<T> getOpenAction()
    {
	return openAction;
    }

    public RevertModelAction<T> getRevertAction()
    {
	return revertAction;
    }

    public DeleteModelAction<T> getDeleteAction()
    {
	return deleteAction;
    }

    public T getCurrentModel()
    {
	// Null when the plugin was built without a factory.
	return modelFactory != null ? modelFactory.getModel() : null;
    }

    public void setOpenRecommendedFileAction(OpenRecommendedFilesAction<T> openRecommendedFilesAction)
    {
	this.openRecommendedFilesAction = openRecommendedFilesAction;
    }

    public OpenRecommendedFilesAction<T> getOpenRecommendedAction()
    {
	return openRecommendedFilesAction;
    }

    /**
     * Marks the current model modified if it is not already. With force, it collects the submodels
     * changed since the last forced call and advances latestModificationTime. It then marks the
     * model again and fires MODEL_MODIFIED listing those submodels. Without force, only the save
     * action is refreshed, with a null event.
     */
    public void setModelModified(boolean force)
    {
	final T currentModel = getCurrentModel();
	if (currentModel != null) {
	    if (!currentModel.isModified(true)) {
		getCurrentModel().setModified();
	    }
	    if (force) {
		ArrayList<Model> modified = new ArrayList<>(2);
		// save modification time for subModels that have changed
		latestModificationTime = getSubModelsModifiedSince(latestModificationTime, modified);
		getCurrentModel().setModified();
		firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<>(this, this, modified
			.toArray(new Model[modified.size()]), ModelHandlingPluginStateEventTypes.MODEL_MODIFIED));
	    } else {
		getSaveAction().reactToPluginEvent(null);
	    }
	}
    }

    /**
     * Threshold for the next forced setModelModified. update resets it to 0 on MODEL_OPENED or
     * MODEL_CLOSED, so the next forced call reports every submodel with a positive time.
     */
    private long latestModificationTime = 0;

    /**
     * Walks the current model's Model entities and adds each one whose time is strictly after
     * time. It returns the largest time seen, not just among those added. For example, times 5, 9
     * and 3 with time 5 add only the 9 and return 9. With no entities it returns 0.
     */
    private long getSubModelsModifiedSince(long time, ArrayList<Model> modified)
    {
	final Model m = (Model) getCurrentModel();
	long latestTime = 0;
	final Enumeration<Model> models = m.getEntities(Model.class);
	while (models.hasMoreElements()) {
	    final Model model = models.nextElement();
	    long modTime = model.getModificationTime();
	    if (modTime > time) {
		modified.add(model);
	    }
	    latestTime = Math.max(latestTime, modTime);
	}
	return latestTime;
    }

    public boolean isMultiModelEnabled()
    {
	return isMultiModelEnabled;
    }

    protected void setMultiModelEnabled(boolean multiModelEnabled)
    {
	isMultiModelEnabled = multiModelEnabled;
    }

    public SaveAllModelsAction<T> getSaveAllAction()
    {
	return saveAllAction;
    }

    public CloseAllModelsAction<T> getCloseAllAction()
    {
	return closeAllAction;
    }

    /**
     * Requires a factory; unlike getCurrentModel there is no null check here.
     */
    public void setCurrentModel(T model)
    {
	modelFactory.setModel(model);
    }

    public ModelFactoryPlugin<T> getModelFactory()
    {
	return modelFactory;
    }

    public void setFileFilter(FileTypeFilter filefilter)
    {
	fileFilter = filefilter;
    }

    public FileTypeFilter getFileFilter()
    {
	return fileFilter;
    }

    protected void setCloseAction(CloseModelAction<T> closeaction)
    {
	closeAction = closeaction;
    }

    protected void setCloseAllAction(CloseAllModelsAction<T> closeallaction)
    {
	closeAllAction = closeallaction;
    }

    protected void setSaveAction(SaveModelAction<T> saveaction)
    {
	saveAction = saveaction;
    }

    protected void setSaveAllAction(SaveAllModelsAction<T> saveallaction)
    {
	saveAllAction = saveallaction;
    }

    protected void setSaveAsAction(SaveAsModelAction<T> saveasaction)
    {
	saveAsAction = saveasaction;
    }

    protected void setNewAction(NewModelAction<T> newaction)
    {
	newAction = newaction;
    }

    protected void setOpenAction(OpenModelAction<T> openaction)
    {
	openAction = openaction;
    }

    protected void setRevertAction(RevertModelAction<T> revertaction)
    {
	revertAction = revertaction;
    }

    protected void setDeleteAction(DeleteModelAction<T> deleteaction)
    {
	deleteAction = deleteaction;
    }

    public List<T> getModels()
    {
	// The view is live, so later addModel and removeModel calls show through it.
	if (models != null) {
	    return Collections.unmodifiableList(models);
	}
	return Collections.emptyList();
    }

    public boolean isModel()
    {
	return getCurrentModel() != null;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void updateModel(T model, Object source)
    {

    }

    /**
     * return the renderingclassifications needed in order to get colored
     * models/views
     * 
     * @return
     */
    public Set<String> getRequiredClassificationNames()
    {
	final Set<String> empty = Collections.emptySet();
	return empty;
    }

    /**
     * Resets the submodel threshold when this plugin's own event reports a model opened or closed.
     * It then passes every event, from any plugin, to the close, new, open, open-recommended and
     * save actions; the revert and delete actions are not called.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void update(PluginStateChangedEvent event)
    {
	if (event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == this) {
	    final ModelHandlingPluginStateChangedEvent<?> mhpsche = (ModelHandlingPluginStateChangedEvent) event;
	    if (mhpsche.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED ||
		mhpsche.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
		latestModificationTime = 0;
	    }
	}

	closeAction.reactToPluginEvent(event);
	closeAllAction.reactToPluginEvent(event);
	newAction.reactToPluginEvent(event);
	openAction.reactToPluginEvent(event);
	if (openRecommendedFilesAction != null) {
	    openRecommendedFilesAction.reactToPluginEvent(event);
	}
	saveAction.reactToPluginEvent(event);
	saveAllAction.reactToPluginEvent(event);
	saveAsAction.reactToPluginEvent(event);
    }

    /**
     * Releases every held lock and deletes the lock files, but only while locking is enabled; map
     * entries are left in place.
     */
    @Override
    public void exit() throws PlugInExitException
    {
	if (isFileLocksEnabled) {
	    for (FileInfo info : files.values()) {
		info.releaseLock();
	    }
	}
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
	return ResourceBundle.getBundle("com.renlerex.saf.plugins.modelhandling.res.ModelHandlingPlugin", currentLocale);
    }

    /** The default path for new and opened models */
    protected File getDefaultModelPath()
    {
	// The current user's home directory; used by the constructor when no recent directory is
	// recorded.
	return new File(System.getProperty("user.home"));
    }

    /**
     * Package-visible and read directly by removeModel and exit; off by default, so no lock files
     * are made unless setFileLocksEnabled turns it on.
     */
    boolean isFileLocksEnabled = false;

    /**
     * Preferences handling for the plugin.
     */
    protected final Preferences userPref = Preferences.userNodeForPackage(getClass());

    public Icon getRecentFileIcon(File file)
    {
	return Ui.getFrameIcon();
    }

    /**
     * Kept in registration order; duplicates are allowed, and removeExtensionDataHandler drops
     * only the first match.
     */
    private ArrayList<ExtensionDataHandler> extensionDataHandlers = new ArrayList<>();

    /**
     * Adds an extension data handler.
     * <p>
     * <b> Note that you should always clean up data handlers by removing them
     * when your plugin is exiting, as follows:</b>
     * 
     * <pre>
     * class YourPlugin extends DefaultPlugIn {
     *    ...
     *    public YourPlugin(ModelHandlingPlugin<Model> modelHandlingPlugin)
     *    {
     *        ...
     *        modelHandlingPlugin.addExtensionDataHandler(this);
     *        ...
     *    }
     * 
     *    public void exit() throws PlugInExitException {
     *        modelHandlingPlugin.removeExtensionDataHandler(this);
     *    }
     * }
     * </pre>
     * 
     */
    public void addExtensionDataHandler(ExtensionDataHandler handler)
    {
	extensionDataHandlers.add(handler);
    }

    public void removeExtensionDataHandler(ExtensionDataHandler handler)
    {
	extensionDataHandlers.remove(handler);
    }

    public ExtensionDataHandler[] getExtensionDataHandlers()
    {
	// Returns a copy, so the list can change while a caller walks the result.
	return extensionDataHandlers.toArray(new ExtensionDataHandler[extensionDataHandlers.size()]);
    }

    /**
     * No settings, or settings already validated for save, pass at once. Otherwise a password
     * dialog is shown and its result is read after setVisible returns. A valid entry also fires
     * MODEL_SECURITY_SETTINGS_CHANGED with the settings as info.
     */
    public boolean isModelSecurityValidForSave(Model model)
    {
	if (model.getSecuritySettings() != null) {
	    ModelSecuritySettings settings = model.getSecuritySettings();
	    if (settings.isValidatedForSave()) {
		return true;
	    } else {
		SecuritySettingsPasswordDialog dlg = new SecuritySettingsPasswordDialog(settings, true,
			SecuritySettingsPasswordDialog.SAVE_TEXT);

		Ui.centerInContainer(dlg, dlg.getParent());
		dlg.setVisible(true);

		boolean valid = dlg.isValidSecuritySettings();
		if (valid) {
		    // The unchecked cast assumes the model is of this plugin's type T.
		    firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<>(this, this, (T) model,
			    ModelHandlingPluginStateEventTypes.MODEL_SECURITY_SETTINGS_CHANGED, settings));
		}
		return valid;
	    }
	} else {
	    return true;
	}
    }

    /** This can be used to query whether file locking is enabled. */
    protected boolean isFileLocksEnabled()
    {
	return isFileLocksEnabled;
    }

    /**
     * This can be used to enable or disable file locking.
     */
    protected void setFileLocksEnabled(boolean isFileLocksEnabled)
    {
	this.isFileLocksEnabled = isFileLocksEnabled;
    }

    public boolean isFileLocked(File file)
    {
	// Always false while locking is disabled, whatever lock files exist on disk. A file whose lock
	// this plugin holds is not probed: closing the probe's channel would release that lock too.
	for (FileInfo info : files.values()) {
	    if (info.lock != null && info.lock.isValid() && file.equals(info.getFile())) {
		return false;
	    }
	}
	return isFileLocksEnabled() && FileInfo.isFileLocked(file);
    }

    /**
     * Returns the lock file's last write time. It returns 0 when locking is off, when the file
     * cannot have a lock file, or when the lock file does not exist, because File.lastModified
     * gives 0 then.
     */
    public long getLastLocked(File file)
    {
	if (isFileLocksEnabled()) {
	    File lockFile = FileInfo.getLockFile(file);
	    if (lockFile != null) {
		return lockFile.lastModified();
	    }
	}
	return 0;
    }

    /**
     * Bit mask: saving is offered only when the session modules contain every bit. For example,
     * with mask 3 and modules 7, 7&3 is 3, so saving is allowed; with modules 5, 5&3 is 1, so
     * nothing is reported.
     */
    private int modulesNeededToSave = 1;

    protected final void setModulesNeededToSave(int modulesNeededToSave)
    {
	this.modulesNeededToSave = modulesNeededToSave;
    }

    public final int getModulesNeededToSave()
    {
	return modulesNeededToSave;
    }

    /**
     * Collects the modified, savable models in list order, or returns an empty vector when the
     * session lacks the needed modules.
     */
    @Override
    public Vector<T> getModifiedFiles()
    {
	final Vector<T> modifiedModels = new Vector<>();
	if ((Session.getModules() & getModulesNeededToSave()) == getModulesNeededToSave()) {
	    List<T> models = getModels();
	    for (T model : models) {
		if (model.isModified(true) && model.isSavable()) {
		    modifiedModels.add(model);
		}
	    }
	}
	return modifiedModels;
    }

    /**
     * Returns null when nothing needs saving. Otherwise it returns a save panel listing the
     * modified models, with a singular or plural title, and saveState passed through.
     */
    @Override
    public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
    {
	List<T> modifiedModels = getModifiedFiles();
	if (modifiedModels != null && modifiedModels.size() > 0) {
	    String key = modifiedModels.size() == 1 ? "MultiModelSavePanel.panelTitle.OnlyOne"
		    : "MultiModelSavePanel.panelTitle";
	    Icon icon = getIcon(getString("pluginIcon"));
	    return new MultiModelSavePanel<>(this, modifiedModels, true, getString(key), icon, saveState);
	}
	return null;
    }

    /**
     * Returns false only when the user cancels or closes the dialog, or when a chosen save fails.
     * Choosing No returns true without saving, and an empty vector returns true without any
     * dialog.
     */
    @Override
    public boolean launchSavingDialog(Vector<?> models, Component parent)
    {
	boolean okPressed = true;
	if (models.size() == 1) {
	    final T model = (T) models.get(0);
	    String name = model.getDisplayName();
	    name = Utils.shortenStringToMaxLength(name, 50);
	    String prompt = getString("CloseModelAction.MODEL_IS_MODIFIED_SAVE", name);
	    int option = JOptionPane.showConfirmDialog(parent, //
		    prompt, res.getString("CloseModelAction.MODIFIED_MODEL_TITLE"), //
		    JOptionPane.YES_NO_CANCEL_OPTION);
	    // Cancel and closing the window both cancel; No leaves okPressed true.
	    okPressed = option != JOptionPane.CANCEL_OPTION && option != JOptionPane.CLOSED_OPTION;
	    if (okPressed && option == JOptionPane.YES_OPTION) {
		File file = ((Model) model).getFile();
		// An existing file is saved in place; otherwise Save As runs with the file recorded in the
		// map, which is null when the model has no entry.
		if (file.exists()) {
		    return getSaveAction().saveModel(model, parent);
		} else {
		    file = getFile(model);
		    return getSaveAsAction().saveAsModel(model, file, parent);
		}
	    }
	} else if (!models.isEmpty()) {
	    CommitablePanel panel = new MultiModelSavePanel<>(this, (Collection<T>) models, false, null, getIcon(getString("pluginIcon")),
		    true);
	    CommitChangesDialog dialog = new CommitChangesDialog(Arrays.asList(new CommitablePanel[] { panel }), //
		    getString("ModelHandlingPlugin.saveDialogTitle"));
	    Ui.setLocationRelativeToComponent(dialog, parent, 0.5, 0.5, true);
	    dialog.setVisible(true);
	    int button = dialog.getButton();
	    // 1: save pressed, 0: cancel pressed
	    if (button == 1) {
		return panel.commit();
	    }
	    // Any button value other than save or cancel counts as confirmed without saving.
	    okPressed = button != 0;
	}
	return okPressed;
    }
}
