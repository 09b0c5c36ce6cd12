package com.renlerex.saf.core;

import ch.qos.logback.classic.Level;

import com.install4j.api.launcher.Variables;
import com.renlerex.net.receiver.MessageReceiver;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.mac.MacApplication;
import com.renlerex.saf.core.ui.CommitChangesDialog;
import com.renlerex.smp.integration.ApplicationIntegration;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract Application class is the main class of every RENLEREX application.
 * 
 * The main method takes the fully qualified name of a class derived from the Application class as its first argument
 * and constructs an instance of that class. The remaining arguments are passed to the application.
 */
public abstract class Application implements PlugInStateChangedListener {

    private static final String DEPRECATED_PLUGIN = "DeprecatedPlugin";
    /**
     * The version used in the settings folder path
     */
    public static final String PREFERENCE_VERSION = "v9.8";
    private static ClassLoader classLoader = null;

    private static final Logger LOG = LoggerFactory.getLogger(Application.class);
    private static Application INSTANCE = null;
    private final Vector<PlugInInterface> plugIns = new Vector<PlugInInterface>();
    private final Preferences preferences = Preferences.userNodeForPackage(getClass());

    private static File installationFolder;

    private static String[] arguments = new String[0];
    private static File userDataDirectory = null;
    private PerspectiveStatus status = null;

