package com.renlerex.saf.plugins.layoutsettingsplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.RoleUtils;
import com.renlerex.saf.plugins.roleplugin.ui.RolesPanel;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LayoutSettingsPlugin provides functions for saving layout files, setting layout files and
 * resetting layout files to the defaults.
 */

public class LayoutSettingsPlugin extends DefaultPlugIn
{
    private static final String SAVE = "save";
    public static final String OPEN = "open";
    /**
     * Creates the instance while the class is initialised; fields declared below this line are
     * still unset when the constructor runs.
     */
    private static LayoutSettingsPlugin plugin = getInstance();
    /**
     * Layout files extension
     */
    public static final String LAYOUT_EXTENSION = ".layout";
    private final Preferences userPref = Preferences.userNodeForPackage(LayoutSettingsPlugin.class);
    /**
     * Changing this key string means folders stored earlier are no longer found, and lookups fall
     * back to DEFAULT_PATH.
     */
    private static final String LAST_LAYOUT_FOLDER_KEY = "last-layout-folder-v9.8";
    public static final FileTypeFilter LAYOUT_FILE_FILTER =
        new FileTypeFilter("layout",
            SaeRes.getString("FileTypeFilter.LAYOUT"));

    private static final Logger LOG = LoggerFactory.getLogger(LayoutSettingsPlugin.class);

    /**
     * Must stay below the plugin field, because it calls plugin.getString during static
     * initialisation.
     */
    private static final String DEFAULT_PATH =
        new File(Application.getUserDataDirectory(), plugin.getString("Layout.Directory"))
            .getAbsolutePath();

    private Resource layoutResource = null;

