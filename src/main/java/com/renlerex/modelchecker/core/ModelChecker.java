/*
 * Runs the desktop application on top of DefaultApplication. Static initialization registers the
 * setting groups, loads stored preferences and applies the compact-layout flag to the theme before
 * any instance exists. main validates license arguments, sets the default locale and queues a
 * trial notice, then hands control to Application.main. The constructor, parseCommandLineArgs and
 * start adapt settings, perspectives and status bar to the session mode and queue work through
 * addStartRunnable. valueCommited routes committed setting changes to their owners, and exit and
 * getSettingsPanels copy live state back into the settings before saving.
 */
package com.renlerex.modelchecker.core;

import com.renlerex.csm.CSMPerspective;
import com.renlerex.modelchecker.SMCRes;
import com.renlerex.modelchecker.plugins.archicadplugin.SMCArchiCadPlugin;
import com.renlerex.modelchecker.plugins.modelchecking.ModelCheckingPlugin;
import com.renlerex.modelchecker.plugins.modelfactory.SMCModelFactory;
import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.modelchecker.ui.SMCApplicationTheme;
import com.renlerex.net.receiver.UDPMessageReceiver;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.ApplicationTheme;
import com.renlerex.saf.core.BackwardLinkedResourceBundle;
import com.renlerex.saf.core.DefaultApplication;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PluginFactory;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.multitouch.TouchMessageDealer;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.EnumSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.Settings;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.im.InputContext;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ModelChecker application.
 *
 * This class should not be extended by external developers.
 *
 */
public final class ModelChecker extends DefaultApplication implements SettingChangeListener
{
	/**
	 * Built on first use by getResources. TrialInfoDialog reads this field directly, so it relies
	 * on getResources having already run; the constructor ensures this through
	 * initializeUserSettings.
	 */
	private static ResourceBundle resourceBundle = null;

	/**
	 * Returns the resources bundle for SMC core.
	 */
	public static synchronized ResourceBundle getResources() {
		if (resourceBundle == null) {
			// Combines the generic application resources with this package's bundle. Because the
			// method is synchronized, concurrent first callers still create only one instance, and
			// every later call reuses it.
			resourceBundle = new BackwardLinkedResourceBundle(
					Application.getResources(),
					ResourceBundle.getBundle("com.renlerex.modelchecker.core.resources.ModelChecker"));
		}
		return resourceBundle;
	}

	private static final Logger LOG = LoggerFactory.getLogger(ModelChecker.class);

	/**
	 * Created lazily by getFrame and then reused.
	 */
	private ApplicationFrame mainFrame = null;
	private SMCPluginFactory pluginFactory = null;
	/**
	 * Starts true, and the constructor sets it to false in viewer sessions. parseCommandLineArgs
	 * also clears it for -nostartdialog, -viewer or an .xml batch argument. main reads it to
	 * decide whether tips are enabled.
	 */
	private boolean showModalPopupDialogs = true;
	/**
	 * Set from a -Layout= argument. It stays null when that argument is absent or is not a
	 * well-formed URL.
	 */
	private URL layoutURL = null;

	URL getLayoutURL() {
		return layoutURL;
	}

	/**
	 * Key prefix passed to every SettingsPanel for resource lookups.
	 */
	static final String SETTINGS_PREFIX = "Settings.";
	/**
	 * Stores values in java.util.prefs keyed by this class. Every group, plus showSettings, is
	 * registered with it in the static block.
	 */
	private static final Settings settings = new PreferencesSettings(ModelChecker.class);
	/**
	 * Belongs to no group, so no settings panel shows it. It stays true until checkUserInformation
	 * opens the settings dialog once and saves it as false.
	 */
	private static final BooleanSetting showSettings = new BooleanSetting("show-settings", true);
	private static final BooleanSetting showTips = new BooleanSetting("show-tips", true);
	private static final BooleanSetting showTaskSelection = new BooleanSetting("show-task-selection", true);
	private static final BooleanSetting keepLoggedIn = new BooleanSetting("keep-logged-in", true);
	private static final BooleanSetting keepLoggedInSmv = new BooleanSetting("keep-logged-in-smv", true);
	private static final BooleanSetting showSmvAdds = new BooleanSetting("show-smv-adds", true);
	private static final BooleanSetting isCompactLayout = new BooleanSetting("is-compact-layout", false);
	private static final BooleanSetting allowTracking = new BooleanSetting("allow-tracking", false);
	/**
	 * Last tracking value handed to the analytics plugin. valueCommited compares against it so the
	 * plugin is told only about real changes.
	 */
	private static boolean allowTrackingCurrentValue;
	private static final EnumSetting language;
	private static final StringSetting userName;
	private static final StringSetting userInitials;
	private static final StringSetting bcfAlias;
	private static final StringSetting userPosition;
	private static final StringSetting userOrganization;

