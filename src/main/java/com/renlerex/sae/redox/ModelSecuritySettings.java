package com.renlerex.sae.redox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * Class containing additional information that is saved with documents.
 */
public final class ModelSecuritySettings
	extends Entity
{
	private static final long serialVersionUID = -6590430308934687764L;

    private final long expirationDate;
    private final byte[] openPassword;
    private final byte[] masterPassword;
    // transient boolean whether the master password has been set and whether the security settings
    // have therefore been validated for saving
    private transient boolean isValidatedForSave = true;

    /**
     * Constructor with passwords
     * @param adminPassword Master password (hashed)
     * @param openPassword Open password (hashed)
     * @param expirationDate document expiration date (0 if no expiration set)
     */
    public ModelSecuritySettings(byte[] adminPassword, byte[] openPassword, long expirationDate)
    {
        if (adminPassword == null)
        {
            throw new IllegalStateException("Master Password must be set");
        }
        masterPassword = adminPassword;
        this.openPassword = openPassword;
        this.expirationDate = expirationDate;
    }
    
    /**
     * Returns the SHA1 hash of a string.
     * @param string
     * @return
     */
    public static byte[] getSha1Hash(String string)
    {
        MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance("SHA1");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		byte[] bytes = md.digest(string.getBytes());
		
		return bytes;
    }

    /**
     * Checks if the client key test is valid against the admin password stored in this settings object.
     * @param masterPassword User provided password
     * @return true if input password is identical to the set passwords, false otherwise
     */
    public boolean validateMasterPassword(String masterPassword)
    {
        byte[] hash = getSha1Hash(masterPassword);

        if (Arrays.equals(hash, this.masterPassword))
        {
        	isValidatedForSave = true;
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks if given open password is correct
     * @param openPassword Password from user
     * @return true if correct, otherwise false. If no open password set returns true.
     */
    public boolean validateOpenPassword(String openPassword)
    {

        if( this.openPassword != null )
        {
	        byte[] hash = getSha1Hash(openPassword);
	        
	        return Arrays.equals(hash, this.openPassword);
        }
        return true;        
    }
    
    /**
     * Gets the Master password
     * @return SHA1 hash
     */
    public byte[] getMasterPassword()
    {
        return masterPassword;
    }
    
    /**
     * Gets the open password
     * @return SHA1 hash of open password or null if no open password set
     */
    public byte[] getOpenPassword()
    {
        return openPassword;
    }
    
    /**
     * Gets the expiration date
     * @return 0L if no expiration date, otherwise milliseconds from java time epoch
     * @see System#currentTimeMillis()
     */
    public long getExpirationDate()
    {
        return expirationDate;
    }
    
    /**
     * Tells whether there is an open password
     * @return true if open password
     */
    public boolean isOpenPassword()
    {
    	return openPassword != null;
    }
    
    /**
     * Tells whether the security settings are valid for saving to document
     * @return true if deemed valid
     */
    public boolean isValidatedForSave()
    {
    	return isValidatedForSave;
    }
    
    /**
     * Returns whether the settings allow for document open (passwords etc.)
     * @return
     */
    public boolean isValidatedForOpen()
    {
    	return !isOpenPassword() && !isExpired();
    }

	/**
	 * Tells whether document is expired
	 * @return true if expired
	 */
	public boolean isExpired()
	{
		long timeNow = System.currentTimeMillis();
		
		return expirationDate > 0 && expirationDate < timeNow;
	}	

	/**
	 * get a String representation with showable security settings
	 */
	@Override
	public String toString()
	{

		if (isValidatedForSave)
		{
			return "";
		}
		ArrayList<String> strings = new ArrayList<String>();
		{
			if (expirationDate > 0)
			{
				DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
				Date d = new Date(getExpirationDate());
				String fmt =  SaeRes.getString("ModelSecuritySettings.Expires"); //$NON-NLS-1$
				String expires = MessageFormat.format(fmt , df.format(d));
				strings.add(expires);
			}
			if (isOpenPassword())
			{
				String readOnly = SaeRes.getString("ModelSecuritySettings.ReadOnly"); //$NON-NLS-1$
				strings.add(readOnly);
			}
		}
		if (strings.isEmpty())
		{
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append('(');
		
		Iterator<String> iterator = strings.iterator();
		while (iterator.hasNext())
		{
			String string = iterator.next();
			buffer.append(string);
			if (iterator.hasNext())
			{
				buffer.append(" - ");
			}
		}
		buffer.append(')');

		return buffer.toString();
	}

}
