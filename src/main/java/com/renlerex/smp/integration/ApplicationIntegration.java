/*
 * Drives registration, license checkout and license renewal for the desktop products against
 * remote services whose URLs come from a properties resource. startup is the entry point. It runs
 * smcRegistration or smvRegistration; smvRegistration calls smvProRegistration, possibly several
 * times from a user dialog. When smcRegistration succeeds, startup builds a license handler,
 * checks a license out with retries and starts the handler's automatic updater. Instance fields
 * such as params, loginDetails, proxyConfig, usingFallBackServiceUrls and licenseHandler carry
 * that state into later calls like getAvailableProducts, borrow and shutdown, so startup must run
 * first. The system configuration is one static field shared by all instances, while per-user
 * values live in a properties file and in an encrypted userdetails.dat bound to this machine's
 * hardware id.
 */
package com.renlerex.smp.integration;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.renlerex.licensing.common.LicenseHandler;
import com.renlerex.licensing.common.LicenseHandlerParams;
import com.renlerex.licensing.common.LicenseHandlerStatus;
import com.renlerex.licensing.common.LicenseValidityResponse;
import com.renlerex.licensing.orion.LicenseHandlerImpl;
import com.renlerex.licensing.orion.OrionLicenseParams;
import com.renlerex.machineutils.HardwareInfo;
import com.renlerex.smp.data.dataobject.license.FreeClientSystemParameters;
import com.renlerex.smp.data.dataobject.license.SMVFreeLicense;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.startup.SMCStartUp;
import com.renlerex.smp.data.dataobject.startup.SMPLicensing;
import com.renlerex.smp.data.dataobject.startup.SMPSMVLicensing;
import com.renlerex.smp.data.dataobject.startup.SMVStartUp;
import com.renlerex.smp.data.dataobject.startup.SMVStartupResult;
import com.renlerex.smp.data.dataobject.system.SMPResult;
import com.renlerex.smp.data.dataobject.user.SMCUserDetails;
import com.renlerex.smp.proxy.ProxySetting;
import com.renlerex.smp.proxy.ProxySettingPlain;
import com.renlerex.smp.proxy.RequestProxyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.configuration.AbstractFileConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class provides the registration and startup services for SMC, SMV Pro and SMV Free,
 * including license checkout, borrowing and offline activation.
 *
 */
public class ApplicationIntegration {

	/**
	 * Key looked up in the options returned by the license handler after checkout; when its value
	 * is "workstation", startup switches to the WORKSTATION or OFFLINE scheduling.
	 */
	private static final String LICENSE_TYPE_STR = "license_type";
	
    /**
     * Read once at class load from the ssc_environment system property; when unset (null), the
     * default integration.properties resource is used.
     */
    private static final String ENVIRONMENT_PACKAGE = System.getProperty("ssc_environment", null);
	/**
	 * Timeout for the reachability probes in testConnection, in whole seconds; the default "1"
	 * gives 1000 ms. A non-integer property value makes Integer.parseInt throw during class
	 * initialisation.
	 */
	private static final int testConnectionTimeoutInSeconds = Integer.parseInt(System.getProperty("ssc_test_connection_timeout", "1"));

	/**
	 * Shared helper that builds the ciphers for userdetails.dat and encrypts the data parameter of
	 * the free registration URL; checkLicenses creates its own instance instead.
	 */
	private static final EncryptUtils ENCRYPT_UTILS = new EncryptUtils();

	/**
	 * Basic-auth user name sent by createSmvProUserUsingKey; the matching password is chosen per
	 * environment by getTokenPassword from the three constants below.
	 */
	private static final String basicAuthUser = "ssc_trial_registration";
	private static final String tokenPassword = "<TOKEN_PASSWORD>";
	private static final String betaTokenPassword = "<BETA_TOKEN_PASSWORD>";
	private static final String testTokenPassword = "<TEST_TOKEN_PASSWORD>";

	/**
	 * Resolved once at class load. With ssc_environment set to "x", the path becomes
	 * /com/renlerex/smp/integration/x/integration.properties.
	 */
	private static final String SYSTEM_CONFIG_PROPERTIES_FILE = "/com/renlerex/smp/integration" + (ENVIRONMENT_PACKAGE != null ? "/" + ENVIRONMENT_PACKAGE : "")
			+ "/integration.properties";

	/**
	 * Keys in the system configuration for the registration (init) service URL and its fallback;
	 * getInitServicesUrl picks one of them from usingFallBackServiceUrls.
	 */
	private static final String LICENSING_REGISTRATION_SERVICES_URL_KEY = "ONE_WAY_SSL_SERVICES_URL";
	private static final String LICENSING_REGISTRATION_SERVICES_FALLBACK_URL_KEY = "ONE_WAY_SSL_SERVICES_FALLBACK_URL";

	/**
	 * Keys for the startup service URL and its fallback, read by getServicesUrl; startup, product
	 * and byte requests all go to this URL.
	 */
	private static final String LICENSING_STARTUP_SERVICES_URL_KEY = "SERVICES_URL";
	private static final String LICENSING_STARTUP_SERVICES_FALLBACK_URL_KEY = "SERVICES_FALLBACK_URL";

	/**
	 * Keys read by the static getEnvironmentName and getEnvironmentUrl and, for the service name,
	 * by startup and the offline license methods; when the service name is missing, those methods
	 * stop and fail.
	 */
	private static final String LICENSING_ENVIRONMENT_NAME_KEY = "ENVIRONMENT_NAME";
	private static final String LICENSING_ENVIRONMENT_URL_KEY = "ENVIRONMENT_URL";
	private static final String LICENSING_SERVICE_NAME_KEY = "SERVICE_NAME";

	/**
	 * URL keys for the statistics collector (initDataCollectorIntegration) and for the base of the
	 * SMV free registration link (getSmvFreeRegistrationURL).
	 */
	private static final String DATA_COLLECTOR_URL_KEY = "DATA_COLLECTOR_URL";
	private static final String SMVFREE_REGISTRATION_URL_KEY = "SMVFREE_REGISTRATION_URL";

	/*
	* Different scheduling strategies for licensing updates
	 * 
	 * checkout time = time for which the license is checked out
	 * warning time = time left in license before a warning is issued
	 * update freq = frequency of async update check
	 * retry interval = time between retry attempts
	 * 
	 * all times are in seconds 
	 */
	static enum LicensingScheduling {
		/**
		 * Worked values: a checkout of 3600 s is one hour, a warning 300 s (five minutes) before
		 * expiry, retries every 60 s, an overdraft limit of 60 and an overdraft retry time of 60.
		 * BORROWED uses the same numbers; it differs only in the label stored by the data
		 * collector.
		 */
		FLOATING(3600, 300, 0.9, 60, 60, 60), 
		BORROWED(3600, 300, 0.9, 60, 60, 60), 
		/**
		 * 5184000 s is 60 days of checkout with a warning 259200 s (three days) before expiry and
		 * retries every 600 s; both overdraft values are 0, so startup disables overdraft when it
		 * switches to this scheduling.
		 */
		WORKSTATION(5184000, 259200, 0.004, 600, 0, 0),
		/**
		 * The warning comes 1209600 s (14 days) before the 365-day checkout ends, and the retry
		 * interval equals the whole checkout time.
		 */
		OFFLINE(31536000, 1209600, 1.0, 31536000, 0, 0); // this is only acute if the application is running for 1 year, i.e. it's basically inactivated
			
		private final int checkoutTime;
		private final int warningTime;
		private final double updateFrequency;
		private final int retryInterval;
		private final int overdraftLimit;
		/**
		 * Passed to LicenseHandlerParams through createParams; it is only assigned in the
		 * constructor.
		 */
		private int overdraftRetryTime;
		
		private LicensingScheduling(int checkoutTime, int warningTime, double updateFrequency, int retryInterval, int overdraftLimit, int overdraftRetryTime) {
			this.checkoutTime = checkoutTime;
			this.warningTime = warningTime;
			this.updateFrequency = updateFrequency;
			this.retryInterval = retryInterval;
			this.overdraftLimit = overdraftLimit;
			this.overdraftRetryTime = overdraftRetryTime;
		}
	}
	
	// fallback URLs can be forced with the ssc_force_fallback system property
	private boolean usingFallBackServiceUrls = Boolean.parseBoolean(System.getProperty("ssc_force_fallback", "false"));

	/**
	 * Keys in the per-user properties file (params.getIntegrationConfigFile). The registration
	 * paths write them and the offline license methods read them back.
	 */
	private static final String LICENSING_USERNAME_KEY = "licensing.username";
	private static final String LICENSING_PASSWORD_KEY = "licensing.key";
	private static final String LICENSING_NAMED_DOMAIN_KEY = "licensing.domain.named";
	private static final String LICENSING_ANON_DOMAIN_KEY = "licensing.domain.anon";
	private static final String LICENSING_URL_KEY = "licensing.url";
	private static final String SMC_WEB_URL_KEY = "smc.web.url";
	/**
	 * Default licensing server URL; getLicensingServerUrl uses it only when the user configuration
	 * holds no non-empty licensing.url value.
	 */
	private static final String LICENSING_SERVER_URL = "https://license.vendor.example:443/Ils";

	private static final Logger LOG = LoggerFactory.getLogger(ApplicationIntegration.class);

	/**
	 * Paths for certificate, config file, license and hidden directories. The SMV paths replace it
	 * through handler.switchToProduct, so every later path lookup follows the product selected
	 * last.
	 */
	private ApplicationIntegrationParameters params;
	private String productName;
	private String appPublicPassword;
	/**
	 * Stays null until startup reaches the SMC checkout or an offline license method runs;
	 * shutdown, borrow and returnBorrowed only warn and return while it is null.
	 */
	private LicenseHandler licenseHandler = null;
	/**
	 * Credentials for the current session, set by a registration path either from user input or
	 * from the persisted properties; getUsernameDigest and the product requests read the username
	 * from it.
	 */
	private IntegrationLoginDetails loginDetails = null;
	/**
	 * Static and filled lazily by the constructor or the static getters, so the resource is parsed
	 * at most once while it stays non-null.
	 */
	private static Configuration systemConfig = null;
	/**
	 * Rebuilt from handler.getProxySetting at the start of startup and in each registration loop;
	 * the product download methods refuse to run while it is null.
	 */
	private RequestProxyConfig proxyConfig = null;

