/*
 * Ties a Swing action to the plugin that owns it: each constructor hands the plugin's resource
 * bundle to the base action for names, descriptions and icons, then keeps the plugin for
 * getPlugin.
 */
package com.renlerex.saf.core;

/**
 * @param <T>
 *            the plugin type
 */
public abstract class AbstractPluginAction<T extends PlugInInterface> extends AbstractSafAction
	implements PluginAction
{
	private static final long serialVersionUID = 1L;

	protected final T plugin;

	protected AbstractPluginAction( final T plugin, final String name, final String description, final String iconLocation,
		final int modules )
	{
		// The plugin must be non-null, since its resources are read before the field is assigned.
		super( name, description, iconLocation, plugin.getResources(), modules );
		this.plugin = plugin;
	}

	protected AbstractPluginAction( final T plugin, final String resourcePrefix, final int modules )
	{
		// Looks up keys such as resourcePrefix + ".NAME" and resourcePrefix + ".SMALL_ICON" in the
		// plugin's bundle.
		super( resourcePrefix, plugin.getResources(), modules );
		this.plugin = plugin;
	}

	@Override
	public T getPlugin()
	{
		return plugin;
	}
}
