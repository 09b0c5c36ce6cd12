/*
 * Removes the user-defined relation chosen in the plugin's combo box between the entity selected
 * in the model tree and each component selected in the relation table. Each row's direction
 * decides which entity is passed first to UserDefinedRelationsUtils.changeRelation with
 * UserUnrelate, and one ComponentRelationsChanged event is then fired through the plugin.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.actions;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsUtils;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.RelatedComponentAndDirection;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;

import java.awt.event.ActionEvent;

public final class UnrelateAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	/**
	 * Plugin passed to the constructor; used for the combo box and for firing the event.
	 */
	private UserDefinedRelationsPlugin INSTANCE;

	/**
	 * This is the constructor for the unrelate action, which removes specific user-defined relation between componentes selected in the model tree and relation table.
	 *
	 * @param plugin
	 */
	public UnrelateAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "UnrelateAction", 1);
		this.INSTANCE = plugin;
	}

	@Override
	public void performAction(ActionEvent e) {
		// The panel comes from UserDefinedRelationsPlugin.getInstance(), not from the stored
		// plugin field.
		UserDefinedRelationsPanel panel = UserDefinedRelationsPlugin.getInstance().getPanel();
		Item[] itemsInModelTree = panel.getSelectedNodeInModeltree();
		UserDefinedRelations relationType = (UserDefinedRelations) this.INSTANCE.getRelationComboBox().getSelectedItem();
		RelatedComponentAndDirection relatedCompAndDir[] = panel.getSelectedComponentInRelationsTable();
		// Only the first model tree item counts and it must be an SEntity; otherwise nothing
		// changes and no event is fired.
		if ((itemsInModelTree.length > 0) && (itemsInModelTree[0] instanceof SEntity)) {
			SEntity modelTreeEntity = (SEntity) itemsInModelTree[0];
			if (relatedCompAndDir.length > 0) {
				// Unlike the relate action, there is no per-row check here: every selected row is
				// sent to changeRelation, forward rows with the model tree entity as source, the
				// others with it as target.
				for (RelatedComponentAndDirection componentAndDir : relatedCompAndDir) {
					SEntity relatedEntity = componentAndDir.getComponent();
					if (componentAndDir.isForward()) {
						UserDefinedRelationsUtils.changeRelation(
							modelTreeEntity,
							relationType,
							UserDefinedRelationsUtils.RelationAction.UserUnrelate,
							relatedEntity);
					} else {
						UserDefinedRelationsUtils.changeRelation(
							relatedEntity,
							relationType,
							UserDefinedRelationsUtils.RelationAction.UserUnrelate,
							modelTreeEntity);
					}

				}
			}

			// Fired whenever the model tree entity is an SEntity, even when no row was selected in
			// the relation table.
			this.INSTANCE.firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(this, relationType,
				this.INSTANCE, UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged));
		}

	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