	/**
	 * Fields for getOnlineHelpUrl. The URL pattern and token come from the SMC startup response,
	 * and the language and version come from the setters; all four must be set before a URL is
	 * produced.
	 */
	private String onlineHelpUrl = null;
	private String helpLanguage = null;
	private String helpVersion = null;
	private String onlineHelpToken = null;
	
	private DataCollectorIntegration dataCollectorIntegration;

	/**
	 * Filled from the server licensing response and then overwritten by loadEncryptedUserDetails,
	 * so after registration they hold whatever userdetails.dat decrypted to.
	 */
	private String smcWebContentUrl = null;
	private String bcfAlias = null;
	private String companyName = null;

	private String userName = null;

	/**
	 * Certificate file of the SMC user; the password check in smcRegistration compares against it.
	 */
	private File smcUserCertFile = null;

	/**
	 * Loads SYSTEM_CONFIG_PROPERTIES_FILE from the class path; an unreadable resource becomes a
	 * RuntimeException, which propagates out of the constructor or the static getters.
	 */
	private static Configuration initSystemConfig() {
		LOG.info("Initialising configuration file reading");
		Configuration config = null;

		try {
			config = new PropertiesConfiguration(ApplicationIntegration.class.getResource(SYSTEM_CONFIG_PROPERTIES_FILE));
		} catch (ConfigurationException e) {
			LOG.error("Could not read system configuration file", e);
			throw new RuntimeException(e.getMessage(), e);
		}

		return config;
	}

	/**
	 * Checks in license (if the license is checked in the parameter is set) and
	 * shuts down the license updater
	 *
	 */
	public LicenseHandlerStatus shutdown(boolean checkinLicense, IntegrationCallBackHandler handler) {
		// Reports SUCCESS when nothing is checked in, including when licensing was never started
		// and only a warning is logged.
		LicenseHandlerStatus retCheckin = LicenseHandlerStatus.SUCCESS;
		if (licenseHandler == null) {
			LOG.warn("Trying to shut down licensing which was not properly started, skipping shutown");
		} else {
			// The updater must still be running, which holds after a startup that ended in
			// startAutomaticLicenseUpdater; otherwise this throws before any check-in happens.
			if (licenseHandler.isAutomaticLicenseUpdaterRunning()) {
				licenseHandler.stopAutomaticLicenseUpdater();
			} else {
				throw new RuntimeException("Automatic license updater thread has stopped unexpectedly");
			}

			// Only on request is the license returned; the resulting status goes both to the
			// handler callback and to the caller.
			if (checkinLicense) {
				retCheckin = licenseHandler.checkIn();
				handler.licenseCheckedIn(retCheckin);
			}
		}
		return retCheckin;
	}

	/**
	 * Plain holder passed between the registration methods and startup. sscPasswordMismatch ends
	 * startup at once, usingLocalLicense and the expiration fields drive the SMV dialog, and the
	 * two domains feed the license handler.
	 */
	public final static class RegisterResult {
		public String anonDomain = null;
		public String namedDomain = null;
		public boolean registrationSuccessful = false;
		public boolean onlineRegistrationSuccessful = false;
		public boolean sscPasswordMismatch = false;
		public boolean usingLocalLicense = false;
		public boolean licenseExpirationImminent;
		public Date licenseExpirationDate;
	}

	/**
	 * Startup for Renlerex Model Checker
	 *
	 * @param handler
	 * @return
	 */
	public RegisterResult smcRegistration(IntegrationCallBackHandler handler) {
			
		// Returns null on any failure that should send startup down the SMV path, and a result
		// with sscPasswordMismatch set when the stored password differs. A non-null result without
		// that flag always has the data collector initialised, which startup relies on.
		LOG.info("Registration for SMC");

		Configuration userConfig = getUserConfig();
		if (userConfig == null) {
			return null;
		}

        // The existence of the certificate file decides the path: if it exists, the saved
        // credentials are reused; if not, the interactive registration below runs.
        smcUserCertFile = params.getUserCertificateFile();
		String smcUserCertificateFilename = smcUserCertFile.getAbsolutePath();
		boolean registrationSuccessful = smcUserCertFile.exists();

		if (!registrationSuccessful) {
			LOG.info("User certificate file not found, launching registration");
			// Repeats until the server accepts a registration; a null reply from the handler means
			// the user cancelled, which leaves the loop and makes the method return null.
			while (!registrationSuccessful) {
				loginDetails = handler.getUsernameAndPasswordOrOffline();
				if (loginDetails == null) {
					break;
				}
				// The proxy must be rebuilt before determineFallbackStatus, because that method
				// probes the service URLs through the handler's current proxy settings.
				proxyConfig = new RequestProxyConfig(handler.getProxySetting());
				
				determineFallbackStatus(handler);

				if (loginDetails.getOnline()) {
					LOG.debug("Register to " + getInitServicesUrl());
					// The flag sent along is the negation of the fallback state, and the URL comes
					// from getInitServicesUrl after the fallback decision above.
					IntegrationError error = IntegrationHandler.register(getInitServicesUrl(), !usingFallBackServiceUrls,
							smcUserCertificateFilename, loginDetails, proxyConfig, "SMC");
					if (error == null) {

						// clearProperty before setProperty replaces rather than appends, because
						// setting an existing key in a PropertiesConfiguration can add a further
						// list value.
						userConfig.clearProperty(LICENSING_USERNAME_KEY);
						userConfig.setProperty(LICENSING_USERNAME_KEY, loginDetails.getUsername());
						userConfig.clearProperty(LICENSING_PASSWORD_KEY);
						userConfig.setProperty(LICENSING_PASSWORD_KEY, loginDetails.getLicensingPassword());

						AbstractFileConfiguration aConfig = (AbstractFileConfiguration) userConfig;
						try {
							aConfig.save();
						} catch (ConfigurationException e) {
							handler.errorHandler(IntegrationError.CONFIGURATION_PERSISTENCE_ERROR);
							LOG.error("Could not persist configuration", e);
						}

						registrationSuccessful = true;
					} else {
						handler.errorHandler(error);
					}
				} else {
					// Choosing offline in the dialog ends SMC registration with null, so startup
					// moves on to the SMV path.
					LOG.error("Offline registration is not yet supported.");
					return null;
				}
			}
			if (!registrationSuccessful) {
				LOG.debug("SMC registration returning null.");
				return null;
			}

			LOG.info("Registration completed successfully");
		} else {
			LOG.info("User certificate file exists, skipping registration");
			// The password comes from licensing.key, not from the constructor argument. Either
			// value can be null if the file lacks it, which the check below catches.
			loginDetails = new IntegrationLoginDetails(userConfig.getString(LICENSING_USERNAME_KEY), null);
			loginDetails.setLicensingPassword(userConfig.getString(LICENSING_PASSWORD_KEY));
		}

		// Both the username and the licensing password must be known before the startup request;
		// without them the handler is told that licensing failed.
		if (loginDetails.getUsername() == null || loginDetails.getLicensingPassword() == null) {
			LOG.error("Could not determine username or password to be used for licensing");
			handler.errorHandler(IntegrationError.SSC_REGISTERED_LICENSING_FAILED);
			return null;
		}
		
		LOG.info("Licensing username: " + loginDetails.getUsername());
		LOG.debug("Licensing password: ********");

		String computerName = null;
		String computerIP = null;
		try {
			computerName = InetAddress.getLocalHost().getHostName();
			computerIP = IntegrationHandler.determineIPv4();
		} catch (UnknownHostException e1) {
			LOG.warn("Could not determine name or IP of host machine", e1);
		}

		LOG.debug("Computer name is: " + computerName);
		LOG.debug("Computer IP is: " + computerIP);

		SMCStartUp startUp = new SMCStartUp();
		startUp.setDate(new java.util.Date());
		startUp.setMachineName(computerName);
		startUp.setIp(computerIP);
		// The snapshot suffix is removed before the version is sent, for example "2.1-SNAPSHOT"
		// becomes "2.1".
		startUp.setVersion(handler.getApplicationVersion().replaceAll("-SNAPSHOT", "").trim());
		startUp.setLicensingDomainTag(productName);
		startUp.setPluginList(handler.getApplicationModules());

		startUp.setAdditionalData(new HardwareInfo().getAdditionalData());

		LOG.info("Requesting startup information");
		LOG.debug("Startup info from " + getServicesUrl());
		// A failed request still returns a result; its error is passed to the handler while
		// execution continues, and a null licensing block then leads to the persisted domains
		// below.
		StartupResult startupResult = IntegrationHandler.startup(getServicesUrl(), !usingFallBackServiceUrls, startUp,
				smcUserCertificateFilename, loginDetails, proxyConfig);
		if (startupResult.getError() != null) {
			handler.errorHandler(startupResult.getError());
		}

		SMPLicensing licenseDetails = startupResult.getLicensing();
		
		// When the server returns a password, it is checked against the local certificate; a
		// mismatch returns at once with the flag set and nothing persisted.
		if (licenseDetails != null && licenseDetails.getPassword() != null) {
			IntegrationError error = IntegrationHandler.checkStoredPassword(licenseDetails.getPassword(), loginDetails.getUsername(), smcUserCertFile);
			if (error != null) {
				RegisterResult result = new RegisterResult();
				result.onlineRegistrationSuccessful = false;
				result.registrationSuccessful = false;
				result.sscPasswordMismatch = true;
				handler.errorHandler(error);
				return result;
			}
		}

		RegisterResult result = new RegisterResult();
		result.anonDomain = null;
		result.namedDomain = null;

		// The anonymous domain list must hold exactly one entry; a null list, a size of 0 or 2, or
		// an entry without a name all end in null.
		if (licenseDetails != null) {
			if (licenseDetails.getAnonDomainList() == null) {
				LOG.error("Received anon domain list is null. Aborting.");
				return null;
			} else if (licenseDetails.getAnonDomainList().size() != 1) {
				LOG.error("Received anon domain list size is {}. Aborting.", licenseDetails.getAnonDomainList().size());
				return null;
			} else if (licenseDetails.getAnonDomainList().get(0) != null) {
				result.anonDomain = licenseDetails.getAnonDomainList().get(0).getName();
			}
			result.namedDomain = licenseDetails.getNamedDomain();
			
			if (result.anonDomain == null) {
				LOG.error("Received anonymous domain is null. Aborting.");
				return null;
			} else if (result.namedDomain == null) {
				LOG.error("Received named domain is null. Aborting.");
				return null;
			}
			
			LOG.info("Startup request successful");
			result.onlineRegistrationSuccessful = true;
			
			// Relaxed licensing is enabled only for an explicit TRUE, so a null value from the
			// server disables it.
			handler.setRelaxedLicensing(Boolean.TRUE.equals(licenseDetails.getRelaxedLicensing()));
			onlineHelpUrl = licenseDetails.getOnlineHelpUrl();
			onlineHelpToken = licenseDetails.getOnlineHelpToken();

			smcWebContentUrl = licenseDetails.getSmcWebContentUrl();
			bcfAlias = licenseDetails.getBcfAlias();
			companyName = licenseDetails.getCompanyName();
			
			// The domains, licensing URL and web URL are saved so that a later offline start, or
			// getOfflineLicenseTicket, can work without the server.
			persistLoginDetails(handler, userConfig, licenseDetails.getLicensingUrl(), smcWebContentUrl, result);
			persistEncryptedUserDetails(loginDetails.getUsername(), bcfAlias, companyName);
		} else {
			LOG.warn("Could not get licensing details from server, using persisted values");
			result.anonDomain = userConfig.getString(LICENSING_ANON_DOMAIN_KEY);
			result.namedDomain = userConfig.getString(LICENSING_NAMED_DOMAIN_KEY);
			result.onlineRegistrationSuccessful = false;
		}

		if (result.anonDomain == null) {
			LOG.error("Anonymous domain not given");
		}
		if (result.namedDomain == null) {
			LOG.error("Named domain not given");
		}
		// Both domains are required for the license handler, so either one missing ends the method
		// with null, even after the server responded.
		if (result.anonDomain == null || result.namedDomain == null) {
			return null;
		}

		LOG.info("Licensing named domain: " + result.namedDomain);
		LOG.info("Licensing anon domain(s): " + result.anonDomain);
		
		// The data collector is created on every non-null return from here on; startup calls
		// getDataCollectorIntegration on it without a null check.
		initDataCollectorIntegration(loginDetails.getUsername(), computerName, result.namedDomain, result.anonDomain);
		loadEncryptedUserDetails();

		// Reports whether the certificate already existed or registration succeeded in this call,
		// independent of onlineRegistrationSuccessful.
		result.registrationSuccessful = registrationSuccessful;

		return result;
	}

