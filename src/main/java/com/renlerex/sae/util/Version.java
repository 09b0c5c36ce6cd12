package com.renlerex.sae.util;

import com.renlerex.sai.pmi.IVersion;

import java.io.Serializable;
import java.util.Date;

/**
 * Version of a model: a number raised on each save and the date of the latest change.
 */
public class Version implements IVersion, Serializable
{
	private static final long serialVersionUID = -2390176614807931648L;

	private Date date = new Date();
	private int versionNumber = 1;

	public Version()
	{
	}

	public Version(Version source)
	{
		date = new Date(source.date.getTime());
		versionNumber = source.versionNumber;
	}

	/**
	 * @return the date itself, so changes to it change this version
	 */
	@Override
	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	@Override
	public int getVersionNumber()
	{
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber)
	{
		this.versionNumber = versionNumber;
	}

	@Override
	public void incrementVersion()
	{
		versionNumber++;
	}
}
