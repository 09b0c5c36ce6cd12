package com.renlerex.saf.core;

/**
 * Gives an application the plug-ins it installs.
 */
public interface PluginFactory
{
	public PlugInInterface[] getPlugins();
}