	/**
	 * Writes userdetails.dat next to the license directory, in its parent folder. The object is
	 * sealed with a cipher keyed by getHardwareId, so only the same hardware id can read it back;
	 * every failure is only logged.
	 */
	private void persistEncryptedUserDetails(String user, String alias, String company) {
		File userDetailsFile = new File(params.getLicenseFileDirectory().getParentFile(), "userdetails.dat");
		try {
			FileOutputStream encryptedUserDetailsFile = new FileOutputStream(userDetailsFile);
			SMCUserDetails userDetails = new SMCUserDetails();
			userDetails.setUserName(user);
			userDetails.setBcfAlias(alias);
			userDetails.setCompanyName(company);
			// The hardware id is derived again for every call, so the key depends on HardwareInfo
			// or on the license folder's creation time at that moment.
			SealedObject encryptedUserDetails = new SealedObject(userDetails, ENCRYPT_UTILS.getCipher(Cipher.ENCRYPT_MODE, getHardwareId()));
			ObjectOutputStream output = new ObjectOutputStream(encryptedUserDetailsFile);
			output.writeObject(encryptedUserDetails);
			output.close();
		} catch (Exception e) {
			LOG.error("Could not persist encrypted user details.", e);
		}
	}

	/**
	 * Reverse of persistEncryptedUserDetails. On success it overwrites bcfAlias, companyName and
	 * userName; if the file is missing or cannot be read or decrypted, the fields keep their
	 * previous values.
	 */
	private void loadEncryptedUserDetails() {
		File userDetailsFile = new File(params.getLicenseFileDirectory().getParentFile(), "userdetails.dat");
		if (userDetailsFile.exists()) {
			try {
				FileInputStream encryptedUserDetailsFile = new FileInputStream(userDetailsFile);
				ObjectInputStream input = new ObjectInputStream(encryptedUserDetailsFile);
				SealedObject encryptedUserDetails = (SealedObject) input.readObject();
				input.close();
				// Decryption uses the current hardware id; if it differs from the one used when
				// saving, getObject throws and the error is only logged.
				SMCUserDetails userDetails = (SMCUserDetails) encryptedUserDetails.getObject(ENCRYPT_UTILS.getCipher(Cipher.DECRYPT_MODE, getHardwareId()));
				bcfAlias = userDetails.getBcfAlias();
				companyName = userDetails.getCompanyName();
				userName = userDetails.getUserName();
			} catch (Exception e) {
				LOG.error("Could not load persisted and encrypted user details.", e);
			}
		} else {
			LOG.debug("Userdetails could not be loaded.");
		}

	}

	/**
	 * Reads the per-user properties from params at call time, so after a product switch it reads
	 * that product's file; returns null when the file cannot be parsed.
	 */
	private Configuration getUserConfig() {
		Configuration userConfig = null;
		try {
			userConfig = new PropertiesConfiguration(params.getIntegrationConfigFile());
		} catch (ConfigurationException e) {
			LOG.error("Could not read user configuration file", e);
			return null;
		}
		return userConfig;
	}

	/**
	 * Both domain values are escaped before saving, because PropertiesConfiguration would
	 * otherwise split a value containing commas into a list when it is read back.
	 */
	private void persistLoginDetails(IntegrationCallBackHandler handler, Configuration userConfig, String licensingUrl, String webContentUrl, RegisterResult result) {
		userConfig.clearProperty(LICENSING_ANON_DOMAIN_KEY);
		userConfig.setProperty(LICENSING_ANON_DOMAIN_KEY, escapeCommas(result.anonDomain));
		userConfig.clearProperty(LICENSING_NAMED_DOMAIN_KEY);
		userConfig.setProperty(LICENSING_NAMED_DOMAIN_KEY, escapeCommas(result.namedDomain));
		userConfig.clearProperty(LICENSING_URL_KEY);
		// An empty or null licensing URL leaves the key cleared, so getLicensingServerUrl falls
		// back to the built-in default.
		if (licensingUrl != null && !licensingUrl.isEmpty()) {
			LOG.info("Received licensing URL " + licensingUrl);
			userConfig.setProperty(LICENSING_URL_KEY, licensingUrl);
		}
		userConfig.clearProperty(SMC_WEB_URL_KEY);
		userConfig.setProperty(SMC_WEB_URL_KEY, webContentUrl);
		AbstractFileConfiguration aConfig = (AbstractFileConfiguration) userConfig;
		try {
			aConfig.save();
		} catch (ConfigurationException e) {
			handler.errorHandler(IntegrationError.CONFIGURATION_PERSISTENCE_ERROR);
			LOG.error("Could not persist pool configuration", e);
		}
	}

	/**
	 * Creates the integration and reads the system configuration if not done yet
	 *
	 * @param params
	 * @param productName
	 * @param appPublicPassword
	 */
	public ApplicationIntegration(ApplicationIntegrationParameters params, String productName, String appPublicPassword) {
		 super();
		
		 this.params = params;
		 this.productName = productName;
		 this.appPublicPassword = appPublicPassword;
		
		 // Only the first instance, or a static getter called first, loads the shared system
		 // configuration; later constructors reuse it.
		 if (systemConfig == null) {
			 systemConfig = initSystemConfig();
		 }
	}

	/**
	 * Example: "a,b" becomes "a\,b", which Commons Configuration reads back as the single value
	 * "a,b"; null passes through unchanged.
	 */
	private String escapeCommas(String input) {
		return input == null ? null : input.replace(",", "\\,");
	}

