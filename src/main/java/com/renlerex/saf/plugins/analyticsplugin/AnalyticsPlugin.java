/*
 * Collects usage statistics through an analytics connection that start() opens only when the
 * session is a checker, the user has opted in and no non-"HTTP(S) Connect" proxy is active. The
 * opt-in choice is stored per hashed user name in Java preferences, and a dialog asks for it while
 * the stored value is still "ask". Connection parameters combine resource-bundle values,
 * application version, locale, proxy settings and license type. Every track overload forwards to
 * the connection only while it exists. Any failure logs, disconnects and clears the field, so
 * later calls do nothing; start() must run before any tracking takes effect.
 */
package com.renlerex.saf.plugins.analyticsplugin;

import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.smp.ProxySettingUtils;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.smp.proxy.ProxySetting;
import com.renlerex.smp.proxy.ProxySettingPlain;
import com.renlerex.smp.proxy.ProxySettingWithPassword;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import revulytics.wrapper.AnalyticsConnection;
import revulytics.wrapper.RevulyticsConnection;
import revulytics.wrapper.RevulyticsConnectionType;
import revulytics.wrapper.RevulyticsParams;

/**
 * AnalyticsPlugin. Usage statistics collection.
 */
public class AnalyticsPlugin extends DefaultPlugIn {

    private static final Logger LOG = LoggerFactory.getLogger(AnalyticsPlugin.class);

    /**
     * Values stored under the per-user tracking key; VALUE_ASK is also the default when nothing is
     * stored, which makes askOptIn show the dialog.
     */
    private static final String VALUE_NO = "no";
    private static final String VALUE_YES = "yes";
    private static final String VALUE_ASK = "ask";

    public static final String EXECUTION_TIME_CATEGORY = "Execution times";

    /**
     * Divisor for converting milliseconds to seconds in the timed track overload, e.g. 2500 ms
     * becomes 2.5.
     */
    private static final double MILLIS_TO_SECOND = 1000d;

    /**
     * Set by the private constructor itself; the protected constructor that takes a connection
     * leaves it untouched.
     */
    private static AnalyticsPlugin instance = null;

    /**
     * Get analyticsPlugin singleton
     */
    public static AnalyticsPlugin getInstance() {
        if (instance == null) {
            // The result of new is discarded because the private constructor stores itself in
            // instance.
            new AnalyticsPlugin();
        }
        return instance;
    }

    /** Preferences to store choices */
    private final Preferences prefs = Preferences.userNodeForPackage(AnalyticsPlugin.class);

    /** Analytics library connection object */
    private AnalyticsConnection connection = null;

    /** Unique session id */
    private final String sessionId = Long.toString(new SecureRandom().nextLong());

    /**
     * Optional UI setting kept in step with the opt-in result; null until setSettingAllowSetting
     * is called.
     */
    private BooleanSetting allowTrackingSetting = null;

    private AnalyticsPlugin() {

        // singleton
        if (instance != null) {
            // A second construction through this constructor is rejected, so instance keeps
            // pointing at the first object.
            throw new IllegalStateException();
        }
        instance = this;
    }

