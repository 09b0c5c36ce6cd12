/*
 * Switches the plugin panel's card layout between a relations table and an empty card as the model
 * tree selection changes. When exactly one SEntity is selected it refreshes the relations table
 * and fires a selection-changed state event; otherwise it refreshes the toolbar actions and shows
 * the empty card.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.ui;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.selectionplugin.ui.ComponentHierarchyPanel;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;

import java.awt.CardLayout;

import javax.swing.event.ListSelectionEvent;

/**
 * Class for custom relations plugin's tabbed model tree.
 */
public final class CustomRelationsComponentHierarchyPanel extends ComponentHierarchyPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Plugin singleton fetched once per panel; it supplies the panel, the toolbar update and the
	 * event firing used in valueChanged.
	 */
	private UserDefinedRelationsPlugin INSTANCE = UserDefinedRelationsPlugin.getInstance();
	
	CustomRelationsComponentHierarchyPanel()
	{
		super ( false );
	}
	
	public void valueChanged ( final ListSelectionEvent e )
	{
		// show the relations of a single selected component, otherwise the empty panel
		super.valueChanged ( e );
		// Skips work while the selection is still adjusting or the panel is off screen, so the
		// table is rebuilt once per finished selection.
		if ( isShowing() && !e.getValueIsAdjusting() )
		{
			UserDefinedRelationsPanel panel = INSTANCE.getPanel ();
			Item [] entities = panel.getSelectedNodeInModeltree();
			CardLayout cardLayout = ( CardLayout )panel.getCardPanel().getLayout();
	        // Example: two selected entities, or one Item that is not an SEntity, take the else
	        // branch.
	        if ( entities != null && entities.length == 1 && entities[0] instanceof SEntity )
	        {
	        	cardLayout.show(panel.getCardPanel(), "RIGHT_TABLE_PANEL");
	        	panel.updateRelationsTable ( ( SEntity[] )entities );
	        	INSTANCE.firePlugInStateChangedEvent( new UserDefinedPluginStateChangedEvent( panel.getRelationTable(), null, INSTANCE,
    					UserDefinedPluginStateChangedEvent.Type.SelectionChangedInModelTree ) );
	        }
	        else
	        {
	        	INSTANCE.updateToolBarActions();
	        	cardLayout.show(panel.getCardPanel(), "EMPTY_PANEL");
	        }
		}
	}
	
}
