/*
 * Abstract CAD plugin base that fills in the lifecycle hooks inherited from DefaultPlugIn with
 * do-nothing defaults, so subclasses override only what they need.
 */
package com.renlerex.saf.plugins.cadplugin;

import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class CadPlugin extends DefaultPlugIn {
	
	protected CadPlugin() {
		super();
	}
	
	/**
	 * Returns null for every locale; a subclass with localized text must override it.
	 */
	public ResourceBundle initResources(Locale currentLocale) { return null; }
	
	/**
	 * Never throws.
	 */
	public void exit() throws PlugInExitException {}
	
	/**
	 * Ignores every event.
	 */
	public void update(PluginStateChangedEvent event) {}
	
}