	private static final SettingGroup uiGroup;
	private static final SettingGroup userGroup;
	private static final SettingGroup registrationGroup;
	private static final SettingGroup trackingGroup;
	static {
		Locale inputLocale = InputContext.getInstance().getLocale();
		if (inputLocale == null) {
			inputLocale = Locale.getDefault();
		}

		// Offers only the visible languages. A restart is needed because initLanguageSettings sets
		// the default locale once, before the application starts.
		language = new EnumSetting("language", (Object[])Language.getVisibleLanguages(), Language.getDefault());
		language.setRestartNeeded(true);

		// Compact layout mode takes effect after a restart
		isCompactLayout.setRestartNeeded(true);

		userName = new StringSetting("user-name", "", 50, true);
		userInitials = new StringSetting("user-initials", "", 9, true);
		userInitials.setHidden(true);
		bcfAlias = new StringSetting("bcf-alias", "",50, true);
		userPosition = new StringSetting("user-position", "", 50, true);
		userPosition.setHidden(true);
		userOrganization = new StringSetting("user-organization", "", 50, true);

		// Each group becomes one settings panel in getSettingsPanels. The registration and
		// tracking panels are added only in some session modes.
		uiGroup = new SettingGroup("ui-group", new Setting[]{language, showTips, showTaskSelection, showSmvAdds, isCompactLayout});
		userGroup = new SettingGroup("user-group", new Setting[]{userName, userInitials, bcfAlias, userPosition, userOrganization});
		registrationGroup = new SettingGroup("registration", new Setting[]{keepLoggedIn, keepLoggedInSmv});

		allowTracking.setRestartNeeded(true);
		trackingGroup = new SettingGroup("tracking", new Setting[]{allowTracking});

		// Every setting must be registered before load so that its stored value is read.
		// allowTrackingCurrentValue and the compact-layout flag are therefore taken only after
		// loading.
		settings.addSettingGroup(new SettingGroup[]{uiGroup, userGroup, registrationGroup, trackingGroup});
		settings.addSetting(showSettings);
		settings.load();
		// Boolean.TRUE.equals treats a null value as false.
		allowTrackingCurrentValue = Boolean.TRUE.equals(allowTracking.getValue());

		// Read once at class initialization, which is why isCompactLayout is marked as needing a
		// restart.
		Theme.setCompactLayout(isCompactLayout.getValue());
		Theme.init();
	}