    /**
     * Start analytics plugin
     */
    public void start() {
        // The && short-circuits, so the opt-in dialog can only appear for checker sessions.
        if (Session.isChecker() && askOptIn()) {
            try {
                RevulyticsParams params = getCurrentParameters();
                ProxySetting proxySetting = ProxySettingUtils.getProxySetting();
                // If SOCKS Proxy is set, don't use Revulytics library.
                boolean isSocksProxy = proxySetting != null && proxySetting.isUseProxy() &&
                                       !"HTTP(S) Connect".equals(proxySetting.getType());
                // When a proxy is enabled and its type is anything other than "HTTP(S) Connect",
                // connection stays null and all track calls become no-ops.
                if (!isSocksProxy) {
                    connection = new RevulyticsConnection(params);
                }
            } catch (Throwable e) {
                // Throwable is caught, so any failure while building parameters or the connection
                // leaves connection null instead of aborting plugin start.
                LOG.error("Analytics plugin not started: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Get key for preferences to store tracking setting for the current user
     */
    private String getUserTackingKey() {
        // The key is "tracking-" plus the Base64 SHA-1 hash of the user name, or
        // "tracking-unknown" without a user name, so each application user keeps a separate
        // choice.
        return "tracking-" + getUserHash();
    }

    /**
     * Asks opt-in (with localized dialog) on first start
     * Uses prefs preferences to store choice
     */
    private boolean askOptIn() {
        String userTrackingKey = getUserTackingKey();
        String trackingValue = prefs.get(userTrackingKey, VALUE_ASK);
        if (VALUE_ASK.equals(trackingValue)) {
            String prompt = getString("AnalyticsPlugin.ALLOW_TRACKING");
            ResourceBundle res = getResources();
            Icon icon = getIcon(res.getString("AnalyticsPlugin.SurveyIcon"));
            Object[] options = {
                res.getString("AskOptInAction.YES"),
                res.getString("AskOptInAction.NO"),
                res.getString("AskOptInAction.LATER") };

            // The first option, the yes label, is preselected.
            Object initialValue = options[0];

            JLabel label = new JLabel(prompt);
            label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // With custom options the dialog returns the chosen index: 0, 1 and 2 match
            // YES_OPTION, NO_OPTION and CANCEL_OPTION. Closing the window returns CLOSED_OPTION
            // (-1), which hits the default branch and keeps "ask".
            int chosen = JOptionPane.showOptionDialog(Application.getApplication().getFrame(),
                    label, res.getString("AnalyticsPlugin.ALLOW_TRACKING_TITLE"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    icon, options, initialValue);

            switch (chosen) {
                case JOptionPane.YES_OPTION:
                    trackingValue = VALUE_YES;
                    break;

                case JOptionPane.NO_OPTION:
                    trackingValue = VALUE_NO;
                    break;

                // The third button ("later") keeps "ask", so the dialog appears again on the next
                // start.
                case JOptionPane.CANCEL_OPTION:
                    trackingValue = VALUE_ASK;
                    break;

                default:
                    break;
            }
            // The value is written even when it is still "ask".
            prefs.put(userTrackingKey, trackingValue);
        }
        // Only "yes" enables tracking; "no" and "ask" both give false.
        boolean isTracking = VALUE_YES.equals(trackingValue);

        if (allowTrackingSetting != null) {
            allowTrackingSetting.setValue(isTracking);
        }

        return isTracking;
    }

    /**
     * Get hashed user name
     */
    private String getUserHash() {
        String userName = Session.getUserName(false);
        if (userName != null) {
            // Only a hash of the user name goes into the preference key, never the name itself.
            byte[] hash = ModelSecuritySettings.getSha1Hash(userName);
            return Base64.encodeBase64String(hash);
        }
        return "unknown";
    }

    protected AnalyticsConnection getConnection() {
        return connection;
    }

    /**
     * Injects a ready connection and pushes fresh parameters to it at once; it neither checks nor
     * sets the singleton, so getInstance is unaffected.
     */
    protected AnalyticsPlugin(AnalyticsConnection connection) {
        this.connection = connection;
        connection.setParameters(getCurrentParameters());
    }

    /**
     * Get current connection parameters
     */
    protected RevulyticsParams getCurrentParameters() {
        RevulyticsParams params = new RevulyticsParams();
        // ResourceBundle.getString throws MissingResourceException for an absent key; during
        // start() that is caught and leaves tracking off.
        String aesKeyHex = getResources().getString("RUI_AES_KEY");
        String serverURL = getResources().getString("RUI_SERVER_URL");
        String productID = getResources().getString("RUI_PRODUCT_ID");
        Locale defaultLocale = Locale.getDefault();

        // Setup the right fixed values for our tracking here
        params.setAesKeyHex(aesKeyHex);
        params.setAppName("SMC");
        // getConfigPath also creates the data folder as a side effect.
        params.setConfigFilePath(getConfigPath());
        params.setMultiSessionEnabled(true);
        params.setProductBuildNumber(Application.getBuildNumber());
        params.setProductEdition(Application.getApplication().getApplicationName());
        params.setProductID(productID);
        params.setProductLanguage(defaultLocale.getLanguage());
        params.setProductVersion(Application.getVersionNumber());
        params.setProtocol(RevulyticsConnectionType.HTTPS_WITH_FALLBACK);
        params.setReachOutOnAutoSync(false);
        params.setServerURL(serverURL);
        // The same random session id is sent for the lifetime of this object.
        params.setSessionID(getSessionId());

        ProxySetting proxySetting = ProxySettingUtils.getProxySetting();

        // Proxy fields are filled only for an enabled proxy; otherwise the params keep their
        // defaults.
        if (proxySetting != null) {
            if (proxySetting.isUseProxy()) {
                setProxyParams(params, proxySetting);
            }
        }

        setLicenseData(params);

        return params;
    }

    private void setLicenseData(RevulyticsParams params) {

        String licenseKeyType = "UNKNOWN";
        // Only the two listed user types get a specific license label; every other type is
        // reported as "UNKNOWN".
        switch (UserInfo.getInstance().getType()) {
            case SMC_TRIAL:
                licenseKeyType = "SMC-TRIAL";
                break;
            case SMC:
                licenseKeyType = "SMC-PURCHASED";
                break;

            default:
                break;
        }
        params.setLicenseKeyType(licenseKeyType);
    }

    private void setProxyParams(RevulyticsParams params, ProxySetting proxySetting) {
        String host = "";
        int port = 0;
        String username = "";
        String password = "";
        // Only the password variant supplies credentials; for any other setting the code casts to
        // ProxySettingPlain and sends empty user name and password.
        if (proxySetting instanceof ProxySettingWithPassword) {
            ProxySettingWithPassword proxySettingWithPassword = (ProxySettingWithPassword) proxySetting;

            host = proxySettingWithPassword.getHost();
            port = proxySettingWithPassword.getPort();
            username = proxySettingWithPassword.getUsername();
            password = proxySettingWithPassword.getPassword();
        } else {
            ProxySettingPlain proxySettingPlain = (ProxySettingPlain) proxySetting;

            host = proxySettingPlain.getHost();
            port = proxySettingPlain.getPort();
        }

        params.setHost(host);
        params.setPort(port);
        params.setUsername(username);
        params.setPassword(password);
    }

    /**
     * Track simple event just using event name.
     *
     * @param eventName event name
     */
    public void track(String eventName) {
        // A null event name is silently ignored, and the category defaults to "Unknown".
        if (connection != null && eventName != null) {
            try {
                connection.trackEvent(eventName, "Unknown");
            } catch (Throwable e) {
                LOG.error("Tracking failed: " + e.getMessage(), e);
                // disconnect clears connection, so after one failure every later track call skips
                // sending.
                disconnect();
            }
        }
    }

    /**
     * Track event using event name and category.
     *
     * @param eventName event name
     * @param eventCategory category
     */
    public void track(String eventName, String eventCategory) {
        if (connection != null && eventName != null) {
            try {
                connection.trackEvent(eventName, eventCategory);
            } catch (Throwable e) {
                LOG.error("Tracking failed: " + e.getMessage(), e);
                disconnect();
            }
        }
    }

    /**
     * Track a time event
     * @param eventName - Name of the event
     * @param eventCategory - Category where the event belongs
     * @param durationInMilliSeconds - Duration for the event
     */
    public void track(String eventName, String eventCategory, long durationInMilliSeconds) {
        if (connection != null) {
            try {
                // Floating-point division, e.g. 1234 ms is sent as 1.234 seconds.
                connection.trackEvent(eventName, eventCategory, durationInMilliSeconds / MILLIS_TO_SECOND);
            } catch (Throwable e) {
                LOG.error("Tracking failed: " + e.getMessage(), e);
                disconnect();
            }
        }
    }

    /**
     * Track an event based on a collection of ID values
     * @param eventName - Name of an event for the generated AnalyticsEvent
     * @param eventCategory - Category of an event for the generated AnalyticsEvent
     * @param idValues - ID values used as the base of a single AnalyticsEvent
     */
    public void track(String eventName, String eventCategory, List<String> idValues) {
        // Unlike the first two overloads, the event name is not checked for null here.
        if (connection != null) {
            try {
                connection.trackEvent(eventName, eventCategory, idValues);
            } catch (Throwable e) {
                LOG.error("Tracking failed: " + e.getMessage(), e);
                disconnect();
            }
        }
    }

    /**  Track exception
     *
     * @param className class name
     * @param methodName method name
     * @param er throwable
     */
    public void track(String className, String methodName, Throwable er) {
        if (connection != null) {
            try {
                String stackTrace = getStackTrace(er);
                // Falls back to the simple class name when the throwable has no message, e.g.
                // "NullPointerException".
                String exceptionMessage = er.getMessage() != null ? er.getMessage() : er.getClass().getSimpleName();
                // The class and method names take the places that other overloads use for event
                // name and category.
                connection.trackEvent(className, methodName, exceptionMessage, stackTrace);
            } catch (Throwable e) {
                LOG.error("Tracking failed: " + e.getMessage(), e);
                disconnect();
            }
        }
    }

    /**
     * Get stack trace as string for exception
     */
    private String getStackTrace(Throwable er) {
        // The stack trace is printed into an in-memory buffer; toString decodes it with the
        // platform default charset.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteStream, false);
        er.printStackTrace(printStream);
        String stackTrace = byteStream.toString();
        return stackTrace;
    }

    /**
     * Return the current session id.
     *
     * @return unique session id
     */
    String getSessionId() {
        return sessionId;
    }

    /**
     * Setup and create if not existing the folder to save the data to
     */
    public String getConfigPath() {
        // On an operating system not matched below, "." stays, so the folder is resolved against
        // the working directory.
        String dataFolder = ".";
        String home = System.getProperty("user.home");

        // Handle Windows/MacOS/Linux variants
        if (Utils.isWindows) {
            dataFolder = Paths.get(home, "AppData", "Local").toString();
        } else if (Utils.isMac) {
            dataFolder = Paths.get(home, "Library", "Application Support").toString();
        } else if (Utils.isLinux) {
            dataFolder = Paths.get(home, ".config").toString();
        }

        // On Linux this gives ~/.config/Renlerex/AnalyticsPlugin.
        File file = Paths.get(dataFolder, "Renlerex", "AnalyticsPlugin").toFile();
        if (!file.exists()) {
            // On the first run when the folder dosen't exists, it must be created
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    @Override
    public void exit() throws PlugInExitException {
        // The guard is needed because disconnect dereferences connection without checking it.
        if (connection != null) {
            disconnect();
        }
    }

    /**
     * Disconnect. Ignore all exceptions.
     */
    private void disconnect() {
        // finally clears connection even when disconnectSession throws, so a broken session is
        // never reused.
        try {
            connection.disconnectSession();
        } catch (Throwable e) {
            LOG.error("Tracking disconnect failed: " + e.getMessage(), e);
        } finally {
            connection = null;
        }
    }

    @Override
    public void update(PluginStateChangedEvent event) {
        // not implemented
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale) {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.analyticsplugin.res.AnalyticsPlugin", currentLocale);
    }

    public void setSettingAllowSetting(BooleanSetting allowtracking) {
        // askOptIn updates this setting with every opt-in result from now on.
        allowTrackingSetting = allowtracking;
    }

    public void setAllowTracking(boolean isTracking) {
        // Only the stored choice changes; an open connection stays as it is, and the new value
        // takes effect on the next askOptIn.
        prefs.put(getUserTackingKey(), isTracking ? VALUE_YES : VALUE_NO);
    }
}