    private static final ArrayList<String> languages = new ArrayList<String>(Arrays.asList("en", "fi", "de", "ja")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private MessageReceiver messageReceiver = null;

    /**
     * Checks if the command line parameter was used to start the application
     * 
     * @param arg the parameter which is searched for
     * 
     * @see #main(String[])
     * 
     * @return true if the parameter was found in the command line arguments
     */
    public static boolean hasCommandLineArgument(String arg) {
        // Matches whole arguments exactly and case-sensitively; the class name given first to main
        // is not part of the arguments, so it is never matched.
        for (int i = 0; i < arguments.length; ++i) {
            if (arg.equals(arguments[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Getter method for the command line parameters which were used for startup
     * 
     * @return the arguments which were used for application startup
     */
    public static String[] getArguments() {
        return arguments;
    }

    /**
     * @return true if only one instance of the application may be created
     */
    public boolean isSingleton() {
        // Subclasses returning false may be constructed more than once; getApplication then keeps
        // returning the first singleton, or null.
        return true;
    }

    /**
     * Getter for the user data directory which is retrieved from System.getProperty("wd");
     * 
     * @return the directory given by the "wd" system property - otherwise "."
     */
    public static final File getUserDataDirectory() {
        if (userDataDirectory == null) {
            String workingDir = System.getProperty("wd"); //$NON-NLS-1$
            if (workingDir != null) {
                userDataDirectory = new File(workingDir);
            }
            else {
                userDataDirectory = new File("."); //$NON-NLS-1$
            }

            // make sure we have no "." at path end
            userDataDirectory = userDataDirectory.getAbsoluteFile();
            String path = userDataDirectory.getAbsolutePath();
            if (path.endsWith(".") && path.length() > 2) { //$NON-NLS-1$
                userDataDirectory = new File(path.substring(0, path.length() - 1));
            }
        }
        return userDataDirectory;
    }

    protected Application() {
        // A second singleton construction throws before any plugin is created.
        if (INSTANCE != null && isSingleton()) {
            throw new RuntimeException("Only one instance of Application can be created!");
        }
        INSTANCE = isSingleton() ? this : INSTANCE;

        // getPluginFactory runs from this constructor, before the subclass's field initializers
        // and constructor body, so overrides must not depend on subclass instance fields.
        PlugInInterface[] plugins = getPluginFactory().getPlugins();
        addPlugins(plugins);
    }

    /**
     * Getter for a list of the plugins which are installed on the application
     * 
     * @return plugins which are installed for the application
     */
    public PlugInInterface[] getPlugIns() {
        // Returns a snapshot array; adding plugins later does not change an array already handed
        // out.
        return plugIns.toArray(new PlugInInterface[plugIns.size()]);
    }

    private static File settingsFolder = null;

    /**
     * Getter or the settings folder of the smc
     * 
     * Settings folder: [user home]\Solibri\SMCv9.8\Settings
     * 
     * @return the settings folder
     * 
     */
    public static File getSettingsFolder() {
        if (settingsFolder == null) {
            String homePath = getUserHomeDirectory();
            // With user.home "/home/u" this gives "/home/u/Renlerex/SMCv9.8/Settings". If mkdirs
            // fails, only an error is logged and the missing folder is still cached and returned.
            File folder = new File(homePath + File.separator + "Renlerex" + File.separator + "SMC" + PREFERENCE_VERSION + File.separator + "Settings");
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    LOG.error("Cannot create folder: " + folder.getAbsolutePath());
                }
            }
            settingsFolder = folder.getAbsoluteFile();
        }
        return settingsFolder;
    }

    /**
     * @return licenseParentFolder or otherwise user home folder
     */
    public static String getUserHomeDirectory() {
        // The licenseParentFolder system property takes precedence over user.home.
        return System.getProperty("licenseParentFolder", System.getProperty("user.home"));
    }

    /**
     * Getter for the application frame
     * 
     * @return the frame of the application
     */
    public abstract ApplicationFrame getFrame();

    /**
     * The default implementation returns false and can be overridden by other applications.
     * 
     * @return true if plugins are allowed to show modal dialogs directly from popups otherwise false.
     */
    public boolean showModalPopupDialogs() {
        return false;
    }

    /**
     * Called after the main frame has been shown
     * 
     * @return update notification dialog, or null if there is none
     */
    public JDialog getUpdateDialog() {
        return null;
    }

    /**
     * Getter for the preferences of the application
     * 
     * @return preferences which are maintained by the application
     */
    protected Preferences getPreferences() {
        return preferences;
    }

    /**
     * Getter for the message receiver
     * 
     * @return message receiver of the application
     */
    public MessageReceiver getMessageReceiver() {
        return messageReceiver;
    }

    /**
     * Setter for the application message receiver.
     * 
     * @param messageReceiver the receiver of the application
     */
    protected void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    /**
     * Adds plugins and sets the Application as the listener.
     * 
     * @param newPlugins the plugins to be added
     */
    public void addPlugins(PlugInInterface... newPlugins) {
        for (PlugInInterface plugin : newPlugins) {
            try {
                // Nulls and plugins already present by equals are skipped. A plugin is added to
                // the list before the listener is registered, so if registration throws, the
                // plugin stays in the list without this listener.
                if (!plugIns.contains(plugin) && plugin != null) {
                    plugIns.add(plugin);
                    plugin.addPlugInStateChangedListener(this);
                }
            } catch (Exception e) {
                LOG.error("Loading of plugin " + plugin.getClass() + " not successfull"); //$NON-NLS-1$ //$NON-NLS-2$
                e.printStackTrace();
            }
        }
    }

    /**
     * Getter for an installed plugin
     * 
     * @param pluginClass the class the plugin must be an instance of
     * @return reference to plugin or null if no plugin found
     */
    public PlugInInterface getPlugin(Class pluginClass) {
        PlugInInterface result = null;
        Iterator<PlugInInterface> iter = plugIns.iterator();
        while (iter.hasNext()) {
            PlugInInterface current = iter.next();
            // Returns the first match in insertion order; instances of subclasses of pluginClass
            // match as well.
            if (pluginClass.isInstance(current)) {
                result = current;
                break;
            }
        }
        return result;
    }

    /**
     * Method is called from the application itself to parse and react on the command line arguments
     * 
     * @param args the command line arguments which have been provided
     */
    public abstract void parseCommandLineArgs(String[] args);

    static File findFolderInClassPath(String folderName) {
        File folder = null;

        String[] urls = System.getProperty("java.class.path").split(File.pathSeparator); //$NON-NLS-1$

        String dfltEncName = "UTF-8"; //$NON-NLS-1$

        for (int i = 0; i < urls.length; i++) {
            try {
                // Class path URLs are percent-encoded, e.g. "%20" for a space, so they are decoded
                // before building a File. The first directory whose own name equals folderName,
                // ignoring case, wins; null if there is none.
                String sFile = URLDecoder.decode(new File(urls[i]).toURI().getRawPath().replace("+", "%2B"), dfltEncName);
                if (sFile.length() > 0) {
                    File file = new File(sFile);
                    if (file.isDirectory() && file.getName().equalsIgnoreCase(folderName)) {
                        LOG.info("found folder matching " + folderName + " : " + file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
                        folder = file;
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return folder;
    }

    /**
     * Getter to the installation folder
     * 
     * @return the installation directory of the application
     */
    public static File getInstallationFolder() {
        if (installationFolder == null) {
            File findFolder = findFolderInClassPath("ext"); //$NON-NLS-1$
            // A class path entry such as "/opt/app/lib/ext" gives "/opt/app". Otherwise the parent
            // of "<cwd>/." is taken, which is the working directory itself. The result is cached
            // for the life of the class.
            if (findFolder != null) {
                // lib/ext -> .
                installationFolder = findFolder.getParentFile().getParentFile();
            }
            else {
                // smc/.. -> .
                installationFolder = new File(".").getAbsoluteFile().getParentFile(); //$NON-NLS-1$
            }
        }
        return installationFolder;
    }

    /**
     * This method gives access to a PluginFactory which is used by the application to gather application specific plugins which can be installed on the
     * application.
     * 
     * @return the PluginFactory for the application
     */
    public abstract PluginFactory getPluginFactory();

    /**
     * Static getter to the primary instance of this class. This method is used to get a reference to the Application derived object without the necessity
     * to convert the reference to a special object type.
     * 
     * @return the instance of this class
     */
    public static Application getApplication() {
        return INSTANCE;
    }

    @Override
    public void plugInChanged(PluginStateChangedEvent changeEvent) {
        // Every plugin is notified, including the one that raised the change; an exception from
        // one plugin is printed and does not stop the others.
        Iterator<PlugInInterface> iter = plugIns.iterator();
        while (iter.hasNext()) {
            PlugInInterface plugin = iter.next();
            try {
                plugin.update(changeEvent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Method to start the Application. This method is called internally after the command line parameters are initialized.
     */
    public abstract void start();

    /**
     * This method checks that all plugins are ready to exit.
     */
    public void exit() {
        exit(false);
    }

    /**
     * Collects a closing panel from each AskBeforeClosingPlugin. Returns false if the user
     * cancelled or a commit failed, true otherwise, including when nothing needs saving.
     */
    public boolean showSavingDialog(boolean applicationClosing) {
        ArrayList<CommitablePanel> panels = new ArrayList<CommitablePanel>();
        Vector<?> modifiedFiles = null;
        PlugInInterface savingPlugin = null;
        Iterator<PlugInInterface> iter = plugIns.iterator();
        while (iter.hasNext()) {
            PlugInInterface plugin = iter.next();
            if (plugin instanceof AskBeforeClosingPlugin) {
                CommitablePanel panel = ((AskBeforeClosingPlugin) plugin).getCommitablePanelForClosing(applicationClosing);
                if (panel != null) {
                    panels.add(panel);
                    // Only the first plugin that supplies a panel provides the modified files and
                    // the saving dialog.
                    if (savingPlugin == null) {
                        modifiedFiles = ((AskBeforeClosingPlugin) plugin).getModifiedFiles();
                        savingPlugin = plugin;
                    }
                }
            }
        }

        // CommitablePanel is sorted by its natural order, which also fixes the order in which the
        // panels commit.
        Collections.sort(panels);

        boolean okPressed = true;
        if (panels.size() == 1) {
            // With one panel but no modified files, no dialog is shown and the result stays true.
            if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
                okPressed = ((AskBeforeClosingPlugin) savingPlugin).launchSavingDialog(modifiedFiles, getFrame());
            }
        }
        else {
            if (!panels.isEmpty()) {
                CommitChangesDialog dialog = new CommitChangesDialog(panels);
                Ui.centerInContainer(dialog, getFrame());
                dialog.setVisible(true);
                int button = dialog.getButton();
                if (button == CommitChangesDialog.OK_BUTTON) {
                    for (CommitablePanel panel : panels) {
                        // Panels commit in sorted order, and the first commit that fails ends the
                        // process with false; later panels are not committed.
                        okPressed = panel.commit();
                        if (!okPressed) {
                            return false;
                        }
                    }
                }
                // Any button other than CANCEL_BUTTON counts as success, including buttons other
                // than OK_BUTTON, which commit nothing.
                okPressed = button != CommitChangesDialog.CANCEL_BUTTON;
            }
        }
        return okPressed;
    }

    /**
     * This method checks that all plugins are ready to exit and launches a saving dialog if
     * 'forceExit' is set to false.
     * 
     * @param forceExit if true, the saving dialogs are not shown and the exit cannot be
     * cancelled
     */
    public void exit(final boolean forceExit) {
        if (!forceExit) {
            // The prompting runs on the "Exiting" worker, so exit(false) returns before the user
            // has answered and before the plugins have exited.
            SwingWorker worker = new SwingWorker("Exiting") {
                @Override
                public Object construct() {
                    boolean cancelPressed = !showSavingDialog(true);
                    if (cancelPressed) {
                        return null;
                    }

                    // check if someone does not want to close
                    Iterator<PlugInInterface> iter = plugIns.iterator();
                    while (iter.hasNext()) {
                        PlugInInterface plugin = iter.next();
                        // The first plugin that is not ready ends the check; later plugins are not
                        // asked, and no plugin's exit is called.
                        if (!plugin.isReadyToExit()) {
                            return null;
                        }
                    }
                    exit(true);
                    return null;
                }
            };
            worker.start();
        }
        else {
            // Each plugin's exit runs even if an earlier one throws. This path does not end the
            // JVM; it only shuts down plugins, layouts and the session.
            Iterator<PlugInInterface> iter = plugIns.iterator();
            while (iter.hasNext()) {
                try {
                    PlugInInterface plugin = iter.next();
                    plugin.exit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Perspective[] perspectives = getPerspectives();
            for (int i = 0; i < perspectives.length; i++) {
                // Layouts are saved only for perspectives that loaded them, so perspectives never
                // opened do not overwrite stored layouts with empty ones.
                if (perspectives[i].isLayoutsLoaded()) {
                    perspectives[i].saveLayouts();
                }
            }

            Session.exit();
            // After this, getApplication returns null, and a new singleton may be constructed.
            INSTANCE = null;
        }
    }

    /**
     * @return the license text of the application
     */
    public abstract String getLicenseText();

    /**
     * Gives the perspectives which are available for this application
     * 
     * @return the available perspectives
     */
    public abstract Perspective[] getPerspectives();

    /**
     * Gives the perspective which is currently visible
     * 
     * @return the perspective which is currently active
     */
    public abstract Perspective getPerspective();

    /**
     * Gives the common application theme which is used through the application
     * 
     * @return the application theme
     */
    public abstract ApplicationTheme getApplicationTheme();

    /**
     * Maps old class names to their new names
     */
    private static final HashMap classRenameMap = new HashMap();
    private static Vector<Runnable> startRunnables;

    /**
     * Converts hex-color to java.awt.Color object.
     * 
     * @param bundle
     *        Property-Bundle from which color is retrieved
     * @param key
     *        Key for which color is searched for.
     * @return
     *         Color that is represented by given hex-color-value to given key,<BR>
     *         null if the value is null.
     */
    private static Color getColorFromBundle(ResourceBundle bundle, String key) {
        // ResourceBundle.getString throws MissingResourceException for an absent key instead of
        // returning null. The value must be plain hex digits without a prefix, e.g. "FF8000" for
        // orange, or parseInt throws NumberFormatException.
        String colorHexValue = bundle.getString(key);
        if (colorHexValue != null) {
            int rgb = Integer.parseInt(colorHexValue, 16);
            // Color(int) ignores bits above the low 24, so the color is always opaque.
            return new Color(rgb);
        }
        return null;
    }

    void addViewsToPerspectives(PlugInInterface[] plugins, boolean addLayouts) {
        Perspective perspectives[] = getPerspectives();
        if (perspectives.length > 0) {
            for (Perspective perspective : perspectives) {
                for (PlugInInterface plugin : plugins) {
                    IView[] views = plugin.getViews(perspective);
                    // plugin.getViews must return an array, possibly empty, and never null.
                    // Layouts are only added for plugins that contribute views to that
                    // perspective.
                    if (views.length > 0) {
                        perspective.addViews(views);
                        if (addLayouts) {
                            perspective.addPluginLayouts(plugin);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the className rename map
     */
    public static HashMap getClassRenameMap() {
        return classRenameMap;
    }

    /**
     * Parses command line arguments and checks for "-D" arguments to set system
     * properties with given key=value pairs.
     */
    private static void setSystemPropertiesFromArgs() {
        for (String arg : arguments) {
            // The prefix is checked before trimming, so an argument with leading spaces is
            // ignored. "-Dfoo=bar" sets foo=bar; "-Dfoo" and "-Dfoo=" both set foo=true; "-D=x"
            // has an empty name and is skipped.
            if (arg.length() > 2 && arg.startsWith("-D")) {
                arg = arg.trim();
                int eq = arg.indexOf('=');
                String property;
                String value = null;
                if (eq != -1) {
                    property = arg.substring(2, eq).trim();
                    if (eq + 1 < arg.length()) {
                        value = arg.substring(eq + 1, arg.length()).trim();
                    }
                }
                else {
                    property = arg.substring(2).trim();
                }

                if (property.length() > 0) {
                    if (value == null || value.length() == 0) {
                        value = "true";
                    }

                    System.setProperty(property, value);

                    LOG.info("System property set: -D" + property + "=" + value);
                }
            }
        }
    }

    static {
        String[][] classMappings = {
                { "com.renlerex.constraints.construction.ValuesOfPropertiesMustBeConstraint$AbstractTypeFilter",
                        "com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter.AbstractTypeFilter" },
                { "com.renlerex.constraints.construction.ValuesOfPropertiesMustBeConstraint$DefaultTypeFilter",
                        "com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter.DefaultTypeFilter" },
                { "com.renlerex.constraints.construction.ValuesOfPropertiesMustBeConstraint$SpaceTypeFilter",
                        "com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter.SpaceTypeFilter" } };
        for (int i = 0; i < classMappings.length; i++) {
            classRenameMap.put(classMappings[i][0], classMappings[i][1]);
        }

        // Level.toLevel falls back to DEBUG for a name it does not recognize, so an unknown
        // logging_level turns on debug logging.
        String loggingLevel = System.getProperty("logging_level", null);
        if (loggingLevel != null) {
            Logger logger = LoggerFactory.getLogger("ROOT");
            if (logger instanceof ch.qos.logback.classic.Logger) {
                Level level = Level.toLevel(loggingLevel);
                if (level != null) {
                    ((ch.qos.logback.classic.Logger) logger).setLevel(level);
                }
            }
        }

        ResourceBundle colorBundle = null;
        // The path is resolved against the working directory. If this file exists it replaces the
        // built-in bundle entirely rather than being merged with it.
        File colorBundleFile = new File("lib/smccolors.properties"); //$NON-NLS-1$
        if (colorBundleFile.exists()) {
            try (FileInputStream ins = new FileInputStream(colorBundleFile)) {
                colorBundle = new PropertyResourceBundle(ins);
                LOG.info("Reading colors from " + colorBundleFile.getAbsolutePath()); //$NON-NLS-1$
            } catch (FileNotFoundException e) {
                // ok no color bundle
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (colorBundle == null) {
            colorBundle = ResourceBundle.getBundle("com.renlerex.saf.core.res.smccolors");
        }

        if (colorBundle != null) {
            // Every key in the bundle becomes a UIManager color; a key whose value is not hex
            // aborts class initialization.
            for (Iterator keyIter = colorBundle.keySet().iterator(); keyIter.hasNext();) {
                String key = (String) keyIter.next();
                Color color = getColorFromBundle(colorBundle, key);
                if (color != null) {
                    UIManager.put(key, color);
                }
            }
        }
    }

    /**
     * Main program of the application.
     * 
     * The remaining command line parameters are stored as the application arguments.
     * 
     * @param args must provide at least one starting parameter which defines the application class which may be any class derived from the Application
     *        main class
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out
                    .println("At least one argument must be provided.\nThis argument should be a fully qualified class name of an Application");
            return;
        }

        try {
            LOG.info("Application version: " + getBuildNumber()); //$NON-NLS-1$
            Application application = null;

            // Drops the class name, so ["X", "-Da=b"] gives arguments ["-Da=b"]. The length check
            // below is always true because an empty args returns earlier.
            arguments = new String[args.length - 1];
            if (args.length > 0) {
                System.arraycopy(args, 1, arguments, 0, arguments.length);
                // The -D properties are applied before the profile file, so a SAF_ entry in
                // profile.ini overrides a -D value with the same name. Both come before
                // SAF_shared_paths is read here.
                setSystemPropertiesFromArgs();
            }

            readProfileFile();

            String applicationPaths = System.getProperty("SAF_shared_paths", null);
            if (applicationPaths != null) {
                ApplicationPaths.initialize(applicationPaths);
            }

            Class applicationClass = Class.forName(args[0]);
            // This is tested before any UI or session setup, so a wrong class name exits without
            // side effects.
            if (!Application.class.isAssignableFrom(applicationClass)) {
                LOG.error(args[0] + " is not a subclass of Application"); //$NON-NLS-1$
                System.exit(-1); // EXIT
            }

            if (Utils.isMac) {
                try {
                    // Paths are relative to the working directory. If the "log" folder is missing,
                    // the redirect fails and the exception is only printed.
                    System.setOut(new PrintStream(new File("log", "output.log"))); //$NON-NLS-1$ //$NON-NLS-2$
                    System.setErr(new PrintStream(new File("log", "error.log"))); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.setProperty("apple.laf.useScreenMenuBar", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                System.setProperty("Quaqua.tabLayoutPolicy", "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

                // set quaqua look and feel for mac
                try {
                    UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
                } catch (Exception e) {
                    e.printStackTrace();
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
            }
            else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                if (Utils.isWindows) {
                    UIManager.put("FileChooser.useSystemExtensionHiding", false); //$NON-NLS-1$ 
                }
            }

            initUiManager();

            // Session.init must come first: getClassLoader decides, through
            // Session.isSmcOrViewerPro, whether to create an ApplicationClassLoader.
            Session.init();

            // Set before newInstance, so the constructor and its plugin factory already load
            // through this loader.
            Thread.currentThread().setContextClassLoader(getClassLoader());

            application = (Application) applicationClass.newInstance();

            if (Session.isSmcOrViewerPro()) {
                // Extensions are added after construction, so the constructor's plugins come first
                // in the list and in every later iteration.
                PlugInInterface[] plugins = ExtensionHandler.getInstance().loadExtensions();
                application.addPlugins(plugins);
            }

            application.parseCommandLineArgs(arguments);
            LOG.info("Command line arguments parsed"); //$NON-NLS-1$

            // Layouts of plugins are not added at startup; only the current perspective loads its
            // saved layouts.
            application.addViewsToPerspectives(application.getPlugIns(), false);
            application.getPerspective().loadLayouts();

            JFrame frame = application.getFrame();
            LOG.info("Starting application"); //$NON-NLS-1$

            application.start();

            initHelpUrl();

            LOG.info("Application started"); //$NON-NLS-1$

            if (Utils.isMac) {
                MacApplication.init();
            }

            if (frame != null) {
                LOG.info("Showing application main frame"); //$NON-NLS-1$
                frame.setVisible(true);
            }

            JDialog updateDialog = application.getUpdateDialog();
            if (updateDialog != null) {
                Ui.centerInContainer(updateDialog, application.getFrame());
                updateDialog.setVisible(true);
            }

            checkDeprecatedPlugins(application);

            ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
            // use heavyweight tooltip popups
            toolTipManager.setLightWeightPopupEnabled(false);
            // increase tooltip dismiss delay
            toolTipManager.setDismissDelay(6000);

            // Start runnables run last, each on its own thread with the application class loader.
            // After main clears the list, getStartRunnables returns null and addStartRunnable
            // throws NullPointerException.
            for (Runnable startRunnable : startRunnables) {
                if (startRunnable != null) {
                    Thread startThread = new Thread(startRunnable);
                    if (classLoader != null) {
                        startThread.setContextClassLoader(classLoader);
                    }
                    startThread.start();
                }
            }
            startRunnables.clear();
            startRunnables = null;
        } catch (java.lang.ClassNotFoundException ex) {
            LOG.error("Class " + args[0] + " was not found"); //$NON-NLS-1$ //$NON-NLS-2$
            System.exit(-1); // EXIT
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            System.exit(-1);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            System.exit(-1);
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
            System.exit(-1);
        }
    }

    private static void readProfileFile() {
        File profileFile = new File("profile.ini");
        if (profileFile.exists()) {
            ApplicationPaths paths = new ApplicationPaths(profileFile);
            Iterator keyIter = paths.keySet().iterator();
            while (keyIter.hasNext()) {
                Object key = keyIter.next();
                // A profile.ini key "foo" becomes the system property "SAF_foo".
                System.setProperty("SAF_" + key, paths.getPath(key.toString())); //$NON-NLS-1$
            }
        }
    }

    private static void initUiManager() {
    }

    /**
     * 
     * @return the list of runnables to be executed at the end of Application.main()
     */
    public static Vector<Runnable> getStartRunnables() {
        return startRunnables;
    }

    /**
     * 
     * @param runnable Runnable to be executed at the end of Application.main()
     */
    public static void addStartRunnable(Runnable runnable) {
        startRunnables.add(runnable);
    }

    /**
     * Checks if specific product or license is licensed
     * 
     * @param productId the id of the product
     * @return true if the product is licensed, otherwise false
     */
    protected boolean isLicensedId(String productId) {
        return Session.getLicensing().isLicensedProduct(productId);
    }

    static {
        startRunnables = new Vector<Runnable>();
    }

    private ExitAction exitAction = null;

    /**
     * Getter for the exitAction, which is created on first use.
     * 
     * @return the exitAction
     */
    public ExitAction getExitAction() {
        if (exitAction == null) {
            exitAction = new ExitAction();
        }
        return exitAction;
    }

    public PerspectiveStatus getStatus() {
        return status;
    }

    public static String[] getLanguages() {
        return languages.toArray(new String[languages.size()]);
    }

    public static void addLanguage(String lan) {
        languages.add(lan);
    }

    /**
     * @param status the new status
     */
    protected void setStatus(PerspectiveStatus status) {
        this.status = status;
    }

    private static final SimpleDateFormat DATE_IN = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$ 
    private static final SimpleDateFormat DATE_OUT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$ 

    public static final String getTimestamp() {
        String value = null;
        try {
            value = Variables.getCompilerVariable("sys.date"); //$NON-NLS-1$ 
            // Only an 8-character yyyyMMdd value is reformatted to yyyy-MM-dd; any other non-null
            // value is returned as is. If the variable is missing, today's date is used.
            if (value != null && value.length() == 8) {
                value = DATE_OUT.format(DATE_IN.parse(value));
            }
        } catch (Exception e) {
            // ignore
        }
        if (value == null) {
            value = DATE_OUT.format(new Date());
        }
        return value;
    }

    public static final String getBuildNumber() {
        String value = null;
        try {
            value = Variables.getCompilerVariable("sys.version"); //$NON-NLS-1$ 
        } catch (Exception e) {
            // ignore
        }
        if (value == null) {
            value = "v9.8-SNAPSHOT"; //$NON-NLS-1$ 
        }
        // The leading "v" is stripped, so the fallback "v9.8-SNAPSHOT" becomes "9.8-SNAPSHOT".
        if (value.startsWith("v")) { //$NON-NLS-1$ 
            value = value.substring(1);
        }
        return value;
    }

    public static final String getVersionNumber() {
        String value = null;
        try {
            value = Variables.getCompilerVariable("sys.version"); //$NON-NLS-1$ 
            if (value != null) {
                String[] split = value.split("\\."); //$NON-NLS-1$ 
                // Keeps only major and minor, e.g. "1.2.3" becomes "1.2"; values with two parts or
                // fewer are kept whole.
                if (split.length > 2) {
                    value = split[0] + "." + split[1]; //$NON-NLS-1$ 
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (value == null) {
            value = "v9.8-SNAPSHOT"; //$NON-NLS-1$ 
        }
        if (value.startsWith("v")) { //$NON-NLS-1$ 
            value = value.substring(1);
        }
        return value;
    }

    public abstract String getApplicationName();

    /**
     * Gives the online help URL for the given page.
     * 
     * @param page help page to create help URL for.
     * @return help URL for given page.
     */
    public String getHelpUrl(String page) {
        ApplicationIntegration smpIntegration = Session.getLicensing().getSMPIntegration();
        return smpIntegration.getOnlineHelpUrl(page);
    }

    /**
     * Sets the help language from the default locale and the current help version.
     */
    private static void initHelpUrl() {
        String language = Locale.getDefault().getLanguage();
        String version = "9.8";

        ApplicationIntegration smpIntegration = Session.getLicensing().getSMPIntegration();
        smpIntegration.setHelpLanguageCode(language);
        smpIntegration.setHelpVersion(version);
    }

    /**
     * Gives the UIManager color for the key, or the default color if there is none.
     */
    public static Color getColor(String key, Color defaultColor) {
        Color result = UIManager.getColor(key);
        return result != null ? result : defaultColor;
    }

    private static ResourceBundle resources = null;

    public static ResourceBundle getResources() {
        if (resources == null) {
            resources = ResourceBundle.getBundle("com.renlerex.saf.core.res.Core"); //$NON-NLS-1$
        }
        return resources;
    }

    private static String getString(String nameKey) {
        // Falls back to the key itself when it is missing, so the dialog shows the key rather than
        // failing.
        String result = nameKey;
        try {
            result = getResources().getString(nameKey);
        } catch (MissingResourceException e) {
            System.err.println(e);
        }
        return result;
    }

    public static final ClassLoader getClassLoader() {
        // Created once and cached. In SMC or Viewer Pro mode, the calling thread's context loader
        // is also switched to it. If construction fails, or in other modes, the current context
        // loader is used.
        if (classLoader == null) {
            if (Session.isSmcOrViewerPro()) {
                try {
                    classLoader = new ApplicationClassLoader();
                    Thread.currentThread().setContextClassLoader(classLoader);
                } catch (MalformedURLException e) {
                    LOG.error("", e);
                    classLoader = Thread.currentThread().getContextClassLoader();
                }
            }
            else {
                classLoader = Thread.currentThread().getContextClassLoader();
            }
        }
        return classLoader;
    }

    /**
     * Informs the user once about deprecated plugins.
     * 
     * @param application the application whose frame owns the message dialog
     */
    private static void checkDeprecatedPlugins(Application application) {
        if (Session.isSmcOrViewerPro() && ExtensionHandler.getInstance().isPluginDeprecated()) {
            String title = getString(DEPRECATED_PLUGIN + ".TITLE");
            String description = getString(DEPRECATED_PLUGIN + ".DESCRIPTION");
            JOptionPane.showMessageDialog(application.getFrame(), description, title, JOptionPane.INFORMATION_MESSAGE);
            // Clearing the flag after showing the message keeps it from appearing again.
            ExtensionHandler.getInstance().setPluginDeprecated(false);
        }
    }

    /**
     * Action that exits the application
     * 
     */
    private static final class ExitAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;

        /**
         * default constructor
         */
        private ExitAction() {
            super("ExitAction", getResources(), 0);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e) {
            // Calls the non-forced exit, so unsaved changes are still prompted for and a plugin
            // can refuse.
            getApplication().exit();
        }

    }
}