	/**
	 * Constructor: initializes user settings, perspectives and the status bar.
	 */
	public ModelChecker() {
		// Only in Checker mode the popups dialogs will be displayed by default
		showModalPopupDialogs = !Session.isViewer();
		// Runs first; the viewer-free block below then hides more fields on top of the visibility
		// set here.
		initializeUserSettings();

		// BCF alias and organization are hidden in Viewer Free mode
		if (Session.isViewer() && !Session.isViewerPro()) {
			bcfAlias.setHidden(true);
			userOrganization.setHidden(true);
		}

		// Viewer mode uses its own recent resource names
		if (Session.isViewer())
			RecentResource.setPrefixPostfix("-viewer-");

		// Makes popups heavyweight so menus are drawn above native heavyweight components in the
		// window.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		Install4JStartUpListener.setup(this);

		// Init the swing strings to use our resources.
		try {
			// A failure is only logged, and startup continues with Swing's own strings.
			SaeRes.initSwingStringsFromResources();
		} catch (Exception e) {
			LOG.error("Error in initializing Swing resources", e);
		}
		// The usable area spans the full screen minus 30 pixels at the bottom. For example, a
		// 1920x1080 screen gives a lower corner of (1920, 1050).
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Point lower = new Point(d.width, d.height-30);
		Ui.setAvailableScreenArea(new Point(0,0), lower);
		Session.addExternalProgramInterface(Java3dInterface.getInstance());
		SmcPerspectiveStatus status = new SmcPerspectiveStatus();
		setStatus(status);
		// Checker sessions get two perspectives and viewers get only this one; this one is
		// selected first either way.
		Perspective smcPerspective = SmcPerspective.getInstance();
		if (!Session.isViewer()) {
			Perspective csmPerspective = CSMPerspective.getInstance();
			setPerspectives(new Perspective[]{smcPerspective, csmPerspective});
		} else {
			setPerspectives(new Perspective[]{smcPerspective});
		}
		setPerspective(smcPerspective);
		if (!Session.isViewer()) {
			// Binds the save action while focus is anywhere inside the perspective panel. Viewers
			// get no save binding.
			Ui.mapAction(smcPerspective.getPerspectivePanel(), SMCModelHandlingPlugin.getInstance().getSaveAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		String tmpWelcome = SMCRes.getString("WELCOME_TO");
		// The resource pattern receives the mode-dependent application name as argument {0}.
		String welcomeText = MessageFormat.format(tmpWelcome, getApplicationName());
		status.setInfoText(welcomeText);

		// From this point on, committed changes reach valueCommited, and the analytics plugin
		// receives the tracking setting.
		settings.addSettingChangeListener(this);
		AnalyticsPlugin.getInstance().setSettingAllowSetting(allowTracking);
	}

	/**
	 * Builds one description, with the mode's label filled in as {0}, and attaches it to the name,
	 * organization and alias fields. The SMC text is used for checker or viewer-pro sessions and
	 * the SMV text otherwise. The method then sets which mode-specific settings are hidden.
	 */
	private void initializeUserSettings() {
		String application;

		if (Session.isChecker()) {
			application = "Renlerex Model Checker";
		}
		else if (Session.isViewerPro()) {
			application = "Renlerex Model Viewer Pro";
		}
		else {
			application = "Renlerex Model Viewer Free";
		}

		String description;

		if (Session.isSmcOrViewerPro()) {
			description = MessageFormat.format(getResources().getString("Settings.user.SMC.SHORT_DESCRIPTION"), application);
		}
		else {
			description = MessageFormat.format(getResources().getString("Settings.user.SMV.SHORT_DESCRIPTION"), application);
		}

		userName.setValue(Session.getUserName(false));
		userName.setUseCustomStrings(true);
		userName.setName(getResources().getString("Settings.user-name.NAME"));
		userName.setDescription(description);

		userOrganization.setValue(Session.getOrganizationName());
		userOrganization.setUseCustomStrings(true);
		userOrganization.setName(getResources().getString("Settings.user-organization.NAME"));
		userOrganization.setDescription(description);

		// The alias is prefilled only when it is non-null and differs from the user name ignoring
		// case. For example, alias "abc" with name "ABC" leaves the field as it was.
		if (Session.getBcfAlias() != null && !Session.getBcfAlias().equalsIgnoreCase(Session.getUserName(false))) {
			bcfAlias.setValue(Session.getBcfAlias());
		}

		bcfAlias.setUseCustomStrings(true);
		bcfAlias.setName(getResources().getString("Settings.bcf-alias.NAME"));
		bcfAlias.setDescription(description);

		// Task selection is shown only outside viewer mode and the viewer adds only in viewer pro.
		// Exactly one of the two keep-logged-in settings is visible: the first in checker sessions
		// and the second otherwise.
		showTaskSelection.setHidden(Session.isViewer());
		showSmvAdds.setHidden(!Session.isViewerPro());
		showSmvAdds.setRestartNeeded(true);
		keepLoggedIn.setHidden(!Session.isChecker());
		keepLoggedInSmv.setHidden(Session.isChecker());
	}

	@Override
	public void valueCommited(Setting setting) {
		// The tracking and both keep-logged-in branches hand the value to another component and do
		// not call settings.save here. Every other setting is saved, and tips and task selection
		// are also applied immediately.
		if (setting == allowTracking) {
			boolean newValue = Boolean.TRUE.equals(allowTracking.getValue());
			if (newValue != allowTrackingCurrentValue)
			{
				allowTrackingCurrentValue = newValue;
				AnalyticsPlugin.getInstance().setAllowTracking(newValue);
			}
		}
		else if (setting == keepLoggedIn) {
			// A false return means licensing refused the change, and the dialog tells the user so.
			if (!Session.getLicensing().setKeepLogged((boolean)keepLoggedIn.getValue())) {
				JOptionPane.showMessageDialog(getApplication().getFrame(), getResources().getString("RememberMeOptionCannotBeTurnedOff"));
			}
		}
		else if (setting == keepLoggedInSmv) {
			Session.getLicensing().setKeepLogged((boolean) keepLoggedInSmv.getValue());
		}
		else {
			settings.save(setting);

			if (setting == showTips) {
				TipManager.setEnabled((boolean)showTips.getValue());
			}
			else if (setting == showTaskSelection) {
				RolePlugin.setShowTaskSelectionDialogState((boolean)showTaskSelection.getValue());
			}
		}
	}

	@Override
	public void valueReseted(Setting setting) {
	}

	@Override
	public void valueEdited(Setting setting) {
	}

	@Override
	public void exit(boolean force) {
		// Copies live tip, task-selection and keep-logged-in state back into the settings, because
		// other components can change them while the application runs. settings.save is then
		// called with showTips before the base class exits.
		showTips.setValue(TipManager.isEnabled());
		showTaskSelection.setValue(RolePlugin.isShowTaskSelectionDialog());
		if (Session.isChecker()) {
			keepLoggedIn.setValue(Session.getLicensing().isKeepLogged());
		}
		else if ((Session.isViewerPro())){
			keepLoggedInSmv.setValue(keepLoggedInSmv.getValue());
		}

		settings.save(showTips);
		super.exit(force);
	}

	/**
	 * Requests user information (name etc) if settings that informs that it should be done is set.
	 */
	private void checkUserInformation() {

		try {
			// Any exception is logged and startup continues without the dialog. The flag is
			// cleared only when no exception occurs before it is saved.
			if ((boolean)showSettings.getValue()) {
				ShowSettingsAction[] actions = getModelCheckingPlugin().getShowSettingsActions();
				if (actions != null && actions.length > 0) {
					actions[0].showSettingsDialog();
				}
				showSettings.setValue(false);
				settings.save(showSettings);
			}
		} catch (Exception e) {
			LOG.error("Checking User Information failed");
		}
	}

	/**
	 * The system property smc.lan overrides the saved language, but only if it matches an ISO 639
	 * code from Locale.getISOLanguages. For example, "fi" with input country "US" gives the
	 * default locale fi_US. Any other value shows an error and exits with status 0. Without the
	 * property, the saved Language is used, falling back to English when it is null, and the
	 * country always comes from the input locale.
	 */
	private static void initLanguageSettings()
	{
		Locale locale = InputContext.getInstance().getLocale();
		if (locale == null)
			locale = Locale.getDefault();
		String defaultCountry = locale.getCountry();

		String overriddenLanguage = System.getProperty("smc.lan");
		if(overriddenLanguage != null)
		{
			String[] allLanguages = Locale.getISOLanguages();
			boolean validLanguage = false;
			// The loop stops at the first match.
			for(int i = 0; !validLanguage && i < allLanguages.length; i++)
			{
				if(overriddenLanguage.equals(allLanguages[i]))
				{
					validLanguage = true;
				}
			}
			if(validLanguage)
			{
				addLanguage(overriddenLanguage);
				Locale.setDefault(new Locale(overriddenLanguage, defaultCountry));
			}
			else
			{
				JOptionPane.showMessageDialog(null,overriddenLanguage + " is not a valid language. See the list for valid languages in " +
						"http://www.loc.gov/standards/iso639-2/php/English_list" +
						".phpRenlerex Model Checker will now exit.",
						"Invalid Language.",
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		else
		{
			Language lang = (Language)language.getValue();
			if (lang == null)
				lang = Language.English;
			Locale.setDefault(new Locale(lang.getIso639(), defaultCountry));
		}
	}

	@Override
	public void start() {

		// The runnables added here run after startup, whereas the model-handling plugin below is
		// initialized directly inside start.
		if (ArchicadPlugin.archicadInUse) {
			addStartRunnable(new Runnable() {
				@Override
				public void run() {
					SMCArchiCadPlugin.getInstance().sendStartOK();
				}

			});
		}

		addStartRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// Queries 3D engine information into a list that is then discarded. Any
					// Throwable is caught so that a failing engine does not stop startup.
					Java3dPlugin.getInstance().getEngine().getInfo(new ArrayList<String[]>());
				}
				catch (Throwable t) {
					LOG.error("Error getting 3d engine information", t);
				}
			}
		});

		getModelHandlingPlugin().initialize();


		if (!Session.isViewer())
		{
			addStartRunnable(new Runnable() {
				@Override
				public void run() {
					// When the task-selection dialog is turned off, the latest role is reopened
					// instead. Analytics starts only in non-viewer sessions.
					if (!(boolean)showTaskSelection.getValue()) {
						RolePlugin.getInstance().openLatestRole();
					}
					AnalyticsPlugin.getInstance().start();
				}
			});
		}
	}

	@Override
	public boolean showModalPopupDialogs() {
		return showModalPopupDialogs;
	}

	@Override
	public void parseCommandLineArgs(String[] args) {
		// Recognized options are handled first, and other arguments starting with "-" are ignored.
		// All remaining arguments are file paths, skipped when null or a directory. The first
		// matching branch wins: a valid model, then IFC, then DWG or PDF when that plugin is
		// available, then any path ending in .xml, even one that does not exist. Each file gets
		// its own start runnable; for example, "a.ifc" queues an IFC import.
		for (int i = 0; i < args.length; ++i) {
			final String arg = args[i];

			if (arg.startsWith("-networking:")) {
				setupNetworking(arg.substring("-networking:".length()));
				continue;
			}

			if (arg.equals("-nostartdialog")) {
				showModalPopupDialogs = false;
				continue;
			}

			if (arg.equals("-viewer")) {
				showModalPopupDialogs = false;
				continue;
			}

			if (arg.startsWith("-Layout=")) {
				try {
					layoutURL = new URL(arg.substring("-Layout=".length()));
				} catch (MalformedURLException e) {
					LOG.error("Malformed layout url", e);
				}
				continue;
			}

			if (arg.startsWith("-")) {
				continue;
			}


			// Consider other arguments to be file names
			FileSystemView fsV = FileSystemView.getFileSystemView();
			// A path that passes isValidFile is opened as a model even if an import filter would
			// also accept it.
			final File file = fsV.createFileObject(arg);

			if (file == null || file.isDirectory()) {
				continue;
			}

			final String filePath = file.getAbsolutePath();

			if (file.exists() && ProductModelHandlingPlugin.isValidFile(file)) {
				addStartRunnable(new Runnable() {
					@Override
					public void run() {
						autoOpenModel(filePath);
					}
				});
			}
			else if (file.exists() && ProductModelHandlingPlugin.IFC_FILTER.accept(file)) {
				addStartRunnable(new Runnable() {
					@Override
					public void run() {
						IfcPlugin.getInstance().getImportIFCAction().importIfcModel(file);
					}
				});

			}
			else if (file.exists() && ProductModelHandlingPlugin.DWG_FILTER.accept(file) && DwgPlugin.getInstance().isAvailable()) {
				addStartRunnable(new Runnable() {
					@Override
					public void run() {
						DwgPlugin.getInstance().getImportDwgAction().importDwgFile(file);
					}
				});
			}
			else if (file.exists() && ProductModelHandlingPlugin.PDF_FILTER.accept(file) && PdfPlugin.getInstance().isAvailable()) {
				addStartRunnable(new Runnable() {
					@Override
					public void run() {
						PdfPlugin.getInstance().getImportPdfAction().importPdfFile(file);
					}
				});
			}
			else if (filePath.toLowerCase().endsWith(".xml")) {
				// Batch runs suppress modal popups.
				showModalPopupDialogs = false;
				addStartRunnable(new Runnable() {
					@Override
					public void run() {
						BatchPlugin.getInstance().getBatchAction().runBatch(file);
					}
				});
			}
		}
	}

	private void setupNetworking(String portString) {
		// Strings of length one or less are ignored, so "-networking:9" does nothing. A
		// non-numeric port or a receiver failure is only logged.
		if (portString == null || portString.length() <= 1) {
			return;
		}

		try {
			int port = Integer.parseInt(portString);
			UDPMessageReceiver messageReceiver = new UDPMessageReceiver(port);
			// The receiver runs on its own named thread, started before it is registered with the
			// application.
			Thread receiverThread = new Thread(messageReceiver, "UDPMessageReceiver");
			receiverThread.start();
			setMessageReceiver(messageReceiver);
			LOG.info("Listening UDP messages in port: " + port);
		} catch (Exception e) {
			LOG.error("Error in setting up networking", e);
		}
	}

	/**
	 * Opens the model in the given path.
	 *
	 * @param modelPath is the path of the model file
	 *
	 */
	private static void autoOpenModel(String modelPath) {
		File aFile = new File(modelPath);
		ModelChecker.getModelHandlingPlugin().getOpenAction().openModel(aFile, true);
	}

	/**
	 * Gets the main frame of the ModelChecker.
	 */
	@Override
	public ApplicationFrame getFrame() {
		// With touch support, the dealer is started and this thread waits on its monitor for at
		// most 10 seconds before taking the dealer's frame. Otherwise a plain frame is created;
		// either way the result is cached.
		if (mainFrame == null) {
			if (TouchMessageDealer.isAvailable()) {
				TouchMessageDealer touchMessageDealer = TouchMessageDealer.getInstance();
				touchMessageDealer.start();

				synchronized(touchMessageDealer) {
					try {
						touchMessageDealer.wait(10000);
					} catch (InterruptedException e) {
						LOG.error("Touch message dealer interrupted", e);
					}
				}

				mainFrame = touchMessageDealer.getApplicationFrame();
			} else {
				mainFrame = new ApplicationFrame();
			}
		}
		return mainFrame;
	}

	public String getApplicationName() {
		// Checks run in order, and the first matching mode determines the name.
		if (Session.isChecker()) {
			return "Renlerex Model Checker";
		}
		if (Session.isViewerPro()) {
			return "Renlerex Model Viewer Pro";
		}
		if (Session.isSMCInViewerMode()) {
			return "Renlerex Model Checker Viewer Mode";
		}
		return "Renlerex Model Viewer";
	}

	@Override
	public PluginFactory getPluginFactory() {
		if (pluginFactory == null) {
			pluginFactory = new SMCPluginFactory();
		}
		return pluginFactory;
	}

	/**
	 * Retreives the text of the license agreement.
	 *
	 * @return a string containing the text of the license agreement
	 */
	public String getLicenseText() {
		ResourceBundle res = ResourceBundle.getBundle("com.renlerex.modelchecker.core.resources.License");
		// Checker sessions use the SMC license text and all others the SMV text. Only checker and
		// viewer-pro sessions fill in {0} with the uppercase name and {1} with the normal name;
		// other modes get the text unformatted.
		String text = res.getString(Session.isChecker() ? "SMC_LICENSE_TXT" : "SMV_LICENSE_TXT");

		if (Session.isChecker()) {
			text = MessageFormat.format(text, "RENLEREX MODEL CHECKER", "Renlerex Model Checker");
		}
		if (Session.isViewerPro()) {
			text = MessageFormat.format(text, "RENLEREX MODEL VIEWER PRO", "Renlerex Model Viewer Pro");
		}

		return text;
	}

	public SMCModelFactory getModelFactory() {
		return (SMCModelFactory)getPlugin(SMCModelFactory.class);
	}

	public static SMCModelHandlingPlugin getModelHandlingPlugin() {
		return (SMCModelHandlingPlugin)getApplication().getPlugin(SMCModelHandlingPlugin.class);
	}

	public static ModelCheckingPlugin getModelCheckingPlugin() {
		return (ModelCheckingPlugin)getApplication().getPlugin(ModelCheckingPlugin.class);
	}

	public static void main(String[] args) {
		// Combining -viewer with -ac exits at once with status -1.
		if (Arrays.asList(args).contains("-viewer") && Arrays.asList(args).contains("-ac")) {
			System.exit(-1);
		}

		if (Arrays.asList(args).contains("-returnLicense")) {
			System.setProperty("enableLicenseReturn", "true");
			LOG.info("License returning enabled");
		}

		for (String arg : args) {
			// The folder must already exist, otherwise the process exits with status -1 before
			// startup.
			if (arg.startsWith("-licenseParentFolder=")) {
				String directoryPath = arg.substring("-licenseParentFolder=".length());
				if (Files.isDirectory(Paths.get(directoryPath))) {
					System.setProperty("licenseParentFolder", directoryPath);
				}
				else {
					LOG.error("Directory " + directoryPath + " doesn't exist");
					System.exit(-1);
				}
			}
		}

		// Runs before Application.main so that every resource bundle loaded later uses the chosen
		// locale. The trial notice is also queued before startup begins.
		initLanguageSettings();
		// Prepends this class name to the arguments, e.g. ["a.ifc"] becomes
		// ["com.renlerex.modelchecker.core.ModelChecker", "a.ifc"].
		String[] newArgs = new String[args.length+1];
		newArgs[0] = "com.renlerex.modelchecker.core.ModelChecker";
		System.arraycopy(args, 0, newArgs, 1, args.length);
		showTrialInfoAfterStartupIfNecessary();

		Application.main(newArgs);
		// Tips stay off whenever modal popups are disabled, even if the setting is on.
		TipManager.setEnabled((boolean)showTips.getValue() && Application.getApplication().showModalPopupDialogs());
		RolePlugin.setShowTaskSelectionDialogState((boolean)showTaskSelection.getValue());

		((ModelChecker)getApplication()).checkUserInformation();
	}

	/**
	 * The dialog appears only for trial licenses that have a non-null expiration date.
	 */
	private static void showTrialInfoAfterStartupIfNecessary() {
		final Runnable showTrialInfoRunnable = new Runnable() {

			@Override
			public void run() {
				if (UserInfo.getInstance().getType() == UserInfo.LicenseType.SMC_TRIAL) {
					Date expirationDate = Session.getLicensing().getUserExpirationDate();
					if (expirationDate != null) {
						TrialInfoDialog trialInfoDialog = new TrialInfoDialog(expirationDate);
						trialInfoDialog.setVisible(true);
					}
				}
			}
		};

		Application.addStartRunnable(showTrialInfoRunnable);
	}

	private static class TrialInfoDialog extends OkCancelDialog
	{
		private static final long serialVersionUID = 1L;

		private Date expirationDate;

		/**
		 * Creates the dialog.
		 * @param expirationDate The expiration date of the trial.
		 */
		public TrialInfoDialog(Date expirationDate) {
			// Uses the resourceBundle field directly, which has already been filled by
			// getResources during construction.
			super(getApplication().getFrame(), resourceBundle.getString("TrialInfoDialog.Title"));
			this.expirationDate = expirationDate;
			initialize();
			Ui.centerInContainer(this,getApplication().getFrame());
			setPreferredSize(new Dimension(300,100));
			pack();
		}

		@Override
		protected Vector<JButton> getButtons() {
			Vector<JButton> buttons = new Vector<>();
			buttons.add(getCloseButton());
			return buttons;
		}

		protected JComponent getCustomComponent() {
			// The first label shows the expiry date formatted as yyyy-MM-dd in place of {0}, for
			// example 2030-01-31; the info text sits below it.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			JPanel panel = new JPanel(new GridBagLayout());
			String formattedDate = dateFormat.format(expirationDate);
			String title = MessageFormat.format(resourceBundle.getString("TrialInfoDialog.TrialExpires"), formattedDate);

			panel.add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
			panel.add(new JLabel(resourceBundle.getString("TrialInfoDialog.Info")), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

			return panel;
		}
	}

	public PluginSettingsPanel[] getSettingsPanels() {
		// Copies live state back before building the panels so they show current values. The UI
		// and user panels are always included, the registration panel only for SMC or viewer pro,
		// and the tracking panel only for checker sessions.
		showTips.setValue(TipManager.isEnabled());
		showTaskSelection.setValue(RolePlugin.isShowTaskSelectionDialog());
		keepLoggedIn.setValue(Session.getLicensing().isKeepLogged());
		settings.save(showTips);

		ArrayList<PluginSettingsPanel> panels = new ArrayList<>();
		panels.add(new SettingsPanel(uiGroup, getResources(), SETTINGS_PREFIX));
		panels.add(new SettingsPanel(userGroup, getResources(), SETTINGS_PREFIX));
		if (Session.isSmcOrViewerPro()) {
			panels.add(new SettingsPanel(registrationGroup, getResources(), SETTINGS_PREFIX));
		}
		if (Session.isChecker()) {
			panels.add(new SettingsPanel(trackingGroup, getResources(), SETTINGS_PREFIX));
		}
		return panels.toArray(new PluginSettingsPanel[panels.size()]);
	}

	private SMCApplicationTheme applicationTheme = null;

	@Override
	public ApplicationTheme getApplicationTheme() {
		// Created on first request and then reused.
		if (applicationTheme == null) {
			applicationTheme = new SMCApplicationTheme();
		}

		return applicationTheme;
	}

	public boolean isViewerAddsShown() {
		// Because this setting needs a restart, a changed value is saved but the rest of the
		// application may not pick it up until the next start.
		return (boolean)showSmvAdds.getValue();
	}
}
