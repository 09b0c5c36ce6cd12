package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;

import java.awt.event.ActionEvent;

/**
 * This is an action for automatic filtering for the UI.
 */

public final class AutomaticFilterAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of this action.
	 * 
	 * @param plugin The plugin instance that this action belongs to.
	 */
	public AutomaticFilterAction(UserDefinedRelationsPlugin plugin) {
		// The name string identifies this action to the base class.
		super(plugin, "AutomaticFilterAction", 1);
		// The action is enabled at creation. Nothing here disables it, because reactToPluginEvent
		// ignores every event and performAction does nothing.
		setEnabled(true);
	}

	@Override
	public void performAction(ActionEvent event) {
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
