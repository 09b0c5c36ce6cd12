package com.renlerex.saf.core;

/**
 * Component that belongs to, and reacts to, a plug-in.
 */
public interface PluginReactiveComponent
{
	public PlugInInterface getPlugin();
}
