/*
 * Names an application by its trimmed name, with one shared GENERAL_APPLICATION instance whose
 * name is empty and whose display text comes from the plugin resources. Equality and hash code use
 * only the name, so any instance built from a blank string equals the general one.
 */
package com.renlerex.saf.plugins.dwgplugin.settings;

import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;

public class DwgApplicationName
{
	private final String name;
	private final boolean isGeneral;

	public static final DwgApplicationName GENERAL_APPLICATION = new DwgApplicationName();
	
	private DwgApplicationName()
	{
		isGeneral = true;
		name = "";
	}
	
	public DwgApplicationName( String name )
	{
		// Trimming makes "App " and "App" equal keys.
		this.name = name.trim();
		isGeneral = false;
	}

	public boolean isGeneral()
	{
		return isGeneral;
	}
	
	@Override
	public String toString()
	{
		if( isGeneral )
			return DwgPlugin.getInstance().getResources().getString( "DWGPluginSettingsPanel.GeneralApplication.name" );
		else
			return name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof DwgApplicationName )
			return name.equals( ((DwgApplicationName)obj).name );
		return false;
	}
}
