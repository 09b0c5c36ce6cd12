/*
 * Records which login name has used the trial of each version, keeping one copy in an encrypted
 * properties file in a hidden folder and a second copy in a shared user Preferences node.
 * getTrialStatus compares the two copies to detect tampering, then checks whether this version is
 * already held by a different login, and only when both checks pass writes the current login to
 * both stores. The file's cipher is an EncryptUtils built from the host name and the OS user name.
 */
package com.renlerex.sae.smp;

import com.renlerex.saf.core.EncryptUtils;
import com.renlerex.saf.core.util.HostName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrialUtils
{
	enum TrialStatus
	{
		OK, USED, TAMPERED
	}
	private static final Logger LOG = LoggerFactory.getLogger(TrialUtils.class);
	/**
	 * Static, so every instance reads and writes the same node; each key is a version and each
	 * value a login name.
	 */
	static final Preferences prefs = Preferences.userRoot().node("com/renlerex/sae/trials");
	private EncryptUtils encryptUtils;
	private String version;
	private String loginName;
	private File hiddenFolder;
	private static String ENCRYPTED_FILE = ".uEMrFJWGDWJBSPG3pvsx";
	TrialUtils(File hiddenFolder, String version, String loginName)
	{
		this.version = version;
		this.hiddenFolder = hiddenFolder;
		// Lowercased so that comparisons against stored names ignore case, e.g. "Alice" and
		// "alice" count as the same login.
		this.loginName = loginName.toLowerCase();
		String hostName = EncryptUtils.trimStringToLength16(HostName.getHostName(), "8dqXuKhj");
		String userName = EncryptUtils.trimStringToLength16(System.getProperty("user.name"), "9AJV8bLs");
		encryptUtils = new EncryptUtils(hostName, userName);
	}
	/**
	 * The tamper check runs before the user check, and only an OK result stores anything, so USED
	 * and TAMPERED leave both stores unchanged; a first run with no file and no preference keys
	 * stores the login and returns OK.
	 */
	TrialStatus getTrialStatus()
	{
		if (isTrialInformationTamperedWith())
		{
			return TrialStatus.TAMPERED;
		}
		if (isTrialAlreadyStoredWithDifferentUserName(version, loginName))
		{
			return TrialStatus.USED;
		}
		storeTrialInformation();
		return TrialStatus.OK;
	}
	/**
	 * A BackingStoreException while reading the preference keys is logged and treated as not
	 * tampered.
	 */
	private boolean isTrialInformationTamperedWith()
	{
		try
		{
			if (isPreferencesDeleted())
			{
				return true;
			}
			if (isStoredKeysInSync())
			{
				return false;
			}
			return true;
		}
		catch (BackingStoreException e)
		{
			LOG.debug("", e);
		}
		return false;
	}
	/**
	 * Every file entry must have an equal value in the preferences and the key counts must match,
	 * so a key present only in the preferences also fails: file {3.0=bob} against preferences
	 * {3.0=bob, 4.0=amy} gives 1 vs 2 and returns false. An absent or unreadable file yields no
	 * entries, so it is in sync only when the preferences hold no keys either.
	 */
	private boolean isStoredKeysInSync()
	{
		Properties properties = getStoredProperties();
		Enumeration<Object> keys = properties.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement().toString();
			Object value1 = properties.get(key);
			String value2 = prefs.get(key, null);
			if (!value1.equals(value2))
			{
				return false;
			}
		}
		try
		{
			return properties.keySet().size() == prefs.keys().length;
		}
		catch (BackingStoreException e)
		{
			LOG.debug("", e);
		}
		return true;
	}
	/**
	 * True only when the file exists but the node is empty; both stores empty is a fresh start,
	 * not tampering.
	 */
	private boolean isPreferencesDeleted() throws BackingStoreException
	{
		File encryptedFile = new File(hiddenFolder, ENCRYPTED_FILE);
		String[] names = prefs.keys();
		return encryptedFile.exists() && names.length == 0;
	}
	private boolean isTrialAlreadyStoredWithDifferentUserName(String version, String userName)
	{
		String storedUser = getStoredUserName();
		return storedUser != null && !storedUser.equals(userName);
	}
	private String getStoredUserName()
	{
		// The file is consulted first; the preferences are the fallback when the file has no
		// non-empty entry for this version.
		String stored = getStoredProperties().getProperty(version);
		if (stored == null || stored.isEmpty())
		{
			stored = prefs.get(version, null);
		}
		return stored;
	}
	/**
	 * A missing or unreadable file gives empty Properties instead of an error, which callers read
	 * as no stored trial.
	 */
	private Properties getStoredProperties()
	{
		File encryptedFile = new File(hiddenFolder, ENCRYPTED_FILE);
		if (encryptedFile.exists())
		{
			try
			{
				return restoreEncryptedProperties(encryptedFile);
			}
			catch (FileNotFoundException e)
			{
				LOG.debug("", e);
			}
			catch (IOException e)
			{
				LOG.debug("", e);
			}
		}
		return new Properties();
	}
	private void storeTrialInformation()
	{
		// The file is reread so entries for other versions are kept; the file is written before
		// the preference.
		Properties properties = getStoredProperties();
		properties.put(version, loginName);
		File encryptedFile = new File(hiddenFolder, ENCRYPTED_FILE);
		storeEncryptedProperties(properties, encryptedFile);
		prefs.put(version, loginName);
	}
	/**
	 * Reads the whole file into memory, decrypts the bytes and parses the result in the Properties
	 * text format.
	 */
	private Properties restoreEncryptedProperties(File encryptedFile) throws FileNotFoundException,
		IOException
	{
		FileInputStream fis = new FileInputStream(encryptedFile);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		while (fis.available() > 0)
		{
			int read = fis.read(bytes);
			bos.write(bytes, 0, read);
		}
		fis.close();
		byte[] decrypt = encryptUtils.decrypt(bos.toByteArray());
		ByteArrayInputStream bis = new ByteArrayInputStream(decrypt);
		Properties properties = new Properties();
		properties.load(bis);
		return properties;
	}
	/**
	 * Serializes the properties, encrypts the whole byte image and overwrites the file; an
	 * IOException is only logged, so the caller still goes on to write the preference.
	 */
	private void storeEncryptedProperties(Properties properties, File encryptedFile)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			properties.store(out, "");
			byte[] encrypted = encryptUtils.encrypt(out.toByteArray());
			FileOutputStream fos = new FileOutputStream(encryptedFile);
			fos.write(encrypted);
			fos.close();
		}
		catch (IOException e)
		{
			LOG.debug("", e);
		}
	}
}
