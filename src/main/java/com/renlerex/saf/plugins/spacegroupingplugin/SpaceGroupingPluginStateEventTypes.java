/*
 * Type-safe constants for the kinds of space grouping event, compared by identity, since the
 * private constructor allows no instances beyond these five. The plugin's update() reacts to
 * GROUPING_DONE and to the two property-changed kinds and ignores the other two.
 */
package com.renlerex.saf.plugins.spacegroupingplugin;

/**
 * Space grouping plugin state event types state different event types.
 * 
 * 
 */
public class SpaceGroupingPluginStateEventTypes
{
	public static final SpaceGroupingPluginStateEventTypes GROUPING_STARTED =
		new SpaceGroupingPluginStateEventTypes();
	public static final SpaceGroupingPluginStateEventTypes GROUPING_DONE =
		new SpaceGroupingPluginStateEventTypes();
	public static final SpaceGroupingPluginStateEventTypes SPACE_TYPE_PROPERTY_CHANGED =
		new SpaceGroupingPluginStateEventTypes();
	public static final SpaceGroupingPluginStateEventTypes SPACE_IDENTIFIER_PROPERTY_CHANGED =
		new SpaceGroupingPluginStateEventTypes();
	public static final SpaceGroupingPluginStateEventTypes SPACE_TYPE_CASE_SENSITIVITY_CHANGED =
		new SpaceGroupingPluginStateEventTypes();

	/**
	 * Private constructor.
	 */
	private SpaceGroupingPluginStateEventTypes()
	{}
}
