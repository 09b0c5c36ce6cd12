package com.renlerex.saf.plugins.spacegroupingplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * Space grouping plugin state changed event states the type of the event.
 * 
 * @see com.renlerex.saf.core.PluginStateChangedEvent
 * @see SpaceGroupingPlugin
 * 
 */
public class SpaceGroupingPluginStateChangedEvent extends PluginStateChangedEvent
{
	/**
	 * SpaceGroupingPlugin.update calls equals on this value, so an event built with a null type
	 * throws NullPointerException there.
	 */
	SpaceGroupingPluginStateEventTypes type = null;

	/**
	 * Constructs an event.
	 * 
	 * @param source
	 *            Source for the event.
	 * @param plugin
	 *            Plugin where the event has been produced.
	 * @param type
	 *            Type of the event.
	 */
	public SpaceGroupingPluginStateChangedEvent(Object source, SpaceGroupingPlugin plugin,
			SpaceGroupingPluginStateEventTypes type)
	{
		super(source, plugin);
		this.type = type;
	}

	/**
	 * Gets the event type.
	 * 
	 * @return The type.
	 */
	public SpaceGroupingPluginStateEventTypes getType()
	{
		return type;
	}
}
