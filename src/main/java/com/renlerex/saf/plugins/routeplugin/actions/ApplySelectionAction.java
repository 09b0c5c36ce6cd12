package com.renlerex.saf.plugins.routeplugin.actions;

import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.ui.RouteTreePanel;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * An action for setting the Space objects in the user selection as start or
 * end points for the route calculations.
 * 
 */
public final class ApplySelectionAction extends AbstractPluginAction<RoutePlugin>  {

	private static final long serialVersionUID = 1L;
	
	private final RouteTreePanel panel;
	
	public ApplySelectionAction(RoutePlugin plugin, RouteTreePanel panel) {
		super(plugin, "ApplySelectionAction", 1);
		this.panel = panel;
	}

	@Override
	public void performAction(ActionEvent event) {
		// The selection is untyped. Items that are not spaces, storeys or compartments are skipped
		// without notice.
		Set selection = SelectionPlugin.getInstance().getSelection();
		
		// Collecting selected spaces. 
		HashSet<SSpace> spaces = new HashSet<SSpace>();
		// Spaces are collected into a HashSet, which merges duplicates. A space selected directly
		// and also through its storey or compartment is applied only once.
		for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
			Object selected = iter.next();
			
			if (selected instanceof SSpace) {
				// Add the selected space
				spaces.add((SSpace) selected);
				
			} else if (selected instanceof SBuildingStorey) {
				// Collect all the spaces from the selected storey
				spaces.addAll(((SBuildingStorey) selected).getRelated(SContains.class, true, SSpace.class));
				
			} else if (selected instanceof SCompartment) {
				// For compartments, return all contained spaces.
				spaces.addAll(CompartmentationPlugin.getInstance().getIntersectionComponents((SCompartment) selected, SSpace.class));
			}
		}
		
		// Show a message about incorrect spaces
		if (spaces.isEmpty()) {
			// Reached both for an empty selection and for one whose items yield no spaces. The
			// panel is left unchanged.
			ResourceBundle res = getPlugin().getResources();
			JOptionPane.showMessageDialog(panel, res.getString("ApplySelectionAction.APPLY_SELECTION_FAILED"));
		
		} else {
			panel.applySelection(spaces);
		}
	}
	
	// Do not process any plugin events.
	@Override
	public void reactToPluginEvent(PluginStateChangedEvent event) {
	}
}
