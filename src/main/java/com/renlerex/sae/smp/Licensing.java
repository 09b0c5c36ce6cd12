/*
 * Obtains, tracks and releases the license that decides which mode the application starts in, by
 * wrapping an application-integration client. An instance works out a per-user folder holding
 * configs, usercerts and licenses, builds the client lazily from those paths, and start() runs the
 * startup check and turns the outcome into a numeric mode code carrying feature bits. The inner
 * IntegrationCallBack receives the client's callbacks and stores errors, options, expiry dates and
 * checkout details in shared state that Licensing reads afterwards to choose dialogs and results.
 * User preferences keep the keep-logged-in choice and the borrow expiry across runs, and exit()
 * checks the license back in.
 */
package com.renlerex.sae.smp;

import com.renlerex.licensing.common.LicenseHandlerStatus;
import com.renlerex.licensing.common.LicenseValidityResponse;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.smp.ui.SMVRegisterDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.startup.SMCPlugin;
import com.renlerex.smp.integration.ApplicationIntegration;
import com.renlerex.smp.integration.ApplicationIntegrationParameters;
import com.renlerex.smp.integration.ConnectionState;
import com.renlerex.smp.integration.IntegrationCallBackHandler;
import com.renlerex.smp.integration.IntegrationError;
import com.renlerex.smp.integration.IntegrationLoginDetails;
import com.renlerex.smp.integration.Platform;
import com.renlerex.smp.integration.ProductSortOrder;
import com.renlerex.smp.integration.ProductType;
import com.renlerex.smp.integration.SMVLoginData;
import com.renlerex.smp.proxy.ProxySetting;
import com.renlerex.util.process.ProcessMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Licensing wrapper to be used through SMP.
 */
public final class Licensing
{
    /**
     * Preference key for the keep-logged-in flag. It is read once into the static keepLoggedIn
     * field and written back by setKeepLogged.
     */
    private static final String KEEP_LOGGED_IN = "keep-logged-in";
    /**
     * Base preference key for the borrow expiry in milliseconds. getExpirationKey may append an
     * environment suffix to it.
     */
    private static final String LICENSE_BORROWED_UNTIL = "license-borrowed-until";

    /**
     * License options and features that can be matched against the registered options.
     */
    enum Features
    {
        /**
         * Each constant names an options-map key and a substring to look for in that key's value.
         * The constructor takes the key first, so TRIAL matches when the "license_options" entry
         * contains "trial".
         */
        TRIAL("license_options", "trial"),
        NFR("license_options", "nfr"),
        WORKSTATION("license_type", "workstation"),
        ACADEMIC("license_options", "academic"),
        JAVASCRIPT("features", "zKGCZG7cZ6"),
        AUTORUN("features", "J61KzOpmwX"),
        SUPER_USER("features", "3Y3EjbHCQq");

        private String id;
        private String key;

        /**
         * Parameters arrive as key and then id, the reverse of the order in which the fields are
         * declared.
         */
        private Features(String key, String id)
        {
            this.key = key;
            this.id = id;
        }

        /**
         * Returns false for a null map or a missing key. Otherwise it is a plain substring test,
         * so an entry such as "academic,trial" matches both ACADEMIC and TRIAL.
         */
        public boolean isMatching(Map<String, String> optionsMap)
        {
            String options = optionsMap != null ? optionsMap.get(key) : null;
            return options != null && options.contains(id);
        }
    }

    private final static Logger LOG = LoggerFactory.getLogger(Licensing.class);

    /**
     * Number of days before the borrow expiry from which warnUserAboutExpiringBorrowTime shows its
     * warning.
     */
    private final static int WARNING_DAYS = 4;

    /**
     * Per-user preference node for this package, shared by every instance and used for both the
     * keep-logged-in flag and the borrow expiry.
     */
    private static Preferences preferences = Preferences.userNodeForPackage(Licensing.class);

    /**
     * Static and read when the class loads, so all instances share one flag. It defaults to true
     * when no preference has been stored.
     */
    private static boolean keepLoggedIn = preferences.getBoolean(KEEP_LOGGED_IN, true);

    /**
     * Built lazily by getSMPIntegration. start, register, exit and the callback dereference it
     * directly, so it must exist before they touch it.
     */
    private ApplicationIntegration integration = null;

    /**
     * Stays null for offline instances until register() creates one. Most of the state that
     * callbacks fill in lives in this object.
     */
    private IntegrationCallBack callBack = null;

    /**
     * Expiry reported through licenseExpirationUpdated. While it is null, isLicenseBorrowed falls
     * back to the value stored in preferences.
     */
    private Date expireDate = null;
    
    /**
     * Taken from the same validity response as expireDate, and updated only when that response
     * carries a non-null expiration date.
     */
    private Date userExpirationDate = null;

    /**
     * These four paths are computed by initFileStructure from the parent folder.
     * buildDirectoryStructure creates the directories, not these fields.
     */
    private File configDir;

    private File certsDir;

    private File configFile;

    private File licenseDir;
    
    /**
     * Cached proxy setting. The first getProxySetting call loads it from stored preferences, and a
     * completed register dialog replaces it.
     */
    private ProxySetting proxySetting = null;
    
    /**
     * Minimum licensed version that registerOptions enforces. Its string form is also passed to
     * the trial and product lookups.
     */
    private static final Version REQUIRED_SMC_VERSION = new Version(9, 8);

    /**
     * Maps a startup failure to a resource key used in the register dialog or the error box.
     * Constants that override getErrorMessage supply their own message arguments.
     */
    enum LicenseFailedCase
    {
        /**
         * Has no key, so getErrorMessage returns null and the register dialog receives no error
         * text.
         */
        NoProblem(null),
        WrongUserNameOrPassword("RegisterDialog.IncorrectUsernameOrPassword"),
        /**
         * The message pattern is filled with the environment URL.
         */
        WrongUserNameCase("RegisterDialog.IncorrectUsernameCase")
        {
            @Override
            String getErrorMessage(IntegrationCallBack integrationCallBack, Object... args)
            {
                return super.getErrorMessage(integrationCallBack, ApplicationIntegration.getEnvironmentUrl());
            }
        },
        /**
         * Has no resource key; its text comes from a live connection check run on the callback.
         */
        ConnectionProblem(null)
        {
            @Override
            String getErrorMessage(IntegrationCallBack callBack, Object... args)
            {
                return callBack.getConnectionErrorMessage();
            }
        },
        NoLicensesInPool("RegisterDialog.NoLicensesInPool"),
        UserLimitExceeded("RegisterDialog.UserLimitExceeded"),
        VersionNumberSmallerThanRequired("RegisterDialog.VersionNumberSmallerThanRequired"),
        /**
         * Formatted with the computer and the user parsed in licenseAlreadyCheckedOut. Both stay
         * null when the info text lacked a comma or "name:".
         */
        AlreadyCheckedOut("RegisterDialog.AlreadyCheckedOut")
        {
            @Override
            String getErrorMessage(IntegrationCallBack integrationCallBack, Object... args)
            {
                return super.getErrorMessage(integrationCallBack,
                    integrationCallBack.checkoutComputer, integrationCallBack.checkoutUser);
            }
        },
        LicenseExpired("RegisterDialog.LicenseExpired"),
        DeletedUserNameCase("RegisterDialog.DeleteUserName"),
        VersionNumberNotAssigned("RegisterDialog.VersionNumberNotAssigned"),
        WrongProxyUserNameOrPassword("RegisterDialog.IncorrectProxyUserNameOrPassword"),
        ProxyConnectionFailed("RegisterDialog.ProxyConnectionFailed"),
        SslError("RegisterDialog.SslError"),
        /**
         * The argument is the usercerts path under the static licensingParentFolder, for example
         * "<home>/<folder>/usercerts", so that folder must already be resolved.
         */
        FilePermissionError("RegisterDialog.UserCertificationFileError")
        {
            @Override
            String getErrorMessage(IntegrationCallBack integrationCallBack, Object... args)
            {
                return super.getErrorMessage(integrationCallBack,
                    licensingParentFolder.getAbsolutePath() + "" + File.separatorChar + "usercerts");
            }
        },
        LicenseKeyNotFound("RegisterDialog.LicenseKeyNotFound"),
        LicenseKeyBlocked("RegisterDialog.LicenseKeyBlocked"),
        LicenseKeyExpired("RegisterDialog.LicenseKeyExpired"),
        SscUserCreationUnexpectedError("RegisterDialog.SscUserCreationUnexpectedError"),
        SscUserCreationUsernameInvalid("RegisterDialog.SscUserCreationUsernameInvalid"),
        SscUserCreationNoAvailableLicenses("RegisterDialog.SscUserCreationNoAvailableLicenses"),
        SscUserCreationInvalidData("RegisterDialog.SscUserCreationInvalidData"),
        SscUserCreationMissingData("RegisterDialog.SscUserCreationMissingData"),
        SscUserCreationUserAlreadyExists("RegisterDialog.SscUserCreationUserAlreadyExists"),
        SscUserCreationUserAlreadyExistsInAnotherAccount("RegisterDialog.SscUserCreationUserAlreadyExistsInAnotherAccount");

