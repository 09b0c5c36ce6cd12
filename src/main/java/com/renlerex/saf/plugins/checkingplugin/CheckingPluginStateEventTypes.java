/*
 * Defines the fixed set of event types the checking plug-in fires, on top of the inherited
 * model-handling types such as MODEL_OPENED. Each constant is created once with its name, and the
 * views compare event types against these instances with == or equals.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;

/**
 * Defines state event types for the <code>CheckingPlugin.</code>
 */
public class CheckingPluginStateEventTypes extends ModelHandlingPluginStateEventTypes {

	public static final CheckingPluginStateEventTypes CURRENT_CSET_CHANGED =
		new CheckingPluginStateEventTypes("CURRENT_CSET_CHANGED");

	public static final CheckingPluginStateEventTypes SELECTED_RESULT_CHANGED =
		new CheckingPluginStateEventTypes("SELECTED_RESULT_CHANGED");

	public static final CheckingPluginStateEventTypes CHECKING_STARTED =
		new CheckingPluginStateEventTypes("CHECKING_STARTED");

	public static final CheckingPluginStateEventTypes CHECKING_ENDED =
		new CheckingPluginStateEventTypes("CHECKING_ENDED");

	public static final CheckingPluginStateEventTypes PARAMETERS_CANCELED =
		new CheckingPluginStateEventTypes("PARAMETERS_CANCELED");

	public static final CheckingPluginStateEventTypes PARAMETERS_CHANGED =
		new CheckingPluginStateEventTypes("PARAMETERS_CHANGED");

	public static final CheckingPluginStateEventTypes DECISION_CHANGED =
		new CheckingPluginStateEventTypes("DECISION_CHANGED");

	public static final CheckingPluginStateEventTypes ALL_VIEWPOINTS_REMOVED =
		new CheckingPluginStateEventTypes("ALL_VIEWPOINTS_REMOVED");

	/**
	 * Private, so the constants above are the only instances of this class and identity comparison
	 * in the listeners stays reliable.
	 */
	private CheckingPluginStateEventTypes(String name) {
		super(name);
	}

}
