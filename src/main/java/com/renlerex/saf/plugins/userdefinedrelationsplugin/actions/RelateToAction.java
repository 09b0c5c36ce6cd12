package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsUtils;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;

import java.awt.event.ActionEvent;

/**
 * This is the action for relating from the selection basket to the component selected in the model tree.
 */

public final class RelateToAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	private final UserDefinedRelationsPlugin plugin;

	/**
	 * This is the constructor of the relate to action, which assigns specific user-defined relation between component selected in the model tree and components in the selection basket.
	 *
	 * @param plugin The instance of the plugin
	 */
	public RelateToAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "RelateToAction", 1);
		this.plugin = plugin;
	}

	@Override
	public void performAction(ActionEvent e) {
		UserDefinedRelationsPanel panel = this.plugin.getPanel();
		Item[] itemsInModelTree = panel.getSelectedNodeInModeltree();
		UserDefinedRelations relationType = (UserDefinedRelations) this.plugin.getRelationComboBox()
				.getSelectedItem();
		// Relations change only when the first model tree item is an SEntity. All eligible basket
		// components become targets of that one entity in a single call.
		if ((itemsInModelTree.length > 0) && (itemsInModelTree[0] instanceof SEntity)) {
			SEntity componentInModelTree = (SEntity) itemsInModelTree[0];
			UserDefinedRelationsUtils.changeRelation(componentInModelTree, relationType,
					UserDefinedRelationsUtils.RelationAction.UserRelate,
					this.plugin.getEligibleComponentsFromSelectionBasket());
		}

		// This event fires even when the model tree selection is empty or not an SEntity, so
		// listeners are notified when no relation changed.
		this.plugin.firePlugInStateChangedEvent(
			new UserDefinedPluginStateChangedEvent(this, relationType, this.plugin,
					UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged));
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