        private String msg;

        private LicenseFailedCase(String msg)
        {
            this.msg = msg;
        }

        /**
         * Runs MessageFormat only when arguments are given, so a pattern used without arguments is
         * returned untouched, quotes and braces included.
         */
        String getErrorMessage(IntegrationCallBack integrationCallBack, Object... args)
        {
            if (msg != null)
            {
                String format = SaeRes.getString(msg);
                if (args.length > 0)
                {
                    format = MessageFormat.format(format, args);
                }
                return format;
            }

            return null;
        }
    }

    /**
     * Failure shown in the next register dialog. showRegisterDialog resets it to NoProblem once
     * the dialog has taken the message.
     */
    private LicenseFailedCase licenseFailedCase = LicenseFailedCase.NoProblem;
    private final static String LICENSING_USERNAME_KEY = "licensing.username";
    /**
     * Static, so it is shared by all instances. The File constructor sets it directly, and
     * switchToProduct clears it so it is derived again.
     */
    private static File licensingParentFolder;
    /**
     * When true, deleteLicenseFolderIfNecessary never removes the parent folder.
     */
    private final boolean offline;
    private DataCollectorUtils dataCollectorUtils;
    /**
     * Set by the integration through setRelaxedLicensing and cleared when a real expiry arrives.
     * While it is true, a failed startup still grants features from the product list, and exit
     * sends a check-in event instead of a shutdown.
     */
    private boolean relaxedLicensing = false;
    /**
     * Decides the parent folder name, whether the folder is always kept, and the product name
     * given to the integration client.
     */
    private Products currentProduct;

    /**
     * Creates the client once from the current paths and returns that same client on every later
     * call; the callback's switchToProduct hands fresh parameters to it separately.
     */
    public ApplicationIntegration getSMPIntegration()
    {
        if (integration == null)
        {
            ApplicationIntegrationParameters params = getApplicationIntegrationParameters();
            // The product name passed is the enum constant's name, for example "SMC".
            integration = new ApplicationIntegration(params, currentProduct.name(),
                "Q8dRQ+RNcu1saLJZQ8RjWuZhacRFS89hRNFGHY==");
        }
        return integration;
    }

    /**
     * Collects the paths set by initFileStructure. Fetching the hidden-files folder creates it
     * under the OS application-data folder as a side effect.
     */
    private ApplicationIntegrationParameters getApplicationIntegrationParameters()
    {
        ApplicationIntegrationParameters params = new ApplicationIntegrationParameters();
        params.setIntegrationConfigFile(configFile);
        params.setUserCertificateFile(new File(certsDir, "user.certificate"));
        params.setHiddenFilesDirectory(getHiddenFileFolder(".zwebernative"));
        params.setLicenseFileDirectory(licenseDir);
        return params;
    }

    /**
     * Chooses the viewer product when the "-viewer" argument is present. Only the online form
     * creates the callback that start() and the feature checks read.
     */
    public Licensing(boolean offline)
    {
        currentProduct = Application.hasCommandLineArgument("-viewer") ?
            Products.SMV_PRO : Products.SMC;
        this.offline = offline;
        if (!offline)
        {
            callBack = new IntegrationCallBack();
        }
        // Paths are only computed here; folders appear when buildDirectoryStructure runs.
        initFileStructure();
    }

    /**
     * Sets the shared parent folder before initFileStructure, so getLicensingParentFolder returns
     * it instead of deriving one from the home directory. The instance is always offline and has
     * no callback.
     */
    public Licensing(File parentFolder)
    {
        licensingParentFolder = parentFolder;
        offline=true;
        currentProduct = Application.hasCommandLineArgument("-viewer") ?
            Products.SMV_PRO : Products.SMC;
        initFileStructure();
    }

    /**
     * Registration is launched before SMC has started, so a new JOptionPane root frame is set.
     */
    public ApplicationIntegration.RegisterResult register(JFrame parentFrame)
    {
        // Every dialog that uses getRootFrame as its parent, including all the callback's error
        // boxes, is then owned by parentFrame.
        JOptionPane.setRootFrame(parentFrame);
        // Runs before the client is built, so the folders that the client parameters point to
        // exist (unless deleted because keep-logged-in is off).
        buildDirectoryStructure();
        getSMPIntegration();
        // A fresh callback replaces any earlier one, discarding collected errors, options and
        // expiry state.
        callBack = new IntegrationCallBack();
        return integration.smcRegistration(callBack);
    }

    /** Method to check if renlerex users is registered to the application */
    public boolean isCredentialsAvailable()
    {
        // Both the integration config and the user certificate must exist. Without the parent
        // folder the answer is false.
        if (getLicensingParentFolder().exists())
        {
            ApplicationIntegrationParameters params = getApplicationIntegrationParameters();
            return params.getIntegrationConfigFile().exists() &&
                params.getUserCertificateFile().exists();
        }
        return false;
    }

    /**
     * Tries to activate an offline license.
     * 
     * @param state -- the state that should be activated
     * @return true if license is activated
     */
    public boolean activateOfflineLicense(String state)
    {
        // The offline flag is persisted only when the client accepts the given state.
        if (getSMPIntegration().activateOfflineLicense(state))
        {
            OfflineFlag.setFlag(true);
            return true;
        }
        return false;
    }

