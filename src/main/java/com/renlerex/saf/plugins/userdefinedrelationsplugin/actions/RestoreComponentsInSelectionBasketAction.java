/*
 * Resets the relation table state for every component in the current SelectionPlugin selection
 * through the plugin's restoreStateOfRelationTableToDefault, and fires one
 * ComponentRelationsChanged event only when that call reports a change.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;

import java.awt.event.ActionEvent;

public final class RestoreComponentsInSelectionBasketAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1;

	private final UserDefinedRelationsPlugin plugin;

	public RestoreComponentsInSelectionBasketAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "RestoreComponentsInSelectionBasketAction", 1);
		this.plugin = plugin;
	}

	@Override
	public void performAction(ActionEvent e) {
		// The selection singleton is read at click time, so the restored set is whatever is
		// selected when the action runs.
		boolean propertiesAreChanged = this.plugin.restoreStateOfRelationTableToDefault(
				SelectionPlugin.getInstance().getSelection());
		if (propertiesAreChanged) {
			// Passes null as the relation type, unlike the relate and unrelate actions, which pass
			// the combo box selection.
			this.plugin.firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(this, null, this.plugin,
					UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged));
		}
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
