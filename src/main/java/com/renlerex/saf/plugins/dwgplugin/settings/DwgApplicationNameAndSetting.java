/*
 * Pairs an application name with its settings. Display text and equality come from the name alone,
 * and the name can be replaced while the settings object stays the same.
 */
package com.renlerex.saf.plugins.dwgplugin.settings;

public class DwgApplicationNameAndSetting
{
	private DwgApplicationName  name;
	private final DwgApplicationSetting setting;

	public DwgApplicationNameAndSetting( DwgApplicationName name, DwgApplicationSetting setting )
	{
		this.name = name;
		this.setting = setting;
	}

	public DwgApplicationName getName()
	{
		return name;
	}

	public void setName( DwgApplicationName name )
	{
		this.name = name;
	}

	public DwgApplicationSetting getSetting()
	{
		return setting;
	}
	
	@Override
	public String toString()
	{
		return name.toString();
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof DwgApplicationNameAndSetting )
			return name.equals( ((DwgApplicationNameAndSetting)obj).name );
		return false;
	}
}