    /**
     * @return the number of the selected product -1 for failure and 0, 1, 2 depending on what was
     *         licensed
     */
    public int start()
    {
        // Stays -1 if an exception escapes, which leads to Session.exit further down.
        int result = -1;
        buildDirectoryStructure();
        getSMPIntegration();
        try
        {
            // A failure here is only logged. exit() asks for the same monitor again later.
            ProcessMonitor.getProcessMonitor("SMC");
        }
        catch (Throwable e)
        {
            LOG.error("Error initializing process monitor");
        }
        try
        {
            // While collecting, errorHandler queues error names instead of showing them, so
            // getLicenseFailedCase can choose one case after the attempt.
            callBack.collectErrors = true;
        
            OfflineFlag.isFlag(licenseDir);
            boolean startupOK = integration.startup(callBack, "SMC");
            if (currentProduct == Products.SMC)  {
                // Yields 0, or 1 plus feature bits. It may also delete the folder and re-enter
                // start(), or end the JVM for trial states.
                result = handleSMCRegistration(startupOK);
                // Any positive result counts as a successful startup even though startup returned
                // false, which is the case under relaxed licensing.
                if (result > 0) {
                    startupOK=true;
                }
                // If no SMC license was found we try to get an SMV Pro license.
                if (result == 0 && !startupOK) {
                    // Second attempt on the same callback under another product name; if it
                    // succeeds with currentProduct still SMC, the result stays 0.
                    startupOK = integration.startup(callBack, "SMV PRO");
                }
            }
            // currentProduct is read again because the callback's switchToProduct can change it
            // during startup. For plain SMC no branch matches, so the value from
            // handleSMCRegistration is kept.
            if (startupOK) {
                if (currentProduct == Products.SMV_PRO) 
                    result = 2;
                else if (currentProduct == Products.SMC_IN_SMV_FREE_MODE) {
                    Session.setSMCInViewerMode(true);
                    result = 0;
                }
                else if (currentProduct == Products.SMV_FREE) 
                    result = 0;
            }
            // Overrides whatever result the branches above produced.
            if (!startupOK)  {
                LOG.info("Startup was not ok. Application will exit.");
                result = -1;
            }
        }
        catch(Throwable e)
        {

            // Catches any throwable, errors from dialogs included, and turns it into one error box
            // with a fallback text when the message is empty.
            LOG.error("Unkown licensing error", e);
            // Collection is switched off so the box is shown at once rather than queued.
            callBack.collectErrors = false;
            String message = e.getMessage();
            if (message == null || message.length() == 0)
            {
                message = SaeRes.getString("Licensing.UNKNOWN_ERROR");
            }
            callBack.showErrorDialog(message);
            result = -1;
        }
        // Negative results exit. 0 is the free viewer and 2 is viewer pro. Any other value, such
        // as 1 or 1+4+8=13, starts the full product.
        if (result < 0)
        {
            LOG.error("Licensing was unsuccessfull. Exiting.");
            Session.exit();
        }
        else if (result == 0)
        {
            LOG.info("Starting SMV Free" + " (" + result + ")");
        }
        else if (result == 2)
        {
            LOG.info("Starting SMV Pro" + " (" + result + ")");
        }
        else
        {
            LOG.info("Starting SMC" + " (" + result + ")");
        }
        
        // Runs on every path and reads the client built at the top of this method.
        Session.setUserName(integration.getUserName());
        Session.setOrganizationName(integration.getCompanyName());
        Session.setBcfAlias(integration.getBcfAlias());
        return result;
    }


    /**
     * Without a valid startup the result stays 0. With one, it is 1 plus feature bits. Trial
     * checks can end the JVM, and credential failures restart the whole flow.
     */
    private int handleSMCRegistration(boolean smcStartup) throws FileNotFoundException
    {
        // Errors gathered during startup stay in the list for getLicenseFailedCase. Collection is
        // switched off so dialogs shown from here appear immediately.
        callBack.collectErrors = false;
        int result=0;
        if (smcStartup)
        {
            // Flag set by registerOptions once the licensed version reaches the required one.
            if (callBack.isCorrectLicenseVersion())
            {
                result = 1;
                
                result = enableFeatures(result);
            }
            else
            {
                // Startup succeeded but the version is too old, so the license is released and the
                // result stays 0. That lets start() try the other product.
                integration.shutdown(true, callBack);
            }
        }
        else
        {
            if (relaxedLicensing)
            {
                // Product ids are merged into the options under "features" before the bits are
                // computed. Products "a" and "b", for example, give "a,b,".
                callBack.optionsMap.putAll(getFeaturesFromProducts());
                result = 1;
                result = enableFeatures(result);

                // Start heartbeat with a minimum wait of one hour
                getDataCollectorUtils().startRelaxedLicensingHeartbeat(3600);
     
            }
            else
            {
                // Kept in the field so the next register dialog shows the same case.
                licenseFailedCase = callBack.getLicenseFailedCase();
                // if user name is wrong/wrong case, we can forget username and proxy
                // settings and start again
                if (licenseFailedCase == LicenseFailedCase.WrongUserNameCase ||
                    licenseFailedCase == LicenseFailedCase.WrongUserNameOrPassword ||
                    licenseFailedCase == LicenseFailedCase.ProxyConnectionFailed ||
                    licenseFailedCase == LicenseFailedCase.WrongProxyUserNameOrPassword)
                {
                    // Deleting the parent folder removes the config and the certificate, so the
                    // nested start() asks for credentials again. If deletion fails, the code falls
                    // through to the error box.
                    File folder = getLicensingParentFolder();
                    if (Utils.deleteRecursive(folder)) 
                    {
                        // The nested call's mode code is returned unchanged.
                        return start();
                    }
                }
                
                if (licenseFailedCase == LicenseFailedCase.UserLimitExceeded)
                {
                    // Reports the event through the data collector before the error box is shown.
                    getDataCollectorUtils().sendUserLimitExceeded();
                }
                callBack.showErrors(licenseFailedCase);
            }
        }
        
        // The borrow warning is checked after either branch, whether or not startup succeeded.
        if (isLicenseBorrowed())
        {
            warnUserAboutExpiringBorrowTime();
        }
        
        // Options come from registerOptions or from the relaxed branch above.
        if (Features.TRIAL.isMatching(callBack.optionsMap))
        {
            // Trial state is kept in a hidden application-data folder, together with the required
            // version and the lower-cased user name from the config file.
            File hiddenFolder = getHiddenFileFolder(".hO8SJqaX");
            String username = getUserNameFromConfigFile(configFile);
            TrialUtils utils = new TrialUtils(hiddenFolder, REQUIRED_SMC_VERSION.toString(), username);
            TrialUtils.TrialStatus status = utils.getTrialStatus();

            // USED shows a notice and then ends the JVM. TAMPERED ends it without a notice. Any
            // other status leaves the result unchanged.
            switch (status)
            {
                case USED:
                    warnTrialAlreadyUsed();

                    result = 0;
                    LOG.error("An unexpected error");
                    System.exit(0);
                    break;
                case TAMPERED:
                    LOG.error("An unexpected error");
                    System.exit(0);
                    break;
                default:
                    break;
            }

        }
        // Clears queued errors so later callbacks start empty and are shown straight away.
        callBack.errors.clear();
        callBack.collectErrors = false;
        return result;
    }

    /**
     * Returns -1 if the license is not a trial, 0 if the trial was already used and 1 otherwise.
     */
    int getTrialType()
    {
        // Same trial lookup as in handleSMCRegistration, reported as a code instead. A TAMPERED
        // status ends the JVM rather than returning.
        if (Features.TRIAL.isMatching(callBack.optionsMap))
        {
            File hiddenFolder = getHiddenFileFolder(".hO8SJqaX");
            String username = getUserNameFromConfigFile(configFile);
            TrialUtils utils = new TrialUtils(hiddenFolder, REQUIRED_SMC_VERSION.toString(), username);
            TrialUtils.TrialStatus status = utils.getTrialStatus();

            switch (status)
            {
                case USED:
                    warnTrialAlreadyUsed();
                    return 0;
                case TAMPERED:
                    LOG.error("An unexpected error");
                    System.exit(0);
                    break;
                default:
                    return 1;
            }
        }
        return -1;
    }

    public Date getUserExpirationDate()
    {
        return userExpirationDate;
    }

