package com.renlerex.saf.core;

import javax.swing.Icon;

/**
 * A named link to a help page or other web address of a plug-in.
 */
public class Link
{
	private final String name;
	private final String url;
	private final Icon icon;

	public Link(String name, String url, Icon icon)
	{
		this.name = name;
		this.url = url;
		this.icon = icon;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public Icon getIcon()
	{
		return icon;
	}
}
