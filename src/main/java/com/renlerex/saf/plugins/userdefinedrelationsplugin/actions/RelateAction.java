/*
 * Relates the entity selected in the model tree to each component selected in the relation table,
 * using the relation type chosen in the plugin's combo box. The panel supplies both selections,
 * UserDefinedRelationsUtils.changeRelation applies each change with UserRelate, and one
 * ComponentRelationsChanged event is then fired through the plugin so its listeners can react.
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

public final class RelateAction extends AbstractPluginAction<UserDefinedRelationsPlugin> {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so performAction can reach the panel, the relation combo box and the plugin's event
	 * firing.
	 */
	private final UserDefinedRelationsPlugin plugin;

	/**
	 * This is the constructor for the relate action, which assigns specific user-defined relation between componentes selected in the model tree and relation table.
	 *
	 * @param plugin
	 */
	public RelateAction(UserDefinedRelationsPlugin plugin) {
		super(plugin, "RelateAction", 1);
		this.plugin = plugin;
	}

	/**
	 * Only the first model tree item is used, and nothing happens, not even the event, unless it
	 * is an SEntity; the length check keeps an empty selection from being indexed.
	 */
	@Override
	public void performAction(ActionEvent e) {
		UserDefinedRelationsPanel panel = this.plugin.getPanel();
		Item[] itemsInModelTree = panel.getSelectedNodeInModeltree();
		UserDefinedRelations relationType = (UserDefinedRelations) this.plugin.getRelationComboBox()
				.getSelectedItem();
		if ((itemsInModelTree.length > 0) && (itemsInModelTree[0] instanceof SEntity)) {
			SEntity modelTreeEntity = (SEntity) itemsInModelTree[0];
			for (RelatedComponentAndDirection relatedComponentAndDir : panel.getSelectedComponentInRelationsTable()) {
				SEntity relatedEntity = relatedComponentAndDir.getComponent();
				// A row is changed only when the plugin's areComponentsAlreadyUnRelated check
				// returns true for this pair, relation type and direction; other rows are left as
				// they are.
				if (this.plugin.areComponentsAlreadyUnRelated(modelTreeEntity, relatedEntity, relationType,
						relatedComponentAndDir.isForward())) {
					// Forward rows make the model tree entity the source of the relation;
					// otherwise the table component is the source and the model tree entity the
					// target.
					if (relatedComponentAndDir.isForward()) {
						UserDefinedRelationsUtils.changeRelation(modelTreeEntity, relationType,
								UserDefinedRelationsUtils.RelationAction.UserRelate, relatedEntity);
					} else {
						UserDefinedRelationsUtils.changeRelation(relatedEntity, relationType,
								UserDefinedRelationsUtils.RelationAction.UserRelate, modelTreeEntity);
					}
				}
			}

			// Fired once after the loop, even if no row passed the check.
			this.plugin.firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(this, relationType, this.plugin,
				UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged));
		}
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent pluginEvent) {
	}

}