	/**
	 * Copies the SMC registration files into the SMV Pro folders so that the Pro product reuses
	 * the SMC login. It relies on the SMV paths containing "smvpro" where the SMC paths have
	 * nothing.
	 */
	private void copyRegistrationFromSMCRegistration(IntegrationCallBackHandler handler) {
		String smvProDirectory = params.getLicenseFileDirectory().getParentFile().getAbsolutePath();
        // Example: a parent folder ".../app/smvpro" gives ".../app/" for SMC and ".../app/smvFree"
        // for the free product; "smvpro" has no regex metacharacters, so replaceAll acts as a
        // plain replace.
        String smcDirectory = params.getLicenseFileDirectory().getParentFile().getAbsolutePath().replaceAll("smvpro", "");
		String smvFreeDirectory = params.getLicenseFileDirectory().getParentFile().getAbsolutePath().replaceAll("smvpro", "smvFree");
		
		String proCertFile = params.getUserCertificateFile().getAbsolutePath();
		String certFile = proCertFile.replace("smvpro", "");

		String proConfigFile = params.getIntegrationConfigFile().getAbsolutePath();
		String configFile = proConfigFile.replace("smvpro", "");

		Path userDetails = Paths.get(smcDirectory, "userdetails.dat");
		Path smvProUserDetails = Paths.get(smvProDirectory, "userdetails.dat");
		Path smvFreeUserDetails = Paths.get(smvFreeDirectory, "userdetails.dat");
		
		// All copies share one try block, so the first IOException, such as a missing SMC
		// certificate, skips the remaining copies and is only logged.
		try {
            Files.copy(Paths.get(certFile), Paths.get(proCertFile), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(Paths.get(configFile), Paths.get(proConfigFile), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(userDetails, smvProUserDetails, StandardCopyOption.REPLACE_EXISTING);
			// Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException when the free
			// copy already exists, and the catch below handles it as an IOException.
			Files.copy(userDetails, smvFreeUserDetails);
		} catch (IOException e) {
			LOG.warn("Could not copy smc user files between product folders.");
		}
		
	}

	/**
	 * Creates an SMV Pro user from an e-mail address and a license key
	 *
	 * @param handler
	 * @return true if the user was created
	 */
	public boolean createSmvProUserUsingKey(IntegrationCallBackHandler handler) {
		// Asks for an e-mail address and license key until the server creates the user or the
		// dialog returns null; every failed attempt is reported to the handler before asking
		// again.
		boolean creationSuccessful = false;

		IntegrationError error = null;

		while (!creationSuccessful) {
			loginDetails = handler.getEmailAndLicenseKey();
			
			if (loginDetails == null) {
				return false;
			}

			proxyConfig = new RequestProxyConfig(handler.getProxySetting());
			
			determineFallbackStatus(handler);

			try {
				// The request uses the default SSL context and the init service URL chosen by
				// determineFallbackStatus just above; any exception becomes
				// SSC_USER_CREATION_UNEXPECTED_ERROR, so the loop continues.
				error = IntegrationHandler.createUser(SSLContext.getDefault(), loginDetails, getInitServicesUrl(), basicAuthUser, getTokenPassword(), proxyConfig);
			}
			catch (Exception e) {
				LOG.error("Unknown error while creating user: ", e);
				error = IntegrationError.SSC_USER_CREATION_UNEXPECTED_ERROR;
			}

			if (error == null) {
				return true;
			}

			handler.errorHandler(error);
		}

		return error == null;
	}

	/**
	 * Startup for Renlerex Model Viewer Pro
	 *
	 * @param handler
	 * @param silent
	 * @return
	 */
	public RegisterResult smvProRegistration(IntegrationCallBackHandler handler, boolean silent) {

		// In silent mode no dialogs or error messages are shown, and only the saved credentials
		// are tried; smvRegistration uses this as a first check before showing its dialog.
		if (silent) {
			LOG.info("Silent registration for SMV Pro");
		}
		else {
			LOG.info("Registration for SMV Pro");
		}

		// overwrite default params --> login data from SMC is used
		params = handler.switchToProduct("SMV_PRO");
		// Copying happens after the product switch, because it derives the SMC paths from the SMV
		// Pro paths that params now holds.
		copyRegistrationFromSMCRegistration(handler);

		Configuration userConfig = getUserConfig();
		if (userConfig == null) {
			return null;
		}

		File userCertFile = params.getUserCertificateFile();
		String userCertificateFilename = userCertFile.getAbsolutePath();
		boolean registrationSuccessful = userCertFile.exists();

		// Silent mode skips interactive registration even without a certificate and falls into the
		// branch that reads the saved login, which may give null credentials and a null return
		// below.
		if (!registrationSuccessful && !silent) {
			LOG.info("User certificate file not found, launching registration");
			while (!registrationSuccessful) {
				loginDetails = handler.getUsernameAndPasswordOrOffline();
				if (loginDetails == null) {
					break;
				}
				proxyConfig = new RequestProxyConfig(handler.getProxySetting());
				
				determineFallbackStatus(handler);

				if (loginDetails.getOnline()) {
					LOG.debug("Register to " + getInitServicesUrl());
					IntegrationError error = IntegrationHandler.register(getInitServicesUrl(), !usingFallBackServiceUrls,
							userCertificateFilename, loginDetails, proxyConfig, "SMV PRO");
					if (error == null) {

						userConfig.clearProperty(LICENSING_USERNAME_KEY);
						userConfig.setProperty(LICENSING_USERNAME_KEY, loginDetails.getUsername());
						userConfig.clearProperty(LICENSING_PASSWORD_KEY);
						userConfig.setProperty(LICENSING_PASSWORD_KEY, loginDetails.getLicensingPassword());

						AbstractFileConfiguration aConfig = (AbstractFileConfiguration) userConfig;
						try {
							aConfig.save();
						} catch (ConfigurationException e) {
							handler.errorHandler(IntegrationError.CONFIGURATION_PERSISTENCE_ERROR);
							LOG.error("Could not persist configuration", e);
						}

						registrationSuccessful = true;
					} else {
						handler.errorHandler(error);
					}
				} else {
					LOG.error("Offline registration is not yet supported.");
					return null;
				}
			}
			if (!registrationSuccessful) {
				LOG.debug("SMV Pro registration returning null.");
				return null;
			}

			LOG.info("Registration completed successfully");
		} else {
			LOG.info("Using logindetails from disc.");
			loginDetails = new IntegrationLoginDetails(userConfig.getString(LICENSING_USERNAME_KEY), null);
			loginDetails.setLicensingPassword(userConfig.getString(LICENSING_PASSWORD_KEY));
		}

		// Missing credentials return null in both modes; only the non-silent mode reports them to
		// the handler.
		if (loginDetails.getUsername() == null || loginDetails.getLicensingPassword() == null) {

			if (!silent) {
				LOG.error("Could not determine username or password to be used for licensing");
				handler.errorHandler(IntegrationError.SSC_REGISTERED_LICENSING_FAILED);
			}

			return null;
		}

		LOG.info("Licensing username: " + loginDetails.getUsername());
		LOG.debug("Licensing password: ********");

		String computerName = null;
		String computerIP = null;
		try {
			computerName = InetAddress.getLocalHost().getHostName();
			computerIP = IntegrationHandler.determineIPv4();
		} catch (UnknownHostException e1) {
			LOG.warn("Could not determine name or IP of host machine", e1);
		}

		LOG.debug("Computer name is: " + computerName);
		LOG.debug("Computer IP is: " + computerIP);

		// Fixed client name and product id identify this startup request; the same product id is
		// later required by checkLicenses.
		SMVStartUp smvProStartUp = new SMVStartUp();
		smvProStartUp.setDate(new java.util.Date());
		smvProStartUp.setClientName("SMV");
		smvProStartUp.setProductId("PK2EY5w6c3");
		smvProStartUp.setVersion(handler.getApplicationVersion());
		smvProStartUp.setMachineName(computerName);
		smvProStartUp.setIp(computerIP);

		// The same id is sent to the server and used by checkLicenses to accept only licenses
		// bound to this machine.
		String machineId = getHardwareId();
		
		smvProStartUp.setMachineId(machineId);
		smvProStartUp.setAdditionalData(new HardwareInfo().getAdditionalData());

		LOG.debug("Requesting SMV PRO startup information");

		// As in smcRegistration, a failed request only reports its error; a null licensing block
		// leads to the locally saved Pro license below.
		SMVStartupResult smvStartupResult = IntegrationHandler.smvStartup(getServicesUrl(), !usingFallBackServiceUrls, smvProStartUp,
				userCertificateFilename, loginDetails, proxyConfig);
		if (smvStartupResult.getError() != null) {
			handler.errorHandler(smvStartupResult.getError());
		}

		RegisterResult result = new RegisterResult();
        
        SMPSMVLicensing licenseDetails = smvStartupResult.getLicensing();
        
        // A server password that does not match the certificate returns at once with
        // sscPasswordMismatch set and registrationSuccessful false.
        if (licenseDetails != null && licenseDetails.getPassword() != null) {
			IntegrationError error = IntegrationHandler.checkStoredPassword(licenseDetails.getPassword(), loginDetails.getUsername(), userCertFile);
			if (error != null) {
				result.sscPasswordMismatch = true;
				handler.errorHandler(error);
				return result;
			}
        }
        
		if (licenseDetails != null) {

			// The date is taken from a license for the required product bound to this machine;
			// null means no such license was in the response.
			Date licenseExpirationDate = checkLicenses(licenseDetails, "PK2EY5w6c3", machineId, handler);
			
			if (licenseExpirationDate != null) {
				// only accept start up if there is a valid license
				Date now = new Date();
				// The date must lie strictly after now; an expired license leaves the Pro
				// registration failed, and the free mode is not entered here.
				if (licenseExpirationDate.after(now)) {
					registrationSuccessful = true;
					result.registrationSuccessful = true;
				}
				else {
					registrationSuccessful = false;
				}
			}
			else {
				// no SMV Pro license found: switch to free mode
				registrationSuccessful = true;
				// No Pro license: the product switches to the free mode and counts as registered.
				// The switch target depends on whether this instance was built for the "SMC"
				// product.
				if (productName.equals("SMC")) {
					params = handler.switchToProduct("SMC_IN_SMV_FREE_MODE");
				}
				else {
					params = handler.switchToProduct("SMV_FREE");
				}
				// userName is only set by loadEncryptedUserDetails, so the details are written
				// here only when no readable userdetails.dat was loaded earlier.
				if (userName == null) {
					// persist this locally
					persistEncryptedUserDetails(licenseDetails.getUsername(), licenseDetails.getBcfAlias(), licenseDetails.getCompanyName());
				}
			}

			// Details are saved and the license cached only for a valid Pro license, so the
			// offline branch below can use it on the next start.
			if (registrationSuccessful && licenseExpirationDate != null) {
				LOG.info("SMV Pro startup request successful");

				bcfAlias = licenseDetails.getBcfAlias();
				companyName = licenseDetails.getCompanyName();

				smcWebContentUrl = licenseDetails.getSmvWebContentUrl();

				persistLoginDetails(handler, userConfig, getLicensingServerUrl(), smcWebContentUrl, result);
				persistEncryptedUserDetails(loginDetails.getUsername(), bcfAlias, companyName);
                
                // Stored in the license directory of the current params, which at this point are
                // still the SMV Pro paths.
                IntegrationHandler.persistSMVProLicense(params.getLicenseFileDirectory(), licenseDetails);
			}
		} else {
			LOG.warn("Could not get licensing details for SMV Pro from server, using persisted values");
            
            // Falls back to the Pro license saved by an earlier online start; usingLocalLicense
            // tells smvRegistration that the result came from disk.
            licenseDetails = IntegrationHandler.loadSMVProLicense(params.getLicenseFileDirectory(), loginDetails.getUsername());
            if (licenseDetails != null) {
                result.usingLocalLicense = true;
                
                Date licenseExpirationDate = checkLicenses(licenseDetails, "PK2EY5w6c3", machineId, handler);
                if (licenseExpirationDate != null) {
                    result.licenseExpirationDate = licenseExpirationDate;

                    Date now = new Date();
                    // Imminent means under 15 days left: an expiry 10 days from now sets the flag,
                    // an expiry 20 days from now does not, and an expired license sets
                    // registrationSuccessful to false.
                    Date warning = DateUtils.addDays(now, 15);
                    if (licenseExpirationDate.after(now)) {
                        registrationSuccessful = true;
                        result.registrationSuccessful = true;
                        if (licenseExpirationDate.before(warning)) {
                            result.licenseExpirationImminent = true;
                        }
                    }
                    else {
                        registrationSuccessful = false;
                    }
                }
            } else {
                // Here only the handler is switched; params keeps the SMV Pro paths, unlike the
                // online branch above.
                if (productName.equals("SMC")) {
                    handler.switchToProduct("SMC_IN_SMV_FREE_MODE");
                }
                else {
                    handler.switchToProduct("SMV_FREE");
                }
            }
		
		}

        // Statistics are collected only when the license asks for them; the domain values passed
        // in are the ones in the result, which this method never sets.
        if (licenseDetails != null && licenseDetails.getSendStatistics()) {
            initDataCollectorIntegration(loginDetails.getUsername(), computerName, result.namedDomain, result.anonDomain);
        }
        loadEncryptedUserDetails();
		// Overwrites the flag with the local outcome, which also counts the free-mode switch and
		// an existing certificate as success.
		result.registrationSuccessful = registrationSuccessful;
        
		return result;
	}

    /**
     * Decrypts each license with the current username and returns the expiration of the last one
     * for the required product that matches this machine, without checking that license's date.
     * Other valid licenses are collected as features. It returns null for a null or empty list,
     * and then callers switch to the free mode.
     */
    private Date checkLicenses(SMPSMVLicensing licenseDetails, String requiredProduct, String machineId, IntegrationCallBackHandler handler) {
        
        List<String> encryptedLicenses = licenseDetails.getLicenses();
        if (encryptedLicenses != null) {
            if (!encryptedLicenses.isEmpty()) {
                EncryptUtils utils = new EncryptUtils();
                Date expiration = null;
                boolean registrationSuccessful = false;
                Map<String, String> options = new HashMap<>();
                StringBuilder sb = new StringBuilder();
                // A license that cannot be parsed is logged and skipped; it neither stops the loop
                // nor changes the result.
                for (String encrypted : encryptedLicenses) {
                    try {
						LicenseDataJson license = utils.getLicense(encrypted, loginDetails.getUsername());
						boolean validMachineId = license.isValidMachineId(machineId);
						boolean validDate = license.isValidDate();

						// Example: licenses X (required product), A and B, all on this machine and
						// in date, give X's expiration date and the feature string "A,B," with a
						// trailing comma.
						if (requiredProduct.equals(license.getProductId()) && validMachineId) {
                            expiration = license.getExpirationAsDate();
                        } else if (validMachineId && validDate) {
                            sb.append(license.getProductId()).append(",");
                        }

						// Options are registered only if a license for that fixed product id is
						// both in date and bound to this machine, not merely when an expiration
						// was found.
						if (validDate && validMachineId) {
							if ("PK2EY5w6c3".equals(license.getProductId())) {
								 registrationSuccessful = true;
							}
                        }

                    } catch (JsonParseException ex) {
                        LOG.error("Error parsing license", ex);
                    } catch (JsonMappingException ex) {
                        LOG.error("Error parsing license", ex);
                    } catch (IOException ex) {
                        LOG.error("Error parsing license", ex);
                    }
                }
				if (registrationSuccessful) {			
					options.put("features", sb.toString());
					handler.registerOptions("PK2EY5w6c3", options);
				}
				return expiration;
            }
        }

        return null;
    }

	/**
	 * Startup for Renlerex Model Viewer
	 *
	 * @param handler
	 * @return
	 */
	public RegisterResult smvRegistration(IntegrationCallBackHandler handler) {
		
		LOG.info("Registration for SMV");
		// Tries the free license and a silent Pro registration first, then loops over a user
		// dialog until a Pro registration succeeds, the user closes it or runs the free product.
		// Returns the Pro result if it succeeded; otherwise success depends only on whether a free
		// license was found.
		SMVLoginData data = new SMVLoginData();

		// Built before the product switch, so getHardwareId reads the license directory of the
		// params active on entry when HardwareInfo gives no id.
		URL url = getSmvFreeRegistrationURL(handler.getApplicationVersion());
		data.setRegistrationURL(url);

		// overwrite default params
		params = handler.switchToProduct("SMV_FREE");
		loadEncryptedUserDetails();
		// The user details are loaded first because the local free license is looked up under
		// userName, which may still be null.
		SMVFreeLicense smvFreeLicense = IntegrationHandler.getLocalSMVFreeLicense(params.getLicenseFileDirectory(), userName);
		if (IntegrationHandler.isValidSMVFreeLicense(smvFreeLicense)) {
			data.setLocalSMVFreeLicenseFound(true);
			persistEncryptedUserDetails(userName, userName, "");
		}
		else {
			data.setLocalSMVFreeLicenseFound(false);
		}

		// The silent attempt may switch params to a Pro or free product; the dialog below starts
		// from whatever state it left.
		RegisterResult smvProResult = smvProRegistration(handler, true);

		// A Pro license that expires within 15 days still shows the dialog, so the user can renew
		// it.
		if (smvProResult != null && smvProResult.registrationSuccessful && !smvProResult.licenseExpirationImminent) {
			// was able to register successfully - no need to go further in this dialog
			return smvProResult;
		}

		// These flags are passed to the dialog through data, so it can offer renewal for an
		// expired or expiring local Pro license.
		if (smvProResult != null && smvProResult.usingLocalLicense && !smvProResult.registrationSuccessful) {
			data.setLocalExpiredSMVProLicenseFound(true);
		}
		
		if (smvProResult != null && smvProResult.licenseExpirationImminent) {
			data.setProLicenseExpiringSoon(true);
			data.setLicenseExpirationDate(smvProResult.licenseExpirationDate);
		}
		
		// still no result --> ask for smv FREE regisrtation or SMV Pro registration
		boolean exitSMVFreeRegistrationDialog = false;
		// The dialog writes the chosen action into data; each action below either sets the exit
		// flag or loops to show the dialog again.
		while (!exitSMVFreeRegistrationDialog) {
			handler.showSMVRegistrationDialog(data);
			// A non-silent Pro registration here may ask for credentials. Success ends the loop
			// only when the license is not about to expire.
			if (data.getUserAction().equals(SMVLoginData.UserAction.ACTIVATE_SMV_PRO)) {
				// try SMV PRO registration
				smvProResult = smvProRegistration(handler, false);
				if (smvProResult != null && smvProResult.usingLocalLicense && !smvProResult.registrationSuccessful) {
					data.setLocalExpiredSMVProLicenseFound(true);
				}

				if (smvProResult != null && smvProResult.registrationSuccessful && !smvProResult.licenseExpirationImminent) {
					// valid registration was found
					exitSMVFreeRegistrationDialog = true;
				}
			}
			else if (data.getUserAction().equals(SMVLoginData.UserAction.CLOSE)) {
				// give up free registration
				exitSMVFreeRegistrationDialog = true;
			}
			else if (data.getUserAction().equals(SMVLoginData.UserAction.AUTHORIZE_SMV_FREE)) {

				// The key is checked against the name typed in the dialog, and only a valid key is
				// saved. The dialog stays open until the user picks run or close.
				params = handler.switchToProduct("SMV_FREE");
				SMVFreeLicense license = IntegrationHandler.decodeSMVFreeLicense(data.getSmvFreeLicenseKey(), data.getUsername());
				if (license != null && IntegrationHandler.isValidSMVFreeLicense(license)) {
					IntegrationHandler.persistSMVFreeLicense(params.getLicenseFileDirectory(), data.getSmvFreeLicenseKey());
					persistEncryptedUserDetails(data.getUsername(), "", "");
					data.setLocalSMVFreeLicenseFound(true);
				}

			}
			else if (data.getUserAction().equals(SMVLoginData.UserAction.RENEW_SMV_PRO_LICENSE)) {

				// nothing to do here, the dialog is shown again

			}
			else if (data.getUserAction().equals(SMVLoginData.UserAction.RUN_SMV_FREE)) {
				// free license was activated
				exitSMVFreeRegistrationDialog = true;
			}
			else if (data.getUserAction().equals(SMVLoginData.UserAction.ACTIVATE_SMV_PRO_WITH_KEY)) {
				// A new user is created from the key first; only when that succeeds is the Pro
				// registration run, with the same exit rules as ACTIVATE_SMV_PRO.
				boolean userCreated = false;

				userCreated = createSmvProUserUsingKey(handler);

				if (userCreated) { // go to pro registration
					smvProResult = smvProRegistration(handler, false);
					if (smvProResult != null && smvProResult.usingLocalLicense && !smvProResult.registrationSuccessful) {
						data.setLocalExpiredSMVProLicenseFound(true);
					}
					
					if (smvProResult != null && smvProResult.registrationSuccessful && !smvProResult.licenseExpirationImminent) {
						// valid registration was found - exit as well
						exitSMVFreeRegistrationDialog = true;
					}
				}
			}
		}

		// A successful Pro result wins, even one that is about to expire, when the user closed the
		// dialog afterwards. Otherwise a free license found at any point switches to SMV_FREE and
		// counts as success.
		RegisterResult result = new RegisterResult();
		result.registrationSuccessful = false;

		if (smvProResult != null && smvProResult.registrationSuccessful) {
			// copy result from SMV Pro registration
			result = smvProResult;
		}
		else if (data.localSMVFreeLicenseFound) {
			params = handler.switchToProduct("SMV_FREE");
			result.registrationSuccessful = true;
		}

		if (result.registrationSuccessful) {
			loadEncryptedUserDetails();
		}
		
		return result;
	}

	/**
	 * Builds the free registration link from the configured base URL with two query parameters:
	 * the encrypted JSON of the machine id, product id and version, and serviceVersion 2. Returns
	 * null if serialization, encryption or URI building fails.
	 */
	private URL getSmvFreeRegistrationURL(String version) {
		URL registrationUrl = null;
		String registrationURL = systemConfig.getString(SMVFREE_REGISTRATION_URL_KEY);
		try {
			URIBuilder builder = new URIBuilder(registrationURL);
			FreeClientSystemParameters parameters = new FreeClientSystemParameters();
			parameters.setMachineId(getHardwareId());
			parameters.setProductId("PK2EY5w6c3");
			parameters.setVersion(version);

			ObjectMapper mapper = new ObjectMapper();
			// WRAP_ROOT_VALUE nests the serialized parameters under one root property named after
			// the object's type, in the shape the registration page receives.
			mapper.enable(SerializationFeature.WRAP_ROOT_VALUE);

            String parameterStr = null;
            try {
                parameterStr = mapper.writeValueAsString(parameters);
            } catch (IOException ioe) {
                LOG.error("Error while marshalling JSON", ioe);
                LOG.error("Could not get SMV Free registration url.");
                return null;
            }
			builder.addParameter("data", ENCRYPT_UTILS.encrypt(parameterStr));
			builder.addParameter("serviceVersion", "2");

			registrationUrl = builder.build().toURL();
		}
		catch (Exception e) {
			LOG.error("Could not get SMV Free registration url.", e);
		}

		return registrationUrl;
	}

	/**
	 * Does the registration for SMC and the startup for licensing
	 *
	 * @param handler
	 * @param productToStart
	 * @return true if startup completed successfully and a licence was obtained. False - otherwise. 
	 */
	public boolean startup(IntegrationCallBackHandler handler, String productToStart) {
		// Returns true only when a license is in place. On the SMC path, that means a checkout
		// succeeded and the automatic updater started; on the SMV path it means smvRegistration
		// reported success. A license without a "version" option restarts this method with
		// "SMV_PRO".
		RegisterResult registerResult = null;
		proxyConfig = new RequestProxyConfig(handler.getProxySetting());

		// This is used to find out whether SMC or SMV is run as SMV mode
		LOG.debug("Product to start: " + productToStart);
		LOG.debug("ProductName: " + productName);
		
		// The SMC path runs only when both the requested product and this instance's product are
		// "SMC", compared without case; every other combination goes to smvRegistration.
		if (productToStart.equalsIgnoreCase("SMC") && productName.equalsIgnoreCase("SMC")) {
			registerResult = smcRegistration(handler);
		} 
		
		// A null SMC result, from cancellation or missing domains, also falls through to the SMV
		// registration, as does the recursive call with "SMV_PRO".
		if (registerResult == null) {
			registerResult = smvRegistration(handler); // either SMV PRO or SMV FREE was registered
			if (registerResult != null && registerResult.registrationSuccessful) {
				return true;
			}

			return false;
		} else {
			
			// A password mismatch has already been reported by smcRegistration, so startup fails
			// without another message.
			if (registerResult.sscPasswordMismatch) {
				return false;
			}

			boolean registrationSuccessful = registerResult.registrationSuccessful;
			String serviceName = systemConfig.getString(LICENSING_SERVICE_NAME_KEY);

			if (serviceName == null) {
				LOG.error("Could not read service name from configuration.");
				return false;
			}
			

			// Checkout always starts with FLOATING; it is changed only after the license options
			// show a workstation license.
			LicensingScheduling scheduling = LicensingScheduling.FLOATING;
			getDataCollectorIntegration().setScheduling(scheduling);
			
			OrionLicenseParams params = new OrionLicenseParams(productName, getLicensingServerUrl(),
					registerResult.namedDomain, registerResult.anonDomain, serviceName, loginDetails.getUsername(),
					loginDetails.getLicensingPassword(), appPublicPassword);
			// The local params hides the field of the same name, so this.params below refers to
			// the application paths.
			params.setOverdraft(scheduling.overdraftLimit);
			

			params.setHfileDirectory(this.params.getHiddenFilesDirectory().getAbsolutePath());
			params.setLicenseFileDirectory(this.params.getLicenseFileDirectory().getAbsolutePath());

			proxyConfig.setOrionParamsProxySetting(params);
			
			// The keystore secret is derived from the username, so a failed hash algorithm lookup
			// ends startup before any handler exists.
			String secret = null;
			try {
				secret = IntegrationHandler.getPrivateKeystoreKey(loginDetails.getUsername());
			} catch (NoSuchAlgorithmException e) {
				LOG.error("Secret generation failed", e);
				return false;
			}
			
			LicenseHandlerParams lhparams = createParams(scheduling, secret);
			// The last argument is true unless the handler asks for an offline license.
			licenseHandler = new LicenseHandlerImpl(lhparams, params, !handler.isOfflineLicense());
			
			// Three attempts when the server answered during registration, and a single attempt
			// when running from persisted values.
			LicenseValidityResponse licenseResponse = checkoutLicense(handler, registerResult.onlineRegistrationSuccessful);

			if (licenseResponse == null) {
				handler.errorHandler(IntegrationError.LICENSING_CHECKOUT_UNSPECIFIED_ERROR);
				return false;
			}

			// When registration succeeded, a specific message comes first (expired or
			// registered-but-failed), and then the status-specific error is always reported as
			// well.
			if (licenseResponse.status != LicenseHandlerStatus.SUCCESS) {
				if (registrationSuccessful) {
					if (licenseResponse.status.equals(LicenseHandlerStatus.EXPIRED)) {
						handler.errorHandler(IntegrationError.LICENSE_EXPIRED);
					} else {
						handler.errorHandler(IntegrationError.SSC_REGISTERED_LICENSING_FAILED);
					}
				} 
				handleLicensingError(licenseResponse.status, handler);
				return false;
			}
				
			Map<String, String> options = licenseHandler.getOptions();
			
			
			// startup successful. check if we need to increase scheduling frequency
			String license_type = options.get(LICENSE_TYPE_STR);
			// A workstation license replaces the handler with one using WORKSTATION or OFFLINE
			// timing; the third argument is true here, whatever the offline setting.
			if (license_type != null && license_type.equals("workstation")) {
				LOG.info("Workstation license detected");
				scheduling = handler.isOfflineLicense() ? LicensingScheduling.OFFLINE : LicensingScheduling.WORKSTATION;
				getDataCollectorIntegration().setScheduling(scheduling);

				params.setOverdraft(scheduling.overdraftLimit);
				lhparams = createParams(scheduling, secret); 
				licenseHandler = new LicenseHandlerImpl(lhparams, params, true);
				
				// upgrade license only if running out

				if (licenseResponse.secondsLeft <= LicensingScheduling.FLOATING.checkoutTime) {
					// The new handler checks out again only when no more than 3600 s, the FLOATING
					// checkout time, remain; a longer lease is kept as it is.
					LicenseValidityResponse newResponse = licenseHandler.checkOut(null, handler);
					if (newResponse == null) {
						handler.errorHandler(IntegrationError.LICENSING_CHECKOUT_UNSPECIFIED_ERROR);
						return false;
					}

					if (newResponse.status != LicenseHandlerStatus.SUCCESS) {
						if (registrationSuccessful) {
							if (newResponse.status.equals(LicenseHandlerStatus.EXPIRED)) {
								handler.errorHandler(IntegrationError.LICENSE_EXPIRED);
							} else {
								handler.errorHandler(IntegrationError.SSC_REGISTERED_LICENSING_FAILED);
							}
						} 
						handleLicensingError(newResponse.status, handler);
						return false;
					}
				}
			}
			
			// register the license options
			handler.registerOptions("miHARx0KAh", options);
			
			// A license without "version" is returned at once and the check-in is recorded;
			// startup then runs again for "SMV_PRO", which goes to smvRegistration.
			if (options.get("version") == null) {
				// no version in the license options: check in and start as SMV Pro
				licenseHandler.checkIn();
				getDataCollectorIntegration().sendLicenseCheckedIn(System.currentTimeMillis());
				return startup(handler, "SMV_PRO");
			} 
			else {
				// Only this path starts the updater, which shutdown later requires to be running.
				licenseHandler.startAutomaticLicenseUpdater(handler);
				return true;
			}
		}
	}
	
	/**
	 * With a proxy the primary URLs are always used. Without one, fallback is switched on when a
	 * probe fails, and once on it stays on because it is not tested again.
	 */
	public void determineFallbackStatus(IntegrationCallBackHandler handler) {
		if (handler.getProxySetting() != null && handler.getProxySetting().isUseProxy()) {
			// connections are not tested when a proxy is used
			usingFallBackServiceUrls = false;
		}
		else {
			if (!usingFallBackServiceUrls) {
				// subList(1, 3) takes the services and init services URLs, indexes 1 and 2 of
				// getServiceUrls, and leaves out the licensing server URL at index 0.
				LOG.debug("Testing connection to " + getServiceUrls().subList(1, 3));
                usingFallBackServiceUrls = !testConnection(handler, getServiceUrls().subList(1, 3));
            }
            LOG.debug("Fallback is " + usingFallBackServiceUrls);
		}
	}

	/**
	 * Retries the checkout with a 1000 ms pause between attempts but not after the last, so three
	 * failures take about two seconds; the last response, successful or not, is returned.
	 */
	private LicenseValidityResponse checkoutLicense(IntegrationCallBackHandler handler, boolean onlineRegistrationSuccessful) {
		LicenseValidityResponse licenseResponse = null;
		int checkoutTrials = onlineRegistrationSuccessful ? 3 : 1;
		for (int i = 0; i < checkoutTrials; i++) {
			licenseResponse = licenseHandler.checkOut(null, handler);
			// An already-checked-out status ends the retries early, although the caller accepts
			// only SUCCESS.
			if (licenseResponse.status == LicenseHandlerStatus.SUCCESS || licenseResponse.status == LicenseHandlerStatus.LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT)
				break;
			if (i < checkoutTrials - 1) {
				try {
					LOG.info("License checkout was not successfull. Sleeping for 1 second and trying again.");
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LOG.info("License checkout sleep interrupted.");
				}
			}
		}
		return licenseResponse;
	}

	/**
	 * Reads the user configuration file again on each call, so the value saved by
	 * persistLoginDetails takes effect at once.
	 */
	private String getLicensingServerUrl() {
		String url = LICENSING_SERVER_URL;
		Configuration config = getUserConfig();
		String persistedUrl = config.getString(LICENSING_URL_KEY);
		if (persistedUrl != null && !persistedUrl.isEmpty()) {
			url = persistedUrl;
		}
		return url;
	}

	/**
	 * Turns a scheduling into handler parameters in the order warning time, retry interval,
	 * checkout time, update frequency, then the secret.
	 */
	private LicenseHandlerParams createParams(LicensingScheduling scheduling, String secret) {
		LicenseHandlerParams params = new LicenseHandlerParams(scheduling.warningTime,
				scheduling.retryInterval, scheduling.checkoutTime, scheduling.updateFrequency, secret);
		params.setOverdraftRetryTime(scheduling.overdraftRetryTime);
		return params;
	}

	/**
	 * Returns available products that match the given parameters
	 *
	 * @param productId
	 * @param platform windows/linux/mac
	 * @param productType
	 * @param order sort order for the results
	 * @param startIndex start index for the result set (0-based)
	 * @param amount number of results to be returned
	 * @param version
	 *
	 * @return
	 */
	public List<SMPProduct> getAvailableProducts(String productId, Platform platform, ProductType productType, ProductSortOrder order, int startIndex, int amount, String version) {

		LOG.info("Get available products called");

		// systemConfig is always set by the constructor, so in practice this requires a
		// registration path to have set loginDetails and proxyConfig.
		if (systemConfig == null || loginDetails == null || proxyConfig == null) {
			LOG.error("Integration has not been initialised properly, run startup first");
			throw new RuntimeException("Integration has not been initialised properly");
		} else {
			String userCertificateFilename = params.getUserCertificateFile().getAbsolutePath();
			SMPResult<SMPProduct> resultSet = IntegrationHandler.getAvailableProducts(getServicesUrl(), !usingFallBackServiceUrls, userCertificateFilename,
					loginDetails, platform, productType, order, startIndex, amount, productId, version, proxyConfig);
			return resultSet == null ? null : resultSet.getResults();
		}
	}

	/**
	 * Loads the bytes of a messages from ssc server
	 *
	 * @param getString the message that should be transmitted
	 * @return
	 */
	public byte[] getSscBytes(String getString) {
		// Unlike the product methods, this does not check the initialisation state and uses
		// whatever login details are current.
		String userCertificateFilename = params.getUserCertificateFile().getAbsolutePath();
		return IntegrationHandler.getBytes(getServicesUrl(), !usingFallBackServiceUrls, userCertificateFilename, loginDetails, getString, proxyConfig);
	}

	public void setHelpLanguageCode(String language) {
		helpLanguage = language;
	}

	public void setHelpVersion(String version) {
		helpVersion = version;
	}

	/**
	 * The pattern's {0} is filled with the help version and {1} with the language. For example the
	 * pattern "base/{0}/{1}/" with "5", "en" and the page "a.html" gives "base/5/en/a.html?token="
	 * followed by the token.
	 */
	public String getOnlineHelpUrl(String page) {
		if (onlineHelpToken == null || onlineHelpUrl == null || helpLanguage == null || helpVersion == null) {
			return null;
		}
		else {
			String url = MessageFormat.format(onlineHelpUrl, helpVersion, helpLanguage) + page;
			return url + "?token=" + onlineHelpToken;
		}
	}
	
	/**
	 * A missing collector URL is logged, but the integration is still created, with a null URL.
	 */
	private void initDataCollectorIntegration(String userName, String computerName, String namedDomain, String anonDomain) {
		String url = systemConfig.getString(DATA_COLLECTOR_URL_KEY);
		if (url == null) {
			LOG.error("DATA_COLLECTOR_URL not set in system config");
		}
		dataCollectorIntegration = new DataCollectorIntegration(url, this.proxyConfig, userName, computerName, namedDomain, anonDomain);
	}

	public DataCollectorIntegration getDataCollectorIntegration() {
		return dataCollectorIntegration;
	}

	/**
	 * Gets more information about the given product
	 *
	 * @param product
	 * @param platform
	 * 
	 * @return
	 **/
	 public SMPProduct getDetailedInfo(SMPProduct product, Platform platform) {
		LOG.info("Gtting detailed info for product: " + product.getName());

		if (systemConfig == null || loginDetails == null || proxyConfig == null) {
			LOG.error("Integration has not been initialised properly, run startup first");
			throw new RuntimeException("Integration has not been initialised properly");
		} else {
			String userCertificateFilename = params.getUserCertificateFile().getAbsolutePath();
			return IntegrationHandler.getProductDetailedInfo(product, getServicesUrl(), !usingFallBackServiceUrls, userCertificateFilename, loginDetails,
					platform, proxyConfig);
		}
	}

	/**
	 * Downloads the given product
	 *
	 * @param product
	 * @param platform
	 * @param inputStreamHandler
	 * @return
	 */
	public boolean downloadProduct(SMPProduct product, Platform platform, InputStreamHandler inputStreamHandler) {
		LOG.info("Downloading product: " + product.getName());

		if (systemConfig == null || loginDetails == null || proxyConfig == null) {
			LOG.error("Integration has not been initialised properly, run startup first");
			throw new RuntimeException("Integration has not been initialised properly");
		} else {
			String userCertificateFilename = params.getUserCertificateFile().getAbsolutePath();
			return IntegrationHandler.downloadProduct(product, getServicesUrl(), !usingFallBackServiceUrls, userCertificateFilename, loginDetails,
					platform, inputStreamHandler, proxyConfig);
		}
	}

	/**
	 * This method is used to borrow a license from the license server
	 * 
	 * @param seconds
	 * @param handler
	 * @return
	 */
	public boolean borrow(long seconds, IntegrationCallBackHandler handler) {
		// Switches the collector to BORROWED before the extension; when the extension fails, the
		// previous scheduling is restored and the error is reported to the handler.
		if (licenseHandler == null) {
			LOG.warn("Trying to extend license lease for licensing that was not properly started, skipping extending");
		} else {
			
			LicensingScheduling previousScheduling = getDataCollectorIntegration().getScheduling();
			getDataCollectorIntegration().setScheduling(LicensingScheduling.BORROWED);
			
			LicenseValidityResponse response = licenseHandler.extendCheckOut(seconds, handler);

			if (response.status == LicenseHandlerStatus.SUCCESS) {
				return true;
			}
			getDataCollectorIntegration().setScheduling(previousScheduling);

			handleLicensingError(response.status, handler);
		}
		return false;
	}

	/**
	 * This method is used to return a borrowed license to a license server
	 * 
	 * @param handler
	 * @return
	 */
	public boolean returnBorrowed(IntegrationCallBackHandler handler) {
		if (licenseHandler == null) {
			LOG.warn("Trying to return license lease for licensing that was not properly started, skipping extending");
		} else {
			
			LicensingScheduling previousScheduling = getDataCollectorIntegration().getScheduling();
			getDataCollectorIntegration().setScheduling(LicensingScheduling.FLOATING);
			// Shortens the lease back to the FLOATING checkout of 3600 s; on failure the previous
			// scheduling is restored and only a log entry is written.
			LicenseValidityResponse response = licenseHandler.extendCheckOut(LicensingScheduling.FLOATING.checkoutTime, handler);
			
			if (response.status == LicenseHandlerStatus.SUCCESS) {
				return true;
			}
			getDataCollectorIntegration().setScheduling(previousScheduling);

			LOG.error("Returning of license failed with status: " + response.status.toString());
		}
		return false;
	}
	
	private void handleLicensingError(LicenseHandlerStatus status, IntegrationCallBackHandler handler) {
		IntegrationError integrationError = convertLicensingError(status);
		handler.errorHandler(integrationError);
	}

	/**
	 * Maps license handler statuses to the errors shown to the user; SUCCESS_OVERDRAFT is reported
	 * like an unreachable server, and any unlisted status becomes the unspecified error with a
	 * warning.
	 */
	private IntegrationError convertLicensingError(LicenseHandlerStatus status) {
		switch (status) {
			case LICENSE_SERVER_ACCESS_DENIED:
				return IntegrationError.LICENSING_CHECKOUT_ACCESS_DENIED;
			case LICENSE_SERVER_DISABLED_PRODUCT_DOMAIN_USER:
				return IntegrationError.LICENSING_CHECKOUT_DISABLED_PRODUCT_DOMAIN_USER;
			case LICENSE_SERVER_INACCESSIBLE:
				return IntegrationError.LICENSING_CHECKOUT_INACCESSIBLE;
			case LICENSE_SERVER_INVALID_CHECKOUT_DATA:
				return IntegrationError.LICENSING_CHECKOUT_INVALID_CHECKOUT_DATA;
			case LICENSE_SERVER_LICENSING_FAILED:
				return IntegrationError.LICENSING_CHECKOUT_LICENSING_FAILED;
			case LICENSE_SERVER_LICENSE_POOL_USER_LIMIT_EXCEEDED:
				return IntegrationError.LICENSING_CHECKOUT_POOL_USER_LIMIT_EXCEEDED;
			case LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT:
				return IntegrationError.LICENSING_CHECKOUT_ALREADY_CHECKED_OUT;
			case OTHER_NONSPECIFIED_ERROR:
				return IntegrationError.LICENSING_CHECKOUT_UNSPECIFIED_ERROR;
			case EXPIRED:
				return IntegrationError.LICENSE_EXPIRED;
			case SUCCESS_OVERDRAFT:
				return IntegrationError.LICENSING_CHECKOUT_INACCESSIBLE;
			default:
				LOG.warn("Received a licensing error that was not recognised: {}", status.toString());
				return IntegrationError.LICENSING_CHECKOUT_UNSPECIFIED_ERROR;
		}
	}

	/**
	 * Static so it can be called before any instance exists; the first call then loads the shared
	 * configuration.
	 */
	public static String getEnvironmentName() {
		if (systemConfig == null) {
			systemConfig = initSystemConfig();
		}

		return systemConfig.getString(LICENSING_ENVIRONMENT_NAME_KEY);
	}

	/**
	 * The environment name is compared without case, with "test" and "beta" checked first and
	 * every other name using the default password.
	 */
	private String getTokenPassword() {
		if (getEnvironmentName().equalsIgnoreCase("test")) {
			return testTokenPassword;
		}
		if (getEnvironmentName().equalsIgnoreCase("beta")) {
			return betaTokenPassword;
		}
		return tokenPassword;
	}

	public static String getEnvironmentUrl() {
		if (systemConfig == null) {
			systemConfig = initSystemConfig();
		}

		return systemConfig.getString(LICENSING_ENVIRONMENT_URL_KEY);
	}
	
	/**
	 * The order is fixed, with the licensing server at index 0, services at 1 and init services at
	 * 2, because determineFallbackStatus selects entries by index.
	 */
	private List<String> getServiceUrls() {
		List<String> urlList = new ArrayList<>();
		urlList.add(getLicensingServerUrl());
		String servicesUrl = getServicesUrl();
		urlList.add(servicesUrl);
		String initServicesUrl = getInitServicesUrl();
		urlList.add(initServicesUrl);
		return urlList;
	}
	
	/**
	 * The init URL serves registration and user creation, and follows the current fallback flag on
	 * every call.
	 */
	private String getInitServicesUrl() {
		if (usingFallBackServiceUrls) {
			return systemConfig.getString(LICENSING_REGISTRATION_SERVICES_FALLBACK_URL_KEY);
		} else {
			return systemConfig.getString(LICENSING_REGISTRATION_SERVICES_URL_KEY);
		}
	}
	
	private String getServicesUrl() {
		if (usingFallBackServiceUrls) {
			return systemConfig.getString(LICENSING_STARTUP_SERVICES_FALLBACK_URL_KEY);
		} else {
			return systemConfig.getString(LICENSING_STARTUP_SERVICES_URL_KEY);
		}
	}
	
	/**
	 * Tests the connection to the urls received as parameters. First connection to proxy is tested (if available). 
	 * 
	 * @param handler Proxy setting are received from here. 
	 * @param serviceUrls All URls that should be tested
	 * @return
	 */
	public boolean testConnection(IntegrationCallBackHandler handler, List<String> serviceUrls) {
		// Fails fast: the proxy, if a plain one is set, is probed first, and the first unreachable
		// host ends the method with false.
		int connectionTimeout = testConnectionTimeoutInSeconds * 1000;
		
		ProxySetting proxySettingRaw = handler.getProxySetting();
		// Only a ProxySettingPlain exposes host and port for the probe; other proxy types skip the
		// proxy check and go straight to the service URLs.
		if (proxySettingRaw != null && proxySettingRaw.isUseProxy() && proxySettingRaw instanceof ProxySettingPlain) {
			ProxySettingPlain proxySetting = (ProxySettingPlain)proxySettingRaw;
			ConnectionState state = IntegrationHandler.checkConnection(proxySetting.getHost(), proxySetting.getPort(), connectionTimeout);
			if (state != ConnectionState.OK) {
				return false;
			}
		}
		
		for (String urlString : serviceUrls) {
			URL url = null;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				LOG.error("Could not parse url", e);
				throw new RuntimeException(e);
			}
			
			String host = url.getHost();
			int port = url.getPort();
			// A URL without an explicit port uses its scheme's default, 443 for https; a malformed
			// URL aborts the check with a RuntimeException.
			if (port == -1) {
				port = url.getDefaultPort();
			}
			ConnectionState state = IntegrationHandler.checkConnection(host, port, connectionTimeout);
			if (state != ConnectionState.OK) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Contraly to {@link #testConnection(IntegrationCallBackHandler, List)} this method doesn't immediately return false if some host cannot be contacted, 
	 * but tests _all_ hosts and returns a map of all specific faliures.
	 */
	public Map<String, ConnectionState> checkFailedConnections(IntegrationCallBackHandler handler) {
		// Keys in the returned map have the form "host:port"; an empty map means every host
		// answered. These probes use the overload without the configured timeout.
		Map<String, ConnectionState> failedList = new HashMap<String, ConnectionState>();
		
		ProxySetting proxySettingRaw = handler.getProxySetting();
		if (proxySettingRaw != null && proxySettingRaw.isUseProxy() && proxySettingRaw instanceof ProxySettingPlain) {
			ProxySettingPlain proxySetting = (ProxySettingPlain)proxySettingRaw;
			ConnectionState state = IntegrationHandler.checkConnection(proxySetting.getHost(), proxySetting.getPort());
			if (state != ConnectionState.OK) {
				// An unreachable proxy is the only entry reported, because the service URLs would
				// be reached through it and are not probed.
				failedList.put(proxySetting.getHost() + ":" + proxySetting.getPort(), state);
				return failedList;
			}
		}
		List<String> serviceUrlList = getServiceUrls();
		for (String urlString : serviceUrlList) {
			URL url = null;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				LOG.error("Could not parse url", e);
				throw new RuntimeException(e);
			}
			
			String host = url.getHost();
			int port = url.getPort();
			if (port == -1) {
				port = url.getDefaultPort();
			}
			ConnectionState state = IntegrationHandler.checkConnection(host, port);
			if (state != ConnectionState.OK) {
				failedList.put(host + ":" + port, state);
			}
		}
		return failedList;
	}
	
	/**
	 * Builds a fresh handler from the domains and credentials that a successful online start
	 * saved, using OFFLINE timing. It replaces the licenseHandler field and returns the activation
	 * ticket, or null when a value is missing.
	 */
	public String getOfflineLicenseTicket(int checkoutTime) {
		Configuration userConfig = null;
		try {
			userConfig = new PropertiesConfiguration(params.getIntegrationConfigFile());
		} catch (ConfigurationException e) {
			LOG.error("Could not read user configuration file", e);
			return null;
		}
		
		String anonDomain = userConfig.getString(LICENSING_ANON_DOMAIN_KEY);
		String namedDomain = userConfig.getString(LICENSING_NAMED_DOMAIN_KEY);
		String username = userConfig.getString(LICENSING_USERNAME_KEY);
		String password = userConfig.getString(LICENSING_PASSWORD_KEY);
		String serviceName = systemConfig.getString(LICENSING_SERVICE_NAME_KEY);
		
		if (anonDomain == null || namedDomain == null || username == null || password == null || serviceName == null) {
			LOG.error("One or more properties missing in user configuration file");
			return null;
		}
		
		OrionLicenseParams params = new OrionLicenseParams(productName, getLicensingServerUrl(),
				namedDomain, anonDomain, serviceName, username,
				password, appPublicPassword);

		params.setHfileDirectory(this.params.getHiddenFilesDirectory().getAbsolutePath());
		params.setLicenseFileDirectory(this.params.getLicenseFileDirectory().getAbsolutePath());
		
		String secret = null;
		try {
			secret = IntegrationHandler.getPrivateKeystoreKey(username);
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Secret generation failed", e);
			return null;
		}

		LicenseHandlerParams lhparams = createParams(LicensingScheduling.OFFLINE, secret);
		// The false flag is passed, as for activation; the shared field now holds this offline
		// handler.
		licenseHandler = new LicenseHandlerImpl(lhparams, params, false);
		
		String ticket = licenseHandler.getOfflineLicenseActivationTicket(checkoutTime);
		
		return ticket;
	}
	
	/**
	 * Same setup as getOfflineLicenseTicket; the state string is handed to the new handler, and
	 * only a SUCCESS status returns true.
	 */
	public boolean activateOfflineLicense(String state) {
		Configuration userConfig = null;
		try {
			userConfig = new PropertiesConfiguration(params.getIntegrationConfigFile());
		} catch (ConfigurationException e) {
			LOG.error("Could not read user configuration file", e);
			return false;
		}
		
		String anonDomain = userConfig.getString(LICENSING_ANON_DOMAIN_KEY);
		String namedDomain = userConfig.getString(LICENSING_NAMED_DOMAIN_KEY);
		String username = userConfig.getString(LICENSING_USERNAME_KEY);
		String password = userConfig.getString(LICENSING_PASSWORD_KEY);
		String serviceName = systemConfig.getString(LICENSING_SERVICE_NAME_KEY);
		
		if (anonDomain == null || namedDomain == null || username == null || password == null || serviceName == null) {
			LOG.error("One or more properties missing in user configuration file");
			return false;
		}
		
		OrionLicenseParams params = new OrionLicenseParams(productName, getLicensingServerUrl(),
				namedDomain, anonDomain, serviceName, username,
				password, appPublicPassword);

		params.setHfileDirectory(this.params.getHiddenFilesDirectory().getAbsolutePath());
		params.setLicenseFileDirectory(this.params.getLicenseFileDirectory().getAbsolutePath());
		
		String secret = null;
		try {
			secret = IntegrationHandler.getPrivateKeystoreKey(username);
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Secret generation failed", e);
			return false;
		}
				
		LicenseHandlerParams lhparams = createParams(LicensingScheduling.OFFLINE, secret);
		licenseHandler = new LicenseHandlerImpl(lhparams, params, false);
		
		LicenseValidityResponse response = licenseHandler.activateOfflineLicense(state);
			
		if (response.status == LicenseHandlerStatus.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	public String getUserName() {
		return userName;
	}
	
	public String getBcfAlias() {
		return bcfAlias;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	/**
	 * Adds a "user" query parameter holding the username digest to the web content URL; when the
	 * URL cannot be parsed, the plain URL is returned.
	 */
	public String getSmcWebContentUrl() {
		if (smcWebContentUrl == null || smcWebContentUrl.isEmpty()) {
			return null;
		}
		
		String usernameDigest = getUsernameDigest();
		
		if (usernameDigest != null && !usernameDigest.isEmpty()) {
			try {
				URIBuilder ub = new URIBuilder(smcWebContentUrl);
				ub.addParameter("user", usernameDigest);
				URI newUri = ub.build();
				return newUri.toString();
			}
			catch (URISyntaxException e1) {
				LOG.error("Failed to add userinfo to smcWebContentUrl.");		
				return smcWebContentUrl;
			}
		}
		else {
			return smcWebContentUrl;
		}
	}
	
	/**
	 * MD5 of a fixed prefix followed by the current username, as 32 lowercase hex characters; it
	 * needs loginDetails to be set by a registration path.
	 */
	private String getUsernameDigest() {
		String digest = "<USERNAME_DIGEST_SALT>";
		
		return DigestUtils.md5Hex(digest + loginDetails.getUsername());
	}

	/**
	 * Returns the HardwareInfo id when it is non-empty. Otherwise it returns the license
	 * directory's creation time in milliseconds as a string, and null when that cannot be read.
	 * This value keys the encryption of userdetails.dat.
	 */
	private String getHardwareId() {
			
		HardwareInfo hwInfo = new HardwareInfo();

		String id = null;
		
		try {
			id = hwInfo.getId();
		}
		catch (RuntimeException e) {
			// no need to rethrow as this in case is recoverable
			LOG.warn(e.getMessage());
		}

		// The fallback depends on params at call time, so a product switch between saving and
		// loading can change the id when HardwareInfo gives none.
		if (id == null || id.isEmpty()) {

			File licenseFolder = new File(params.getLicenseFileDirectory().getAbsolutePath());

			BasicFileAttributes attr = null;
			
			try {
				attr = Files.readAttributes(licenseFolder.toPath(), BasicFileAttributes.class);
				id = Long.toString(attr.creationTime().toMillis());
			} catch (IOException e) {
				return id;
			}
		}

		return id;
	}
}
