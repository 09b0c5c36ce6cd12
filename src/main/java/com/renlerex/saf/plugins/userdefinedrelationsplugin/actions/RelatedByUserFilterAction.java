package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;

import java.awt.event.ActionEvent;

/**
 * This is an action for filtering out components that are relative to the component in the model tree by related relationship
 */

public final class RelatedByUserFilterAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the constructor of the relatedByUser FilterAction class, creates an instance of this action.
	 *
	 * @param plugin The plugin instance that this action belongs to
	 */
	public RelatedByUserFilterAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "RelatedByUserFilterAction", 1);
		// The action stays enabled because reactToPluginEvent ignores all events, and invoking it
		// has no effect since performAction is empty.
		setEnabled(true);
	}

	@Override
	public void performAction(ActionEvent event) {
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
