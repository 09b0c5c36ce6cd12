/*
 * Reads the entity selected in the model tree, the relation type in the plugin's combo box and the
 * components selected in the relation table, gathers those components into a sorted set and calls
 * getUserUnrelated on the entity for that relation type. The method fires no plugin event.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.RelatedComponentAndDirection;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is an action for filtering components against the component in the model tree by the selected relation
 */

public final class UnrelatedFilterAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	private UserDefinedRelationsPlugin INSTANCE;

	/**
	 * This is the constructor for the unrelated filter action.
	 *
	 * @param plugin
	 */
	public UnrelatedFilterAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "UnrelatedFilterAction", 1);
		this.INSTANCE = plugin;
		// Enabled from construction, unlike the relate and unrelate actions, which do not call
		// setEnabled in their constructors.
		setEnabled(true);
	}

	@Override
	public void performAction(ActionEvent e) {
		UserDefinedRelationsPanel panel = UserDefinedRelationsPlugin.getInstance().getPanel();
		Item[] itemsInModelTree = panel.getSelectedNodeInModeltree();
		UserDefinedRelations relationType = (UserDefinedRelations) this.INSTANCE.getRelationComboBox().getSelectedItem();
		RelatedComponentAndDirection relatedCompAndDir[] = panel.getSelectedComponentInRelationsTable();
		// A TreeSet without a comparator orders by SEntity's natural ordering and keeps only one
		// of any components that compare equal, so a component selected twice is stored once.
		Set<SEntity> result = new TreeSet<>();
		// Only the first model tree item counts, and it must be an SEntity.
		if ((itemsInModelTree.length > 0) && (itemsInModelTree[0] instanceof SEntity)) {
			SEntity modelTreeEntity = (SEntity) itemsInModelTree[0];

			if (relatedCompAndDir.length > 0) {
				for (int i = 0; i < relatedCompAndDir.length; i++) {
					result.add(relatedCompAndDir[i].getComponent());
				}
			}
			modelTreeEntity.getUserUnrelated(relationType); // notUsed
		}
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
