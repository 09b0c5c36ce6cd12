package com.renlerex.sae.redox;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The source file of a (sub)model, e.g. the imported IFC file, with the role of the interface
 * that reads it and the modification time it was read at.
 */
public class ExternalFile implements Serializable
{
	private static final long serialVersionUID = 3861745213305170563L;

	private File file;
	private String url;
	private final String role;
	private long timeStamp;

	public ExternalFile(File file, String role)
	{
		this.role = role;
		setFile(file);
	}

	/**
	 * A file: URL also gives the file; other URLs have none.
	 */
	public ExternalFile(URL url, String role)
	{
		this.role = role;
		this.url = url.toString();
		if ("file".equals(url.getProtocol()))
		{
			try
			{
				file = new File(url.toURI());
			}
			catch (Exception e)
			{
				file = new File(url.getPath());
			}
		}
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
		try
		{
			url = file.toURI().toURL().toString();
		}
		catch (MalformedURLException e)
		{
			url = file.getPath();
		}
	}

	public String getUrl()
	{
		return url;
	}

	public String getRole()
	{
		return role;
	}

	public String getFileName()
	{
		return file != null ? file.getName() : url.substring(url.lastIndexOf('/') + 1);
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/**
	 * Same role and same location; the time stamp does not count, so a file keeps its place in
	 * maps while it is updated.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ExternalFile))
		{
			return false;
		}
		ExternalFile other = (ExternalFile) obj;
		return role.equals(other.role) && url.equals(other.url);
	}

	@Override
	public int hashCode()
	{
		return role.hashCode() * 31 + url.hashCode();
	}

	@Override
	public String toString()
	{
		return url;
	}
}
