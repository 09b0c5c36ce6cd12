/*
 * Checks the plug-in's action that restores the corresponding-component relations of the selected
 * components. The test builds an architectural wall whose relation to a structural wall was found
 * by the program but removed by the user, and which the user related to a column. It then selects
 * the wall and the column through SelectionPlugin and runs the restore action twice, while a
 * listener records the relation event type of each state change.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsUtils.RelationAction;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RestoreRelationsDisplayTest
{
	/**
	 * Needs a display (the plug-in sizes its combo box through Ui). Restoring the components in
	 * the selection basket undoes the user's relations and unrelations of the chosen kind in both
	 * directions, so what the program found shows again; a change is announced once, and restoring
	 * again changes nothing.
	 */
	@Test
	public void restoreBringsBackFoundRelations()
	{
		UserDefinedRelations corresponding = UserDefinedRelations.CorrespondingComponents;
		SModel architecture = new SModel("A");
		architecture.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		SModel structure = new SModel("S");
		structure.setDomain(BuildingIndustryDomains.STRUCTURAL_ELEMENTS);
		SWall wall = new SWall();
		architecture.add(wall);
		SWall bearingWall = new SWall();
		SColumn column = new SColumn();
		structure.add(bearingWall);
		structure.add(column);
		// This is the program's own relation; the calls to changeRelation below are the user's
		// changes.
		wall.relate(corresponding, bearingWall);
		UserDefinedRelationsUtils.changeRelation(wall, corresponding, RelationAction.UserUnrelate, bearingWall);
		UserDefinedRelationsUtils.changeRelation(wall, corresponding, RelationAction.UserRelate, column);

		System.setProperty("corresponding_components", "true");
		UserDefinedRelationsPlugin plugin = UserDefinedRelationsPlugin.getInstance();
		// The restore action works on the relation kind chosen in this combo box.
		plugin.getRelationComboBox().setSelectedItem(corresponding);
		final List<Object> events = new ArrayList<>();
		plugin.addPlugInStateChangedListener(new PlugInStateChangedListener()
		{
			@Override
			public void plugInChanged(PluginStateChangedEvent event)
			{
				// The cast expects every event the plug-in sends here to be a
				// UserDefinedPluginStateChangedEvent; any other type would throw
				// ClassCastException.
				events.add(((UserDefinedPluginStateChangedEvent) event).getRelationEventType());
			}
		});
		SelectionPlugin.getInstance().getApplyTo3DAction().setSelected(false);
		SelectionPlugin.getInstance().setSelection(Arrays.<IComponent> asList(wall, column));
		plugin.getRestoreComponentsInSelectionBasketAction().performAction(null);
		// The second run has nothing left to restore, so the event list must still hold one entry.
		plugin.getRestoreComponentsInSelectionBasketAction().performAction(null);

		// With the user's unrelation gone, the found relation to the bearing wall shows again. The
		// user's relation to the column is gone, seen from the column's side as well.
		assertEquals(Collections.<SEntity> singleton(bearingWall), wall.getRelated(corresponding));
		assertTrue(wall.getUserUnrelated(corresponding).isEmpty() && column.getRelated(corresponding, false).isEmpty());
		assertEquals(Collections.singletonList(UserDefinedPluginStateChangedEvent.Type.ComponentRelationsChanged),
			events);
	}
}
