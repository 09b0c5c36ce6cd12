package com.renlerex.sae.redox;

import com.renlerex.sae.smp.Licensing;
import com.renlerex.sae.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * The Session class holds information about the current license and the current user,
 * see {@link Session#getUserName()} and {@link Session#getOrganizationName()}.
 * <p>
 * This class has only static methods.
 */
public final class Session {

	private static final Licensing licensing = new Licensing(false);
	@Deprecated
	public static final int MODULES = getLicensing().start();

	private static String applicationDirectory;
	private static boolean SMCInViewerMode;
	private static String userName;
	private static String organizationName;
	private static String initials;
	private static String userPosition;
	
	private static String bcfAlias;

	private static HashMap<String, ExternalProgramInterface> eInterfaces;
	
	static {

		applicationDirectory = System.getProperties().getProperty("user.dir");
		
		eInterfaces = new HashMap<String, ExternalProgramInterface>();
	}

	/**
	 * @hidden
	 */
	private Session() {}
		
	/**
	 * @hidden
	 */
	public static Licensing getLicensing() {
		return licensing;
	}

	/**
	 * Initialize the session
	 */
	public final static void init() {}

	/**
	 * Terminate the current application
	 */
	public final static void exit() {
		try {
			getLicensing().exit();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * Get the viewer status
	 * 
	 * @return Viewer status
	 */
	public static boolean isViewer() {
		return MODULES == 0 || Session.isViewerPro();
	}

	/**
	 * Check if this is a viewer pro application
	 *
	 * @return <code>true</code> if viewer pro is active, otherwise <code>false</code>.
	 */
	public static boolean isViewerPro() {
		return (MODULES & 2) == 2;
	}

	/**
	 * 
	 * @return <code>true</code> if SMC or ViewerPro are active, otherwise <code>false</code>.
	 */
	public static boolean isSmcOrViewerPro() {
		return (MODULES & 3) != 0;
	}

	/**
	 * 
	 * @return <code>true</code> if checker module is active, otherwise <code>false</code>.
	 */
	public static boolean isChecker() {
		return (MODULES & 1) == 1;
	}

	/**
	 * Getter for checked modules.
	 * 
	 * @return Modules for the license
	 */
	public static int getModules() {
		return MODULES;
	}

	/**
	 * Getter for the application directory
	 * 
	 * @return Application directory.
	 */
	public static String getApplicationDirectory() {	
		
		return applicationDirectory;
	}
	
	/**
	 * Setter for the application directory
	 * 
	 * @param applicationDirectory Application directory to set.
	 * @throws FileNotFoundException In case the dir is not found.
	 */
	public static void setApplicationDirectory(final String applicationDirectory) throws FileNotFoundException {
		final File directory = new File(applicationDirectory);
		if (!directory.isDirectory()) {
			throw new FileNotFoundException(applicationDirectory + " is not a directory");
		}
		
		Session.applicationDirectory = applicationDirectory;
	}

	/**
	 * Check if SMC runs in viewer mode
	 * 
	 * @return <code>true</code> if SMC in viewer mode, <code>false</code> otherwise
	 */
	public static boolean isSMCInViewerMode() {
		return SMCInViewerMode;
	}

	/**
	 * Set the SMC viewer mode
	 * 
	 * @param sMCInViewerMode Boolean value to set for SMCInViewerMode
	 */
	public static void setSMCInViewerMode(boolean sMCInViewerMode) {
		SMCInViewerMode = sMCInViewerMode;
	}

	/**
	 * Get the username. If a BCF alias is set, it is returned instead.
	 * 
	 * @return The BCF alias if set, otherwise the current user name for the Session.
	 */
	public static String getUserName() {
		if (bcfAlias != null && (!bcfAlias.isEmpty())) {
			return bcfAlias;
		}
		return userName;
	}
	
	/**
	 * Get the username.
	 * Option to get the real username or the one from bcf Settings
	 * 
	 * @param useBCFAlias Use the username defined in BCF Settings for bcf import/export creator
	 * @return The user name for the Session.
	 */
	public static String getUserName(final boolean useBCFAlias) {
		if (useBCFAlias) {
			return getUserName();
		} else {
			return userName;
		}
	}

	/**
	 * Setter for the user name and the initials
	 * 
	 * @param userName User name to set.
	 */
	public static void setUserName(final String userName) {
		if (userName == null || userName.trim().isEmpty()) {
			Session.userName = "";
			initials = "";
		} else {
			Session.userName = userName;
			initials = Utils.createAbbreviation(Session.userName);
		}
	}

	/**
	 * Getter for organization name. In case the name is null the return string is empty string.
	 * 
	 * @return The organization name for the Session.
	 */
	public static String getOrganizationName() {
		return organizationName != null ? organizationName : "";
	}

	/**
	 * Setter for the organization name.
	 * 
	 * @param organName The organization name
	 */
	public static void setOrganizationName(final String organName) {
		organizationName = organName;
	}
	
	/**
	 * Getter for user initials. If no initials are set, they become an empty string.
	 * 
	 * @return The Initials of current user of the session.
	 * 
	 */
	public static String getInitials() {
		if (initials == null) {
			initials = "";
		}
		return initials;
	}

	/**
	 * Setter for the user initials
	 * 
	 * @param newInitials The initials which will be set.
	 */
	public static void setInitials(String newInitials) {
		initials = newInitials;
	}
	
	/**
	 * Getter for the user position.
	 * 
	 * @return the user position.
	 */
	public static String getUserPosition() {
		if (userPosition == null) {
			userPosition = System.getProperty("user.position", "");
		}
		return userPosition;
	}
	
	/**
	 * Getter for the SMC web content URL.
	 * 
	 * @return the SMC web content URL.
	 */
	public static String getSmcWebContentUrl() {
		return licensing.getSMPIntegration().getSmcWebContentUrl();
	}
	
	/**
	 * Getter for the BCF Alias
	 * 
	 * @return BCF Alias or an empty string.
	 */
	public static String getBcfAlias() {
		return bcfAlias != null ? bcfAlias : "";
	}
	
	/**
	 * Setter for BCF Alias
	 * 
	 * @param alias The alias which will be set.
	 */
	public static void setBcfAlias(String alias) {
		bcfAlias = alias;
	}

	/**
	 * Setter for the user position.
	 * @param userPos the userPosition to set
	 */
	public static void setUserPosition(final String userPos) {
		userPosition = userPos;
	}
	
	/**
	 * Add external program interface, replacing any existing one with the same role
	 * 
	 * @param eInterface External program interface
	 */
	public static void addExternalProgramInterface(ExternalProgramInterface eInterface) {
		if (eInterfaces.containsKey(eInterface.getRole())) {
			eInterfaces.remove(eInterface.getRole()); 
		}
		eInterfaces.put(eInterface.getRole(), eInterface);
	}

	
	/**
	 * Get a specific external program interface (by class) 
	 * 
	 * @param interfaceClass Class of sought External program interface
	 * 
	 * @return External program interface 
	 */
	public static ExternalProgramInterface getExternalProgramInterface(Class<?> interfaceClass) {
		for (ExternalProgramInterface eInterface : eInterfaces.values()) {
			if (interfaceClass.isAssignableFrom(eInterface.getClass())) {
				return eInterface;
			}
		}
		return null;
	}
	
	/**
	 * Get a specific external program interface (by role) 
	 * 
	 * @param role Role of sought External program interface
	 * 
	 * @return External program interface 
	 */
	public static ExternalProgramInterface getExternalProgramInterface(String role) {
		return eInterfaces.get(role);
	}
	
	/**
	 * Exit the external program interfaces
	 * 
	 */
	public static void exitExternalProgramInterfaces() {
		for (ExternalProgramInterface eInterface : eInterfaces.values()) {
			eInterface.exit();
		}
	}
	
}
