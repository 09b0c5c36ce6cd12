/*
 * Tracks the current role, finds role files on disk and from extension resource providers, and
 * asks the user to save a modified role before closing. getInstance lazily creates one shared
 * instance, except in a viewer session, where it returns null if none was created before.
 * setCurrentRole replaces the role, fires a CurrentRoleChanged event and refreshes the roles panel
 * on the event queue, relying on getRolesPanel having created that panel. getRoleFolder resolves
 * the folder once and caches it. getRoleResources, filterRoleFiles and getValidRoles build on that
 * folder to list the roles that the checking or ITO plugins can use.
 */
package com.renlerex.saf.plugins.roleplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.resource.ResourceProvider;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.AskBeforeClosingPlugin;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.roleplugin.ui.RolesPanel;
import com.renlerex.saf.plugins.roleplugin.ui.SaveRolePanel;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public final class RolePlugin
    extends DefaultPlugIn
    implements AskBeforeClosingPlugin
{
    /**
     * Starts as an empty Role, so isRole, getModifiedFiles and the closing checks can query it
     * before any role is opened.
     */
    private Role currentRole = new Role();
    /**
     * Created lazily by getRolesPanel; the queued refresh Runnables read this field directly
     * instead of calling the getter.
     */
    private RolesPanel rolesPanel;

    private final Preferences userPref = Preferences.userNodeForPackage(RolePlugin.class);

    /**
     * Static, so one value is shared by every caller; it stays false until
     * setShowTaskSelectionDialogState changes it.
     */
    private static boolean isShowTaskDialog = false;

    /**
     * Preference key under which the last role resource is stored as a string; Resource.parse
     * turns it back into a Resource in getRoleFolder and openLatestRole.
     */
    public static final String LAST_ROLE_KEY = "role-v9.8";

    private static RolePlugin INSTANCE = null;

    /**
     * Static filter whose acceptName decides which names count as role files; the constructor sets
     * its localized description.
     */
    public static final FileTypeFilter ROLE_FILTER = new FileTypeFilter("xml");

    /**
     * Cached result of getRoleFolder; once it is non-null, the whole lookup is skipped until
     * setRoleFolder replaces it.
     */
    private File roleFolder;

    public static RolePlugin getInstance()
    {
        // A viewer session never creates the instance, so callers there can get null.
        if (!Session.isViewer() && INSTANCE == null)
        {
            INSTANCE = new RolePlugin();
        }
        return INSTANCE;
    }

    private RolePlugin()
    {
        // Labels the shared filter from this plugin's resources and registers the icon that the
        // open dialog shows for Role resources with an .xml extension.
        ROLE_FILTER.setDescription(getString("Role"));
        SafOpenDialog.registerIcon(ResourceType.Role.name(), ".xml",
                                   Icons.getIcon("/icons/file/roles_16x16.png"));
    }

    public RolesPanel getRolesPanel()
    {
        if (rolesPanel == null)
        {
            rolesPanel = new RolesPanel();
        }
        return rolesPanel;
    }

    public Preferences getUserPref()
    {
        return userPref;
    }

    /**
     * Loads the localized resources used by this plugin.
     */
    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        ResourceBundle res = ResourceBundle.getBundle("com.renlerex.saf.plugins.roleplugin.res.RolePlugin",
                                                      currentLocale);
        return res;
    }

    public Role getCurrentRole()
    {
        return currentRole;
    }

    public void setCurrentRole(Role role)
    {
        currentRole = role;
        // The event is fired before the panel refresh is queued, and it carries the new role as
        // its source.
        firePlugInStateChangedEvent(new RolePluginStateChangedEvent(role, this,
                                                                    RolePluginStateChangedEvent.Type.CurrentRoleChanged));

        // The panel is refreshed on the Swing event queue because this method may be called from
        // another thread.
        Ui.runInEventQueue(new Runnable()
        {
            @Override
            public void run()
            {
                rolesPanel.update();
            }
        });
    }

    /**
     * Get the folder where the roles are saved. Uses the shared role directory
     * if it exists, otherwise the folder of the most recently used role, then
     * the roles directory under the role root path, and finally the
     * application's user data directory.
     *
     * @return Folder where the role files are saved
     */
    public File getRoleFolder()
    {
        if (roleFolder == null)
        {
            String path = getSharedRoleDirectory();
            // An empty configured path is treated the same as a missing one.
            if (path != null && path.length() > 0)
            {
                File folder = new File(path);
                if (folder != null && folder.exists())
                {
                    setRoleFolder(folder);
                    // Returns early, so an existing shared folder wins over the folder of the
                    // last-used role.
                    return roleFolder;
                }
            }

            String prevResourceString = getUserPref().get(LAST_ROLE_KEY, null);
            if (prevResourceString != null && prevResourceString.length() > 0)
            {
                Resource prevResource = Resource.parse(prevResourceString);

                File file = null;
                if (prevResource != null)
                {
                    String location = prevResource.getLocation();
                    if (location != null && location.length() > 0)
                    {
                        file = new File(location);
                    }
                }
                // The last role's folder is used only while its file still exists and is readable;
                // for example, a stored location of /data/roles/a.xml yields /data/roles.
                if (file != null && file.exists() && file.canRead())
                {
                    File parentFile = file.getParentFile();
                    if (parentFile != null)
                    {
                        setRoleFolder(parentFile);
                    }
                }
            }

            // This fallback is the localized roles directory under the current role's root path,
            // used only if that directory exists.
            if (roleFolder == null)
            {
                File folder = new File(getCurrentRole().getRootPath(),
                                       getString("ROLES.DIR"));
                if (folder != null && folder.exists())
                {
                    setRoleFolder(folder);
                }
            }

            if (roleFolder == null)
            {
                // Last fallback: the application's user data directory is used without checking
                // that it exists.
                setRoleFolder(Application.getUserDataDirectory());
            }
        }
        return roleFolder;
    }

    public void setRoleFolder(File file)
    {
        roleFolder = file;
    }

    /**
     * Open the most recently-used role.
     *
     * @return the resource of the current role after the attempt
     */
    public Resource openLatestRole()
    {
        // Open the latest role if it is a valid role resource.
        String prevRoleString = getUserPref().get(LAST_ROLE_KEY, null);
        Resource prevResource = null;

        if (prevRoleString != null && prevRoleString.length() > 0)
        {
            prevResource = Resource.parse(prevRoleString);
        }

        // The stored resource must parse, have the Role type and pass ROLE_FILTER by name;
        // otherwise the current role's resource is cleared.
        if (prevResource != null
            && prevResource.getType().equals(ResourceType.Role.name())
            && ROLE_FILTER.acceptName(prevResource.getName()))
        {
            // The panel is refreshed only when openRole returns a role. The return value below is
            // read from currentRole, so it reflects whatever the attempt left there.
            if (Role.openRole(prevResource, true) != null)
            {
                Ui.runInEventQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rolesPanel.update();
                        rolesPanel.updateRolesPanel(getCurrentRole());
                    }
                });
            }
        }
        else
        {
            // Detaches the current role from any earlier resource, so this method then returns
            // null.
            currentRole.setRoleResource(null);
        }
        return currentRole.getRoleResource();
    }

    @Override
    public void exit() throws PlugInExitException
    {}

    @Override
    public void update(PluginStateChangedEvent event)
    {
        // Only events from the product model handling plugin are handled; events from other
        // plugins are ignored.
        if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
        {
            ModelHandlingPluginStateChangedEvent mhpsce = (ModelHandlingPluginStateChangedEvent) event;
            // When that model closes while the task-selection flag is set, the role is reset to an
            // empty one and the revert and save actions are disabled.
            if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                && isShowTaskSelectionDialog())
            {
                setCurrentRole(new Role());
                getRolesPanel().setRevertAndSaveActions(false);
            }
        }
    }

    public boolean isRole()
    {
        Resource roleResource = currentRole.getRoleResource();
        // A file-backed resource counts as a role only while its file exists; any other resource
        // counts as soon as it is non-null.
        if (roleResource instanceof ResourceFile)
        {
            File file = ((ResourceFile) roleResource).getFile();
            return ((file != null) && file.exists());
        }
        return roleResource != null;
    }

    /**
     * Get the {@link CommitablePanel} associated with this plugin.
     *
     * @param applicationClosing If true, this method was called during application closing.
     */
    @Override
    public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
    {
        // The save panel is offered only for a modified role, and then only when the
        // task-selection flag is set or the whole application is closing.
        if (currentRole.isModified()
            && (isShowTaskSelectionDialog() || applicationClosing))
        {
            return new SaveRolePanel<>(getModifiedFiles());
        }
        return null;
    }

    public boolean saveChangedRole()
    {
        Resource roleResource = currentRole.getRoleResource();

        // The revert and save actions are disabled before the save is attempted, whatever the
        // outcome.
        getRolesPanel().setRevertAndSaveActions(false);

        if (roleResource instanceof ResourceFile)
        {
            File file = ((ResourceFile) roleResource).getFile();
            // An existing, writable role file is saved in place. A role with no file, a missing
            // file or a read-only file goes to saveRoleAs with null instead.
            if ((file != null) && file.exists() && file.canWrite())
            {
                return currentRole.saveRole((ResourceFile) roleResource);
            }
        }
        return currentRole.saveRoleAs(null);
    }

    /**
     * Launch the saving dialog: a prompt is shown asking the user if the role should be saved or not.
     */
    @Override
    public boolean launchSavingDialog(Vector<?> files, Component parent)
    {
        // An unmodified role returns true without a prompt; answering No also falls through to
        // true, so closing continues without saving.
        if (currentRole.isModified())
        {
            // Pop up dialog to ask if current role should be saved
            String message = getString("RolePlugin.RoleNotSaved", currentRole
                .getName());
            String title = getString("RolePlugin.RoleNotSavedTitle");
            int result = JOptionPane.showConfirmDialog(parent, message, title,
                                                       JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes returns the save result, so a failed save stops the close just as Cancel does.
            if (result == JOptionPane.YES_OPTION)
            {
                // Try to save the current role
                return saveChangedRole();
            }
            else if (result == JOptionPane.CANCEL_OPTION
                     || result == JOptionPane.CLOSED_OPTION)
            {
                // Canceled by user
                return false;
            }
        }
        return true;
    }

    @Override
    public Vector<Resource> getModifiedFiles()
    {
        // Returns null rather than an empty vector when nothing is modified; otherwise it holds
        // exactly one entry, the role's resource.
        if (currentRole.isModified())
        {
            Vector<Resource> roleVector = new Vector<>(1);
            roleVector.add(currentRole.getRoleResource());
            return roleVector;
        }
        return null;
    }

    /**
     * Get all the roles that have existing files for the given task plug-in.
     */
    public Vector<Role> getValidRoles(ModelHandlingPlugin<?> plugin)
    {
        Vector<Role> validRoles = new Vector<>();
        // Candidates are all role resources whose names pass ROLE_FILTER, sorted by
        // Resource.RESOURCE_COMPARATOR.
        ArrayList<Resource> rolefiles = filterRoleFiles(getRoleResources());
        for (Resource file : rolefiles)
        {
            // Resources that do not open as a role are skipped.
            Role role = Role.openRole(file, false);
            if (role != null)
            {
                int size = 0;
                // Only the checking plugin, which counts rulesets, and the ITO plugin, which
                // counts ITOs, are recognized. For any other plugin the size stays 0, so no role
                // is returned.
                if (plugin == CheckingPlugin.getInstance())
                {
                    size = role.getExistingFiles(role.getRulesets(true)).size();
                }
                else if (plugin == ItoPlugin.getInstance())
                {
                    size = role.getExistingFiles(role.getItos(true)).size();
                }

                if (size > 0)
                {
                    validRoles.add(role);
                }
            }
        }
        return validRoles;
    }

    public Resource[] getRoleResources()
    {
        // The set merges folder files with provider resources and drops entries that Resource
        // equality treats as duplicates; the order is lost, so callers sort afterwards.
        HashSet<Resource> roles = new HashSet<>();

        // listFiles returns null when the folder does not exist or is not a directory, which
        // yields no folder entries.
        File[] roleFiles = getRoleFolder().listFiles();
        if (roleFiles != null)
        {
            for (File roleFile : roleFiles)
            {
                // Unreadable entries and subdirectories are skipped; names are not filtered here
                // but later by filterRoleFiles.
                if (roleFile != null && roleFile.exists()
                    && roleFile.canRead() && !roleFile.isDirectory())
                {
                    roles.add(new ResourceFile(roleFile, ResourceType.Role.name()));
                }
            }
        }
        for (ResourceProvider provider : ExtensionHandler.getInstance().getResourceProviders())
        {
            roles.addAll(provider.getResources(ResourceType.Role.name()));
        }

        return roles.toArray(new Resource[roles.size()]);
    }

    public ArrayList<File> filterRoleFiles(File[] files)
    {
        ArrayList<File> acceptedFiles = new ArrayList<>();
        if (files != null)
        {
            for (File resource : files)
            {
                if (ROLE_FILTER.acceptName(resource.getName()))
                {
                    if (!resource.isDirectory())
                    {
                        acceptedFiles.add(resource);
                    }
                }
            }
        }
        // Sorted by File's natural order, which compares pathnames.
        Collections.sort(acceptedFiles);
        return acceptedFiles;
    }

    public ArrayList<Resource> filterRoleFiles(Resource[] resources)
    {
        ArrayList<Resource> acceptedFiles = new ArrayList<>();
        if (resources != null)
        {
            for (Resource resource : resources)
            {
                // Only the name is checked here; unlike the File overload, no directory test is
                // made.
                if (ROLE_FILTER.acceptName(resource.getName()))
                {
                    acceptedFiles.add(resource);
                }
            }
        }
        Collections.sort(acceptedFiles, Resource.RESOURCE_COMPARATOR);
        return acceptedFiles;
    }

    String getSharedRoleDirectory()
    {
        // Returns null when no role_directory path is configured, which sends getRoleFolder on to
        // its other sources.
        return ApplicationPaths.getPath("role_directory", null);
    }

    public static void setShowTaskSelectionDialogState(boolean value)
    {
        // Read by update and getCommitablePanelForClosing to decide whether a model close resets
        // the role and whether the save panel is offered.
        isShowTaskDialog = value;
    }

    public static boolean isShowTaskSelectionDialog()
    {
        return isShowTaskDialog;
    }
}
