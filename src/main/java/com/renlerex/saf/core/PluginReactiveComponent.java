package com.renlerex.saf.core;

/**
 * Component that belongs to a plug-in and reacts to the plug-in state changes.
 */
public interface PluginReactiveComponent
{
	public PlugInInterface getPlugin();

	/**
	 * Updates the component, e.g. its enabled state, after a plug-in state change.
	 */
	public void reactToPluginEvent(PluginStateChangedEvent event);
}