    /**
     * Wraps the client's data collector on first use, so the client must already be built.
     */
    private DataCollectorUtils getDataCollectorUtils()
    {
        if (dataCollectorUtils == null)
        {
            dataCollectorUtils = new DataCollectorUtils(integration.getDataCollectorIntegration());
        }
        return dataCollectorUtils;
    }

    /**
     * Builds a features option entry from the ids of the available products.
     */
    private Map<? extends String, ? extends String> getFeaturesFromProducts()
    {
        // Each id is followed by a comma, giving for example "p1,p2,". isLicensedProduct and the
        // feature checks search this string.
        List<SMPProduct> list = getProductList();
        StringBuilder options = new StringBuilder();
        for (SMPProduct product : list)
        {
            options.append(product.getProductId()).append(',');
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("features", options.toString());
        return map;
    }

    /**
     * Adds the licensed feature flags to the result: 4 = autorun allowed, 8 = java script allowed,
     * 16 = super-user
     */
    private int enableFeatures(int result)
    {
        // The bits are independent, so the sum encodes the combination. With all three features, 1
        // becomes 1+4+8+16=29.
        if (Features.AUTORUN.isMatching(callBack.optionsMap))
        {
            result += 4;
        }

        if (Features.JAVASCRIPT.isMatching(callBack.optionsMap))
        {
            result += 8;
        }

        if (Features.SUPER_USER.isMatching(callBack.optionsMap))
        {
            result += 16;
        }
        return result;
    }

    public final boolean isWorkstationLicense()
    {
        // False when there is no callback, as with either offline constructor before register().
        return callBack != null && Features.WORKSTATION.isMatching(callBack.optionsMap);
    }

    private void warnTrialAlreadyUsed()
    {
        String title = SaeRes.getString("Licensing.TrialAlreadyUsed.Title");
        String message = SaeRes.getString("Licensing.TrialAlreadyUsed.Message");
        // Shown synchronously with the root frame as parent, so it blocks until closed, before the
        // caller ends the JVM.
        showMessageDialog(null, title, message, JOptionPane.INFORMATION_MESSAGE, false);
    }

    private void warnUserAboutExpiringBorrowTime()
    {
        // Reads the live expiry. ceil rounds a partial day up, so 2.1 days left gives 3 and a
        // warning, while 0 or fewer days, or more than 4, give none.
        long leftMS = expireDate.getTime() - System.currentTimeMillis();
        long dayMS =  (24 * 60 * 60 * 1000);
        int days = (int) Math.ceil((double) leftMS / dayMS);
        if (days > 0 && days <= WARNING_DAYS)
        {
            String title = SaeRes.getString("Licensing.BorrowedLicenseExpires.Title");
            String message = SaeRes.getString("Licensing.BorrowedLicenseExpires.Message");
            message = MessageFormat.format(message, days);
            showMessageDialog(null, title, message, JOptionPane.INFORMATION_MESSAGE, false);
        }
    }

    private JFrame getRootFrameWithIcons()
    {
        // A fresh frame serves only as the dialog owner, so dialogs carry the application icon. A
        // failure to load the icon is ignored.
        JFrame frame = new JFrame();
        try
        {
            frame.setIconImage(Ui.getFrameIcon().getImage());
        }
        catch (Throwable e)
        {
            // Skip, icons will not be set
        }
        return frame;
    }

    Properties getConfigProperties() throws FileNotFoundException, IOException
    {
        Properties properties = new Properties();
        // Throws when the config file is missing, so callers must handle the absence of
        // credentials.
        properties.load(new FileInputStream(configFile));
        return properties;
    }

    /**
     * Clears the shared folder so getLicensingParentFolder derives it from the new product's
     * folder name, then recomputes and creates the paths. The existing client is left as it is.
     */
    private void switchToProduct(Products product)
    {
        licensingParentFolder = null;
        currentProduct = product;
        initFileStructure();
        buildDirectoryStructure();
    }

    void buildDirectoryStructure()
    {
        // Resolved before any deletion, so the same folder is recreated afterwards.
        File renlerexHiddenDir = getLicensingParentFolder();
        
        // Products marked alwaysRemember keep their folder whatever the keep-logged-in choice.
        if (!currentProduct.alwaysRemember)
        {
            deleteLicenseFolderIfNecessary();
        }
        
        // Results of mkdirs are ignored; folders that already exist are left untouched.
        renlerexHiddenDir.mkdirs();
        configDir.mkdirs();
        certsDir.mkdirs();
        licenseDir.mkdirs();
    }

    File getLicenseFolder()
    {
        return licenseDir;
    }

    private void initFileStructure()
    {
        File renlerexHiddenDir = getLicensingParentFolder();

        configDir = new File(renlerexHiddenDir, "configs");
        certsDir = new File(renlerexHiddenDir, "usercerts");
        configFile = new File(configDir, "integration.config");
        licenseDir = new File(renlerexHiddenDir, "licenses");
    }

    private void deleteLicenseFolderIfNecessary()
    {
        // Deletes only when the user chose not to stay logged in, no borrow with more than an hour
        // left exists, and the instance is online. The offline flag is reset as well.
        if (!isKeepLogged() && !isLicenseBorrowed() && !offline)
        {
            OfflineFlag.setFlag(false);
            File renlerexHiddenDir = getLicensingParentFolder();
            if (renlerexHiddenDir.exists())
            {
                try
                {
                    Utils.deleteRecursive(renlerexHiddenDir);
                }
                catch (FileNotFoundException e)
                {
                    LOG.error("Could not delete " + renlerexHiddenDir, e);
                }
            }
        }
    }

    File getLicensingParentFolder()
    {
        // Derived only while the static field is null, so the first instance to resolve it fixes
        // it for all until switchToProduct clears it.
        if (licensingParentFolder == null)
        {
            String parentFolderName = currentProduct.parentFolderName;
            licensingParentFolder = getParentFolder(parentFolderName);
        }
        return licensingParentFolder;
    }

    private File getParentFolder(String folderSeedName)
    {
        String homeFolder = Application.getUserHomeDirectory();
        File userHome = new File(homeFolder);

        // Short environment names get their own folder
        String parentFolder = folderSeedName;
        // Names shorter than five characters get their own folder: "QA" gives "<seed>-qa". Longer
        // names, or none, share the plain seed folder.
        String env = ApplicationIntegration.getEnvironmentName();
        if (env != null && env.length() < 5)
        {
            parentFolder = parentFolder + "-" + env.toLowerCase();
        }

        return new File(userHome, parentFolder);
    }

    private static File getHiddenFileFolder(String folderName)
    {
        // The folder name is appended to the OS application-data path with the platform separator.
        String path = getAppDataFolder();
        path += File.separator + folderName;
        File folder = new File(path);
        // Created on every call; an existing folder is left as it is.
        folder.mkdirs();
        return folder;
    }

    static String getAppDataFolder()
    {
        // The upper-cased OS name is checked in order: WIN, MAC, then NUX for Linux. Any other
        // system uses the working directory.
        String OS = (System.getProperty("os.name")).toUpperCase();
        String path;
        if (OS.contains("WIN"))
        {
            path = System.getenv("APPDATA");
        }
        else if (OS.contains("MAC"))
        {
            path = System.getProperty("user.home") + "/Library/Application Support";
        }
        else if (OS.contains("NUX"))
        {
            path = System.getProperty("user.home");
        }
        else
        {
            path = System.getProperty("user.dir");
        }
        return path;
    }

    public boolean exit()
    {
        // Stored proxy settings are kept only when the user chose to stay logged in.
        if (!keepLoggedIn)
        {
            ProxySettingUtils.clearProxySettingFromPreferences();
        }

        boolean resultValue = true;
        // Viewer sessions, and instances whose client was never built, skip check-in and folder
        // cleanup and return true.
        if (integration != null && !Session.isViewer())
        {
            LicenseHandlerStatus result = LicenseHandlerStatus.SUCCESS;
            boolean singleInstance = true;
            try
            {
                // Defaults to true when the monitor fails, so the license is still checked in.
                singleInstance = ProcessMonitor.getProcessMonitor("SMC").isSingleInstance();
            }
            catch (Throwable e1)
            {
                LOG.error("Error in checking nr of instances process monitor");
            }
            // check in if this was the last instance
            if (singleInstance)
            {
                if (!relaxedLicensing)
                {
                    // Passes true only when no borrow is active.
                    result = integration.shutdown(!isLicenseBorrowed(), callBack);
                }
                else
                {
                    getDataCollectorUtils().sendLicenseCheckedIn();
                }
            }
            // Runs after the check-in attempt. With keep-logged-in off and no borrow, the whole
            // parent folder is removed.
            deleteLicenseFolderIfNecessary();
            // result starts as SUCCESS, so relaxed licensing, or other instances still running,
            // yield true.
            resultValue = result == LicenseHandlerStatus.SUCCESS;
        }
        try
        {
            // Unregisters on every path, viewer sessions included.
            ProcessMonitor.getProcessMonitor("SMC").unregister();
        }
        catch (Throwable e)
        {
            LOG.error("Error in unregistering process monitor");
        }
        return resultValue;
    }

    /**
     * Checks whether the given product id is among the licensed features.
     */
    public final boolean isLicensedProduct(String productId)
    {
        // Needs a callback; the features entry is the comma list filled by registerOptions or by
        // the relaxed branch.
        String licensed = callBack.optionsMap.get("features");
        return (licensed != null && productId != null && !productId.isEmpty() && licensed.contains(productId));
    }

    public boolean isKeepLogged()
    {
        return keepLoggedIn;
    }

    public boolean setKeepLogged(boolean keepLogged)
    {
        // Only a change from true to false is checked. It is refused while a borrow is active,
        // leaving the flag and the preference unchanged.
        if (keepLoggedIn != keepLogged && !keepLogged)
        {
            if (isLicenseBorrowed())
            {
                return false;
            }
        }
        keepLoggedIn = keepLogged;
        preferences.putBoolean(KEEP_LOGGED_IN, keepLogged);
        return true;
    }

    public boolean isLicenseBorrowed()
    {
        // The live expiry wins. The stored one is per environment and defaults to 0, which never
        // counts as borrowed.
        if (expireDate != null)
        {
            long expirationTime = expireDate.getTime();
            return isLicenseBorrowed(expirationTime);
        }
        else
        {
            long expirationTime = getStoredExpirationDate();
            return isLicenseBorrowed(expirationTime);
        }
    }

    private long getStoredExpirationDate()
    {
        long expirationTime = preferences.getLong(getExpirationKey(), 0);
        return expirationTime;
    }

    private void storeExpirationDate(Date expireDate)
    {
        // Called on every expiry update, so the stored value follows the latest expiry whether
        // borrowed or not.
        preferences.putLong(getExpirationKey(), expireDate.getTime());
    }

    private String getExpirationKey()
    {
        // Same suffix rule as getParentFolder: "QA" gives "license-borrowed-until-qa".
        String key = LICENSE_BORROWED_UNTIL;
        String env = ApplicationIntegration.getEnvironmentName();
        if (env != null && env.length() < 5)
        {
            key = key + "-" + env.toLowerCase();
        }
        return key;
    }

    private boolean isLicenseBorrowed(long expirationTime)
    {
        // Borrowed only if more than an hour is left
        long left = expirationTime - System.currentTimeMillis();
        // Example: an expiry 90 minutes away leaves 5,400,000 ms, which is more than 3,600,000, so
        // it counts as borrowed; 30 minutes does not.
        final int hourMS = 3600 * 1000;
        return left > hourMS;
    }

    public void borrowLicense()
    {
        boolean borrowOK = false;
        // Without a client no dialog is shown and the failure message follows.
        if (integration != null)
        {
            LicenseBorrowDialog dialog = new LicenseBorrowDialog();
            Ui.centerInContainer(dialog, Application.getApplication().getFrame());
            dialog.setVisible(true);
            // Any button other than 1 cancels quietly, with no message.
            if (dialog.getButton() != 1)
            {
                return;
            }
            int seconds = dialog.getBorrowSeconds();
            // Errors are queued during the borrow so they do not pop up separately. The finally
            // block restores immediate display and clears the queue even if borrow throws.
            callBack.errors.clear();
            callBack.collectErrors = true;
            try
            {
                borrowOK = integration.borrow(seconds, callBack);
            }
            finally
            {
                callBack.collectErrors = false;
                callBack.errors.clear();
            }
        }
        if (borrowOK)
        {
            String title = SaeRes.getString("Licensing.LicenseBorrowed.Title");
            String message = SaeRes.getString("Licensing.LicenseBorrowed.Message");
            showMessageDialog(Application.getApplication().getFrame(), title, message,
                JOptionPane.INFORMATION_MESSAGE, false);
        }
        else
        {
            String title = SaeRes.getString("Licensing.LicenseBorrowingFailed.Title");
            String message = SaeRes.getString("Licensing.LicenseBorrowingFailed.Message");
            showMessageDialog(Application.getApplication().getFrame(), title, message,
                JOptionPane.WARNING_MESSAGE, false);
        }
    }

    public void returnLicense()
    {
        boolean returnOk = false;
        if (integration != null)
        {
            // Without a client, returnOk stays false and the failure message is shown.
            returnOk = integration.returnBorrowed(callBack);
        }
        if (returnOk)
        {
            String title = SaeRes.getString("Licensing.LicenseReturned.Title");
            String message = SaeRes.getString("Licensing.LicenseReturned.Message");
            showMessageDialog(Application.getApplication().getFrame(), title, message,
                JOptionPane.INFORMATION_MESSAGE, false);
        }
        else
        {
            String title = SaeRes.getString("Licensing.LicenseReturningFailed.Title");
            String message = SaeRes.getString("Licensing.LicenseReturningFailed.Message");
            showMessageDialog(Application.getApplication().getFrame(), title, message,
                JOptionPane.WARNING_MESSAGE, false);
        }
    }

    public void showLicenseInfo()
    {
        // The dialog reads its data from this instance.
        LicenseInfoDialog dialog = new LicenseInfoDialog(this);
        dialog.setVisible(true);
    }

    Date getExpireDate()
    {
        return expireDate;
    }

    public List<SMPProduct> getProductList()
    {
        ArrayList<SMPProduct> list = new ArrayList<SMPProduct>();
        final Platform PLATFORM;
        // Mac comes first, then Windows split by VM bitness. Every other platform is reported as
        // windows_64.
        if (Utils.isMac)
        {
            PLATFORM = Platform.osx;
        }
        else if (Utils.isWindows)
        {
            PLATFORM = Utils.is64BitVM ? Platform.windows_64 : Platform.windows_32;
        }
        else
        {
            PLATFORM = Platform.windows_64;
        }

        // A checker session asks for the SMC product's extensions and a viewer-pro session for the
        // SMV pro ones. Otherwise nothing is fetched and the list is empty.
        String productId = Session.isChecker() ?
            Products.SMC.id : Session.isViewerPro() ? Products.SMV_PRO.id : null;

        if (productId != null)
        {
            // Requests the first page of up to 100 extension products sorted by name, for the
            // required version string.
            List<SMPProduct> products = integration.getAvailableProducts(productId, PLATFORM,
                ProductType.extension, ProductSortOrder.name, 0, 100,
                REQUIRED_SMC_VERSION.toString());
            if (products != null)
            {
                list.addAll(products);
            }
        }
        return list;
    }

    public byte[] getSscBytes(String service)
    {
        return integration.getSscBytes(service);
    }

    private void showMessageDialog(final Component parent, final String title, final String message,
        final int type, boolean invokeLater)
    {
        // With invokeLater the call returns at once and the dialog appears later on the event
        // thread. Otherwise it blocks until the user closes it.
        if (invokeLater)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    Component c = parent != null ?
                        parent : JOptionPane.getRootFrame();
                    JOptionPane.showMessageDialog(c, message, title, type);
                }
            });
        }
        else
        {
            Component c = parent != null ?
                parent : JOptionPane.getRootFrame();
            JOptionPane.showMessageDialog(c, message, title, type);
        }

    }

    public static String getUserNameFromConfigFile(File configFile)
    {
        try
        {
            // Reads the "licensing.username" property and returns it lower-cased. A
            // ConfigurationException is logged and gives an empty string.
            Configuration userConfig = new PropertiesConfiguration(configFile);
            String userName = userConfig.getString(LICENSING_USERNAME_KEY);
            // The user name is returned in lower case
            return userName.toLowerCase();
        }
        catch (ConfigurationException e)
        {
            LOG.error("Problem getting user name from config file", e);
            return "";
        }
    }

    /**
     * Receives the client's callbacks, queuing or showing errors, storing the registered options,
     * expiry and checkout details in fields Licensing reads, and showing the register dialogs that
     * supply credentials.
     */
    private final class IntegrationCallBack
        implements IntegrationCallBackHandler
    {

        /**
         * When true, showLicenseErrorDialog queues error names instead of showing them. start,
         * handleSMCRegistration and borrowLicense switch it on and off.
         */
        private boolean collectErrors = false;

        /**
         * Error names in arrival order. showLicenseErrorDialog skips duplicates;
         * licenseAlreadyCheckedOut adds its entry directly.
         */
        private final Vector<String> errors = new Vector<String>();

        /**
         * Counts register dialogs so a repeat prompt can be treated as a credential failure.
         * switchToProduct resets it.
         */
        int registerDialogShownCount = 0;

        /**
         * A specific case wins: its message plus the starting-as-viewer note. Otherwise each
         * queued name is localized and the results are joined one per line.
         */
        private void showErrors(LicenseFailedCase licenseFailedCase, Object... args)
        {
            if (licenseFailedCase != null && licenseFailedCase != LicenseFailedCase.NoProblem)
            {
                // Passes the outer callBack field, not this instance, to the message builder.
                String msg = licenseFailedCase.getErrorMessage(callBack, args) + "\n" +
                    localizeError("STARTING_AS_VIEWER");
                showErrorDialog(msg);
            }

            else if (!errors.isEmpty())
            {
                StringBuilder message = new StringBuilder();
                for (String error : errors)
                {
                    if (message.length() > 0)
                    {
                        message.append("\n");
                    }
                    message.append(localizeError(error));
                }

                showErrorDialog(message.toString());
            }
        }

        private void showErrorDialog(String message)
        {
            String title = SaeRes.getString("Licensing.Error.Title");
            showMessageDialog(JOptionPane.getRootFrame(), title, message,
                JOptionPane.ERROR_MESSAGE, true);
        }

        /**
         * The error name is prefixed with "Licensing.", so "SSL_ERROR" looks up
         * "Licensing.SSL_ERROR". Any exception from the lookup or formatting gives the
         * unknown-error text.
         */
        private String localizeError(String error, Object... args)
        {
            try
            {
                String msg = SaeRes.getString("Licensing." + error);
                if (args.length > 0)
                {
                    msg = MessageFormat.format(msg, args);
                }
                return msg;
            }
            catch (Exception e)
            {
                return SaeRes.getString("Licensing.UNKNOWN_ERROR");
            }
        }
        
        private void showLicenseErrorDialog(String errorText)
        {
            // While collecting, the name is queued once. Otherwise it is localized and shown at
            // once.
            if (collectErrors)
            {
                if (!errors.contains(errorText))
                {
                    errors.add(errorText);
                }
            }
            else
            {
                showErrorDialog(localizeError(errorText));
            }
        }

        /**
         * CANNOT_RESOLVE takes precedence over CANNOT_CONNECT. The list of failed URLs is the
         * format argument for whichever message is chosen.
         */
        private String getConnectionErrorMessage()
        {
            final Map<String, ConnectionState> failedConnections = integration
                .checkFailedConnections(this);
            String resKey = null;

            if (failedConnections.values().contains(ConnectionState.CANNOT_RESOLVE))
            {
                resKey = "INTERNET_CONNECTION_NOT_AVAILABLE";
            }
            else if (failedConnections.values().contains(ConnectionState.CANNOT_CONNECT))
            {
                resKey = "INTERNET_CONNECTION_BLOCKED";
            }

            return localizeError(resKey, listFailedUrls(failedConnections));
        }

        private String listFailedUrls(final Map<String, ConnectionState> failedConnections)
        {
            StringBuilder builder = new StringBuilder();
            for (String url : failedConnections.keySet())
            {
                builder.append(url).append(", ");
            }
            // Cuts at the last separator, so the keys "a" and "b" give "a, b".
            return builder.substring(0, builder.lastIndexOf(", "));
        }

        @Override
        public IntegrationLoginDetails getUsernameAndPasswordOrOffline()
        {
            // The failure comes from the queued errors. If there are none but a dialog has been
            // shown before, the user is assumed to have entered wrong credentials: the first call
            // sees count 0 and the second sees 1.
            licenseFailedCase = getLicenseFailedCase();
            if (licenseFailedCase == LicenseFailedCase.NoProblem &&
                registerDialogShownCount++ > 0)
            {
                licenseFailedCase = LicenseFailedCase.WrongUserNameOrPassword;
            }
            return showRegisterDialog(false);
        }

        @Override
        public IntegrationLoginDetails getEmailAndLicenseKey()
        {
            licenseFailedCase = getLicenseFailedCase();
            return showRegisterDialog(true);
        }

        @Override
        public IntegrationLoginDetails showRegisterDialog(boolean createUser)
        {
            Frame frame = getRootFrameWithIcons();

            // The message is taken before the failure case is reset below, so the dialog shows the
            // case set by the caller.
            final RegisterDialog dialog = new RegisterDialog(frame, Licensing.this, currentProduct,
                licenseFailedCase.getErrorMessage(this), createUser);
            dialog.setProxySetting(getProxySetting());
            licenseFailedCase = LicenseFailedCase.NoProblem;
            errors.clear();

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centred horizontally and placed above centre vertically. A 1080-pixel screen and a
            // 400-pixel dialog give y = 680 / 2.5 = 272.
            int x = (screenSize.width - dialog.getSize().width) / 2;
            int y = (int) ((screenSize.height - dialog.getSize().height) / 2.5);
            dialog.setLocation(x, y);

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.requestFocus();
                }
            });

            dialog.setVisible(true);

            IntegrationLoginDetails details = dialog.getIntegrationLoginDetails();
            if (details != null)
            {
                // The proxy choice is remembered and persisted only when the dialog returned
                // details.
                proxySetting = dialog.getProxySetting();
                ProxySettingUtils.storeProxySettingToPreferences(proxySetting);
            }
            else {
                // Terminate the client application and all its threads.
                Session.exit();
            }
            
            // The username "viewer" returns null to the client instead of credentials.
            if ("viewer".equals(details.getUsername()))
            {
                details = null;
            }

            return details;
        }

        @Override
        public void errorHandler(IntegrationError error)
        {
            // Every error is logged, null included; only non-null ones reach the queue or a
            // dialog.
            LOG.error("IntegrationError: " + error);
            if (error != null)
            {   
                showLicenseErrorDialog(error.name());
            }

        }

        /**
         * Ensures the expiring popup appears at most once per callback, while the status bar is
         * updated on every call.
         */
        private boolean licenseExpiringShownOnce = false;
        @Override
        public void licenseNearingExpiration(long secondLeft)
        {
            if (secondLeft <= 0)
            {
                licenseExpired();
            }
            else
            {
                // Splits the seconds into h:m:s; 3725 seconds gives "01:02:05".
                long hours = secondLeft / 3600;
                long mins = (secondLeft / 60) % 60;
                long seconds = secondLeft % 60;
                String time = String.format("%02d:%02d:%02d", hours, mins, seconds);
                String message = SaeRes.getString("Licensing.LicenseExpiring.Message") + ": " + time;

                if (!licenseExpiringShownOnce)
                {
                    String title = SaeRes.getString("Licensing.LicenseExpiring.Title");
                    showMessageDialog(JOptionPane.getRootFrame(), title, message,
                        JOptionPane.WARNING_MESSAGE, true);
                    licenseExpiringShownOnce = true;
                }
                setStatusText("<html><b><font color=\"red\">" + message + "</font></b></html>");
            }
        }

        /**
         * Set by licenseExpired and cleared by licenseExpirationUpdated when a future expiry
         * arrives. The shutdown timer checks it before exiting.
         */
        private boolean shutdownPending = false;
        /**
         * Written only by registerOptions, and only for the SMC product id.
         */
        private boolean correctLicenseVersion = false;
        /**
         * Replaced in full on every registerOptions call. The relaxed branch of
         * handleSMCRegistration merges a features entry into it.
         */
        private final Map<String, String> optionsMap = new HashMap<String, String>();
        private String checkoutComputer;
        private String checkoutUser;

        @Override
        public void licenseExpired()
        {
            if (!shutdownPending)
            {
                shutdownPending = true;
                // 15 minutes is 900,000 ms. The pending flag ensures only one timer is scheduled
                // until it is cleared.
                int minutes = 15;
                int shutDownTime = minutes * 60 * 1000;
                new Timer("Shutdown").schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // A renewed license clears the flag first, so the timer then fires without
                        // effect.
                        if (shutdownPending)
                        {
                            LOG.debug("Exiting because of license expiration");
                            Application.getApplication().exit(true);
                            Session.exit();
                        }
                    }
                }, shutDownTime);

                String pattern = SaeRes.getString("Licensing.LicenseExpired.Message");
                // The minute count is formatted into the warning message.
                String message = MessageFormat.format(pattern, minutes);
                String title = SaeRes.getString("Licensing.LicenseExpired.Title");
                showMessageDialog(JOptionPane.getRootFrame(), title, message,
                    JOptionPane.WARNING_MESSAGE, true);
            }
        }

        @Override
        public void licenseUpdateFailedStillRetrying(long secondsToExpiration)
        {
            String message = SaeRes.getString("Licensing.LicenseUpdateFailed.Message");
            String title = SaeRes.getString("Licensing.LicenseUpdateFailed.Title");
            showMessageDialog(JOptionPane.getRootFrame(), title, message,
                JOptionPane.WARNING_MESSAGE, true);
        }

        @Override
        public void licenseActivated(long secondsToExpiration)
        {
            String message = SaeRes.getString("Licensing.LicenseActivated.Message");
            String title = SaeRes.getString("Licensing.LicenseActivated.Title");
            showMessageDialog(JOptionPane.getRootFrame(), title, message,
                JOptionPane.INFORMATION_MESSAGE, true);
            setStatusText(null);
        }

        private void setStatusText(final String message)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    Thread currentThread = Thread.currentThread();
                    int priority = currentThread.getPriority() + 1;
                    // Raises the event thread's priority by one, capped at 10
                    // (Thread.MAX_PRIORITY), before setting the status text.
                    currentThread.setPriority(priority > 10 ? 10 : priority);
                    Application.getApplication().getStatus().setInfoText(message);
                }
            });
        }

        @Override
        public String getApplicationVersion()
        {
            return Application.getBuildNumber();
        }

        @Override
        public List<SMCPlugin> getApplicationModules()
        {
            // Reports a fixed list of two named plugin entries.
            SMCPlugin p1 = new SMCPlugin();
            p1.setName("Plugin1");
            p1.setVersion("Version1");
            SMCPlugin p2 = new SMCPlugin();
            p2.setName("Plugin2");
            p2.setVersion("Version4");

            List<SMCPlugin> list = new ArrayList<SMCPlugin>();
            list.add(p1);
            list.add(p2);
            return list;
        }

        @Override
        public void registerOptions(String productId, Map<String, String> optionsMap)
        {
            LOG.debug("Registering options: " + optionsMap);
            // Clearing first means options from an earlier product do not survive.
            this.optionsMap.clear();
            this.optionsMap.putAll(optionsMap);
            // The version check runs only for the SMC product id.
            if (Products.SMC.id.equals(productId))
            {
                String version = optionsMap.get("version");
                // Starts at 0.0. A parse failure is logged and keeps 0.0, which then fails the
                // check below.
                Version maxVersion = new Version(0, 0);
                try
                {
                    if (version != null && !version.isEmpty())
                    {
                        maxVersion = Version.getMaxVersion(version, "SMC-");
                    }
                }
                catch (Exception e)
                {
                    LOG.error("Could not parse version number", e);
                }

                // Fails when the required version orders after the licensed one, for example
                // licensed 9.5 against 9.8; 10.0 passes.
                if (REQUIRED_SMC_VERSION.compareTo(maxVersion) > 0)
                {
                    // Collection is switched off so the version error is shown at once.
                    collectErrors = false;

                    // A missing version gives NotAssigned. Any non-null value, the empty string
                    // included, gives SmallerThanRequired. Both are formatted with the found and
                    // the required version.
                    LicenseFailedCase failedCase = version != null ?
                        LicenseFailedCase.VersionNumberSmallerThanRequired :
                        LicenseFailedCase.VersionNumberNotAssigned;
                    showErrors(failedCase, maxVersion, REQUIRED_SMC_VERSION);
                    setCorrectLicenseVersion(false);
                }
                else
                {
                    setCorrectLicenseVersion(true);
                }
            }
        }

        private void setCorrectLicenseVersion(boolean correctLicenseVersion)
        {
            this.correctLicenseVersion = correctLicenseVersion;
        }

        public boolean isCorrectLicenseVersion()
        {
            return correctLicenseVersion;
        }

        @Override
        public void licensingFatalError(Throwable error)
        {
            // Shows or queues the error text and then exits the session.
            showLicenseErrorDialog(SaeRes.getString("Licensing.Error.Message"));
            Session.exit();
        }

        @Override
        public void licenseExpirationUpdated(LicenseValidityResponse response)
        {
            // Assigned before the null check, so a null date clears the live expiry and
            // isLicenseBorrowed falls back to preferences.
            expireDate = response.expirationDate;
            if (expireDate != null)
            {
                // Checkout data goes to the collector only when a length is present and the
                // checkout is not an existing one.
                if (response.checkoutLength != null)
                {
                    if (response.checkoutStatus != LicenseValidityResponse.CheckoutStatus.EXISTING)
                    {
                        getDataCollectorUtils().sendLicenseCheckedOut(response.checkoutLength,
                            response.expirationDate);
                    }
                }
                // A real expiry ends relaxed mode.
                relaxedLicensing = false;
                // A future expiry cancels a pending expiry shutdown.
                if (shutdownPending && expireDate.after(new Date()))
                {
                    shutdownPending = false;
                }
                storeExpirationDate(expireDate);
                userExpirationDate=response.userExpirationDate;
            }
        }

        @Override
        public boolean isOfflineLicense()
        {
            // Reads the offline flag from the licenses folder.
            return OfflineFlag.isFlag(licenseDir);
        }

        @Override
        public void setRelaxedLicensing(boolean relaxedLicensing)
        {
            Licensing.this.relaxedLicensing = relaxedLicensing;
        }

        @Override
        public ProxySetting getProxySetting()
        {
            // Loaded once from stored settings and then cached in the outer field.
            if (proxySetting == null) {
                proxySetting = ProxySettingUtils.getProxySetting();
            }
            return proxySetting;
        }
        
        @Override
        public void licenseAlreadyCheckedOut(String info)
        {
            if (info != null)
            {
                // Queued directly, bypassing both the duplicate check and collectErrors.
                errors.add(IntegrationError.LICENSING_CHECKOUT_ALREADY_CHECKED_OUT.name());
                String nameDelim = "name:";
                int i1 = info.indexOf(",");
                int i2 = info.indexOf(nameDelim);

                if (i1 != -1 && i2 != -1)
                {
                    checkoutComputer = info.substring(0, i1);
                    // Computer is the text before the first comma, user the text after "name:"
                    // plus one character. "PC1, name: alice" gives "PC1" and "alice".
                    checkoutUser = info.substring(i2 + nameDelim.length() + 1);
                }
            }
        }

        /**
         * The order of the checks sets the priority and the first match wins: queued errors for
         * user limit and proxy authentication give UserLimitExceeded. Connection errors count only
         * when checkFailedConnections reports failures; otherwise the later checks are tried.
         */
        private LicenseFailedCase getLicenseFailedCase()
        {
            if (errors.contains(IntegrationError.LICENSING_CHECKOUT_DISABLED_PRODUCT_DOMAIN_USER.name()))
            {
                return LicenseFailedCase.NoLicensesInPool;
            }
            else if (errors.contains(IntegrationError.LICENSING_CHECKOUT_POOL_USER_LIMIT_EXCEEDED.name()))
            {
                return LicenseFailedCase.UserLimitExceeded;
            }
            else if (errors.contains(IntegrationError.LICENSING_CHECKOUT_ALREADY_CHECKED_OUT.name()))
            {
                return LicenseFailedCase.AlreadyCheckedOut;
            }
            else if (errors.contains(IntegrationError.HTTP_PROXY_AUTHENTICATION_FAILED.name()))
            {
                return LicenseFailedCase.WrongProxyUserNameOrPassword;
            }
            else if (errors.contains(IntegrationError.HTTP_PROXY_CONNECTION_FAILED.name()))
            {
                return LicenseFailedCase.ProxyConnectionFailed;
            }
            else if ((errors.contains(IntegrationError.SSC_UNREACHABLE_ERROR.name()) ||
                errors.contains(IntegrationError.LICENSING_CHECKOUT_INACCESSIBLE.name()) ||
                errors.contains(IntegrationError.SSC_UNSPECIFIED_ERROR.name())) &&
                !integration.checkFailedConnections(this).isEmpty())
            {
                return LicenseFailedCase.ConnectionProblem;
            }
            else if (errors.contains(IntegrationError.SSC_CONNECTION_UNAUTHORIZED.name()))
            {
                return LicenseFailedCase.DeletedUserNameCase;
            }
            else if (errors.contains(IntegrationError.LICENSING_CHECKOUT_INVALID_CHECKOUT_DATA.name()))
            {
                return LicenseFailedCase.WrongUserNameOrPassword;
            }
            else if (errors.contains(IntegrationError.SSC_REGISTERED_LICENSING_FAILED.name()))
            {
                return LicenseFailedCase.WrongUserNameCase;
            }
            else if (errors.contains(IntegrationError.LICENSE_EXPIRED.name()))
            {
                return LicenseFailedCase.LicenseExpired;
            }
            else if (errors.contains(IntegrationError.SSL_ERROR.name()))
            {
                return LicenseFailedCase.SslError;
            }
            else if (errors.contains(IntegrationError.USER_CERTIFICATE_FILE_ERROR.name()))
            {
                return LicenseFailedCase.FilePermissionError;
            }
            else if (errors.contains(IntegrationError.LICENSE_KEY_NOT_FOUND.name()))
            {
                return LicenseFailedCase.LicenseKeyNotFound;
            }
            else if (errors.contains(IntegrationError.LICENSE_KEY_EXPIRED.name()))
            {
                return LicenseFailedCase.LicenseKeyExpired;
            }
            else if (errors.contains(IntegrationError.LICENSE_KEY_BLOCKED.name()))
            {
                return LicenseFailedCase.LicenseKeyBlocked;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_INVALID_DATA.name()))
            {
                return LicenseFailedCase.SscUserCreationInvalidData;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_MISSING_DATA.name()))
            {
                return LicenseFailedCase.SscUserCreationMissingData;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_INVALID_TOKEN.name()))
            {
                // The invalid-token error maps to the same unexpected-error case as
                // SSC_USER_CREATION_UNEXPECTED_ERROR.
                return LicenseFailedCase.SscUserCreationUnexpectedError;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_INVALID_USERNAME.name()))
            {
                return LicenseFailedCase.SscUserCreationUsernameInvalid;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_UNEXPECTED_ERROR.name()))
            {
                return LicenseFailedCase.SscUserCreationUnexpectedError;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_NO_AVAILABLE_LICENSES.name()))
            {
                return LicenseFailedCase.SscUserCreationNoAvailableLicenses;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_USER_EXISTS.name()))
            {
                return LicenseFailedCase.SscUserCreationUserAlreadyExists;
            }
            else if (errors.contains(IntegrationError.SSC_USER_CREATION_USER_EXISTS_IN_ANOTHER_ACCOUNT.name()))
            {
                return LicenseFailedCase.SscUserCreationUserAlreadyExistsInAnotherAccount;
            }
            return LicenseFailedCase.NoProblem;
        }

        @Override
        public void poolUserLimitExceeded()
        {
            // Shows the error and then starts the same 15-minute shutdown used for expiry.
            showErrors(LicenseFailedCase.UserLimitExceeded);
            licenseExpired();
        }

        @Override
        public void licenseCheckedIn(LicenseHandlerStatus status)
        {
            // Reported as checked in whatever the status is.
            getDataCollectorUtils().sendLicenseCheckedIn();
        }

        @Override
        public SMVLoginData showSMVRegistrationDialog(SMVLoginData data)
        {
            JFrame frame = getRootFrameWithIcons();
            final SMVRegisterDialog dialog = new SMVRegisterDialog(frame, data);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screenSize.width - dialog.getSize().width) / 2;
            int y = (int) ((screenSize.height - dialog.getSize().height) / 2.5);
            dialog.setLocation(x, y);

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.requestFocus();
                }
            });

            dialog.setVisible(true);
            // Always returns null once the dialog closes.
            return null;
        }

        @Override
        public ApplicationIntegrationParameters switchToProduct(String product)
        {
            // Resets the counter and the failure so the new product's first dialog shows no stale
            // error. It then switches folders and returns parameters built from the new paths.
            registerDialogShownCount = 0;
            licenseFailedCase = LicenseFailedCase.NoProblem;
            Licensing.this.switchToProduct(Products.valueOf(product));
            
            return Licensing.this.getApplicationIntegrationParameters();
        }
    }

}