    public Resource getLayoutFile()
    {
        return layoutResource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exit() throws PlugInExitException
    {
        // No need to take action when exit.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        // No need to react to state changes.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.layoutsettingsplugin.res.LayoutSettingPlugin", currentLocale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        return new PluginSettingsPanel[] {new LayoutSettingsPanel()};
    }

    /**
     * @return will return a static instance of the LayoutSettingsPlugin
     */
    public static LayoutSettingsPlugin getInstance()
    {
        // Creates the instance on the first call; every later call returns that same object.
        if (plugin == null) {
            plugin = new LayoutSettingsPlugin();
        }
        return plugin;
    }

    /**
     * Constructor of LayoutSettingsPlugin
     */
    public LayoutSettingsPlugin()
    {

        // Registers the same icon with both the open dialog and the file chooser, so layout files
        // look the same in each.
        Icon icon = Icons.getIcon("/icons/file/layout_set_icon_16x16.png");
        SafOpenDialog.registerIcon(ResourceType.LayoutSets.name(), LAYOUT_EXTENSION, icon);
        FileChooserExtension.registerIcon(LAYOUT_EXTENSION, icon);
    }

    /**
     * Gets the last accessed layout file folder. If such a folder cannot be found then the shared
     * layout directory is returned if it exists, otherwise <code>null</code>.
     *
     * @return last layout folder
     */
    public File getLastLayoutFolder()
    {
        File lastFolder = null;
        // A missing key gives DEFAULT_PATH. A stored or default path that is not an existing
        // directory falls through to the shared layout directory.
        String lastFolderName = userPref.get(LAST_LAYOUT_FOLDER_KEY, DEFAULT_PATH);
        final File sharedLayoutDirectory = getSharedLayoutDirectory();
        final File lastFolderAccessed;

        if (lastFolderName != null && new File(lastFolderName).isDirectory()) {
            lastFolderAccessed = new File(lastFolderName);
            if (lastFolderAccessed != null && lastFolderAccessed.exists()) {
                lastFolder = lastFolderAccessed;
            }
        } else if (sharedLayoutDirectory != null && sharedLayoutDirectory.exists()) {
            lastFolder = sharedLayoutDirectory;

        } else {
            lastFolder = null;
        }
        return lastFolder;

    }

    /**
     * Returns shared layout directory where actual layout files are. If the shared layout
     * directory does not exist then the user data directory is returned. If the user data
     * directory does not exist, <code>null</code> is returned.
     *
     * @return File object of shared layout directory
     */
    public File getSharedLayoutDirectory()
    {
        File dir = Application.getUserDataDirectory();
        File folder = null;
        // Gives null only when the user data directory is missing; a missing layout folder falls
        // back to the user data directory itself.
        if ((dir != null && dir.exists())) {
            String defaultPath = new File(dir, res.getString("Layout.Directory")).getAbsolutePath();
            folder = new File(ApplicationPaths.getPath("layout_directory", defaultPath));
            if (folder != null && folder.exists()) {
                return folder;
            } else {
                return dir;
            }
        }
        return folder;
    }

    /**
     * Sets the last accessed layout file folder (pointed by the <code>lastFolder</code> parameter).
     * If the <code>lastFolder</code> parameter is <code>null</code> no action is performed.
     *
     * @param lastFolder
     */
    public void setLastLayoutFolder(File lastFolder)
    {
        if (lastFolder != null) {
            userPref.put(LAST_LAYOUT_FOLDER_KEY, lastFolder.getAbsolutePath());
        }
    }

    /**
     * Displays a save dialog for the user and then saves the current layout in the file that the
     * user has specified.
     */
    public boolean saveAsLayout()
    {
        File layoutFolder = getLastLayoutFolder();
        FileChooserExtension fileChooser =
            new FileChooserExtension(layoutFolder, LAYOUT_FILE_FILTER);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle(getString("SaveCurrentLayoutAction.SaveDialog.TITLE"));
        boolean success = false;
        // Save the file
        if (fileChooser.showSaveAsDialog(Application.getApplication().getFrame())) {
            File selectedFile = fileChooser.getSelectedFile();

            Perspective perspective = Application.getApplication().getPerspective();
            String fileName = selectedFile.getAbsolutePath();

            // The check is case-sensitive. For example, "/x/my" becomes "/x/my.layout", and
            // "a.LAYOUT" becomes "a.LAYOUT.layout".
            if (!selectedFile.getName().endsWith(LAYOUT_EXTENSION)) {
                fileName = fileName.concat(LAYOUT_EXTENSION);
                selectedFile = new File(fileName);
                fileName = selectedFile.getName();
            }
            success = perspective.saveLayout(selectedFile);
            if (success) {
                // The folder is remembered only after a successful save, so a failed save leaves
                // the stored folder unchanged.
                setLastLayoutFolder(selectedFile.getParentFile());
            } else if (success == false) {
                // The SAVE branch of showMessageDialog does not use the resource argument.
                showMessageDialog(SAVE, null, layoutResource);
            }
        }
        return success;
    }

    /**
     * Displays a open dialog for the user and then opens the custom layout set.
     */
    public void openLayout()
    {
        File layoutsFolder = getLastLayoutFolder();
        String title = getString("OpenLayoutAction.OpenDialog.TITLE");
        final SafOpenDialog dialog = new SafOpenDialog(Application.getApplication().getFrame(),
            title, ResourceType.LayoutSets.name(), LAYOUT_FILE_FILTER);
        SafOpenDialog.registerIcon(LAYOUT_EXTENSION, Icons.getIcon("/icons/file/layout_set_icon_16x16.png"));
        if (layoutsFolder != null && layoutsFolder.exists()) {
            dialog.setDefaultDirectory(layoutsFolder);
            dialog.getFileChooser().setCurrentDirectory(layoutsFolder);
        }
        Ui.centerInContainer(dialog, Application.getApplication().getFrame());
        final int result = dialog.showOpenDialog();
        if (result == JFileChooser.APPROVE_OPTION) {
            // A confirmed dialog with no selected resource does nothing.
            Resource resource = dialog.getSelectedResource();
            if (resource != null) {
                // Exceptions thrown while opening are logged and shown to the user rather than
                // passed on to the caller.
                try {
                    openLayoutFile(resource);
                } catch (Exception exception) {
                    LOG.error("Error in reading Layout file." + exception);
                    showMessageDialog(OPEN, exception, resource);
                }
            }
        }
    }

    /**
     * Opens the layout file.
     *
     * @param resource
     * @return boolean
     */
    public boolean openLayoutFile(final Resource resource)
    {
        boolean success = false;
        // A null resource counts as failure; the error dialog is then called with null and shows
        // nothing.
        if(resource != null) {
            // RoleUtils Log the success and failure cases.
            success = RoleUtils.openLayoutResource(resource, LOG);
        }

        // layoutResource changes only on success, so a failed open keeps the previously opened
        // resource.
        if (success) {
            setLayoutResource(resource);
        }
        else {
            showMessageDialog(OPEN, null, resource);
        }

        return success;
    }
    
    /**
     * Open dialog for Layout Activation to show the error message
     *
     * @param key       - indicate the save or open
     * @param exception - exception to handle
     * @param layoutRes - layout resource
     */
    public void showMessageDialog(String key, Exception exception, Resource layoutRes)
    {
        // The key must be non-null; keys other than OPEN and SAVE show nothing.
        if (key.equals(OPEN)) {
            String dialogTitle = plugin.getString("OpenLayout.Error");
            // For OPEN, no message appears when layoutRes is null.
            if (layoutRes != null) {
                String message;
                // An existing ResourceFile is shown by its quoted location, for example
                // "'/a/b.layout' "; any other resource is shown by its name.
                message = plugin.getString("OpenLayout.FileReadingError",
                    layoutRes.exists() && layoutRes instanceof ResourceFile
                        ? "'" + layoutRes.getLocation() + "' "
                        : layoutRes.getName());
                Utils.showErrorMessage(exception, dialogTitle, message);
            }
        } else if (key.equals(SAVE)) {
            String dialogTitle = plugin.getString("SaveLayout.Error");
            String message = plugin.getString("SaveLayout.FileSavingError");

            Utils.showErrorMessage(exception, dialogTitle, message);
        }
    }

    /**
     * Removes the default layout set from Role.
     */
    public void removeDefaultLayoutSet()
    {
        // Requires a current role, since getCurrentRole() is dereferenced without a null check.
        RolePlugin rolePlugin = RolePlugin.getInstance();
        RolesPanel rolesPanel  = rolePlugin.getRolesPanel();
        rolesPanel.getLayoutFileChooserPanel().getLayoutFileNameField().setText("");
        rolePlugin.getCurrentRole().setLayoutFile(null);
        rolePlugin.getCurrentRole().setDefaultLayoutFile(null);
        // After the role's layout is cleared, revert and save are enabled and removing the default
        // layout set is disabled.
        rolesPanel.setRevertAndSaveActions(true);
        rolesPanel.enableRemoveDefaultLayoutSetAction(false);
    }

	public void setLayoutResource(Resource layoutResource) {
		this.layoutResource = layoutResource;
	}

    /**
     * Updates the main frames layout.
     * 
     * @param is
     *            InputStream of layout file
     * @return boolean
     */
    public boolean updateLayout(final InputStream is)
    {
        Perspective perspective = Application.getApplication().getPerspective();
        boolean success = false;
        // A null stream gives false without touching the perspective.
        if (is != null) {
            success = perspective.openLayout(is);
        }

        return success;
    }
}
