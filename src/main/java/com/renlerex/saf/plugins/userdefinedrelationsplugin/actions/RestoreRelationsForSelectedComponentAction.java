/*
 * Resets the relation table state for the components selected in the model tree, by copying them
 * into a collection and passing it to restoreStateOfRelationTableToDefault; a
 * ComponentRelationsChanged event with a null relation type follows only if that call reports a
 * change.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.sae.redox.Item;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

public final class RestoreRelationsForSelectedComponentAction
		extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1;

	private final UserDefinedRelationsPlugin plugin;

	public RestoreRelationsForSelectedComponentAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "RestoreSelectedComponentsInTreeAction", 1);
		this.plugin = plugin;
	}

	@Override
	public void performAction(ActionEvent e) {
		UserDefinedRelationsPanel panel = this.plugin.getPanel();
		Item[] itemsInModelTree = panel.getSelectedNodeInModeltree();

		Collection<IComponent> components = new ArrayList<>();
		// With nothing selected in the model tree, neither the restore nor the event happens.
		if (itemsInModelTree.length > 0) {
			// Every selected item is kept, not just the first, and each must be an IComponent or
			// the cast throws ClassCastException.
			for (Item item : itemsInModelTree) {
				components.add((IComponent) item);
			}
			boolean propertiesAreChanged = this.plugin.restoreStateOfRelationTableToDefault(components);
			if (propertiesAreChanged) {
				this.plugin.firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(this, null, this.plugin,
						UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged));
			}
		}
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
